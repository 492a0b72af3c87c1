/*
 * Chooses the first screen of the help section. It inflates its own layout and, in the same call,
 * replaces the content of the activity's shared container with either a home screen or a category
 * screen, each given the chat title as its title.
 */
package app.chat.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.helpers.ChatUtils;

/**
 * Root of the help section. On creation it replaces its container with a
 * {@link HelpHomeFragment} when home is enabled, otherwise with a {@link HelpCategoryFragment}.
 */
public class HelpRootFragment extends BaseHelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layoutHelpRoot, container, false);
        // The transaction runs on the activity's fragment manager rather than a child one, so it
        // needs an attached activity.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        String fragmentName;
        if (ChatUtils.isHomeEnabled()) {
            fragment = new HelpHomeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", ChatUtils.getChatTitle());
            fragment.setArguments(bundle);
            fragmentName = HelpHomeFragment.class.getName();
        } else {
            // No "category_id" argument is set, so this category screen keeps a null category id.
            fragment = new HelpCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", ChatUtils.getChatTitle());
            fragment.setArguments(bundle);
            fragmentName = HelpCategoryFragment.class.getName();
        }
        // No back-stack entry is added here, unlike when the home screen opens a category.
        transaction.replace(IdRes.fragmentContainer, fragment, fragmentName).commit();
        return view;
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }
}
