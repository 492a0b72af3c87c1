package app.chat.ui2;

import androidx.fragment.app.Fragment;

/**
 * Base class of the screens in the help section.
 */
public abstract class BaseHelpFragment extends Fragment {

    /**
     * Each help screen says whether it wants a back button; every screen here answers false.
     */
    public abstract boolean showsBackButton();
}
