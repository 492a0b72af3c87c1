package app.chat.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.chat.list.SectionListAdapter;
import app.chat.list.ThreadListAdapter;
import listeners.ArticleListener;
import listeners.ChoiceListener;
import app.chat.Article;
import app.chat.CategorySummary;
import app.chat.Chat;
import app.chat4.AppPrefs;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.helpers.ArticlesFetcher;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import utils.ChatSyncTask;
import app.helpers.ThemeUtils;

/**
 * Home screen of the help section: lists the categories and the recently viewed articles.
 */
public class HelpHomeFragment extends BaseHelpFragment {

    /**
     * {@link SectionListAdapter} instance that shows the categories.
     */
    public SectionListAdapter categoryAdapter;

    /**
     * Adapter for the recently viewed articles.
     */
    public ThreadListAdapter recentAdapter;

    /**
     * Scroll container of the category list.
     */
    public NestedScrollView scrollView;

    /**
     * {@link RecyclerView} instance that displays the categories.
     */
    public RecyclerView categoriesList;

    /**
     * {@link RecyclerView} instance that displays the recently viewed articles.
     */
    public RecyclerView recentList;

    /**
     * {@link android.widget.LinearLayout} that acts as the container shown when no categories were found.
     */
    public LinearLayout emptyContainer;

    /**
     * {@link TextView} instance that shows the footer text.
     */
    public TextView footerText;

    /**
     * {@link RelativeLayout} that acts as the button to start the chat.
     */
    public RelativeLayout chatPrompt;

    /**
     * {@link ImageView} instance that renders the chat icon.
     */
    public ImageView chatIcon;

    /**
     * {@link TextView} instance that displays the label of the chat button.
     */
    public TextView chatPromptText;

    /**
     * {@link ProgressBar} instance that is displayed while the categories are loading.
     */
    public ProgressBar loadingIndicator;

    /**
     * {@link String} instance that holds the title of this screen.
     */
    public String title;

    /**
     * {@link BroadcastReceiver} that refreshes the list when an "articles" message
     * arrives on the "receivearticles" broadcast.
     */
    public BroadcastReceiver articlesReceiver = new BroadcastReceiver() {
        // Only a "message" extra equal to "articles", ignoring case, triggers a refresh; other
        // messages on the same action are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equalsIgnoreCase("articles")) {
                refreshArticles(HelpHomeFragment.this);
                try {
                    // The menu refresh runs after the list refresh, so a failure here is only
                    // logged and the refreshed list stays.
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                } catch (Exception e) {
                    Log.e("Mobilisten", e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Default constructor, it needs to be empty in order for the system to
     * re-instantiate it.
     */
    public HelpHomeFragment() {
    }

    /**
     * Refreshes the category list of the given fragment.
     */
    public static void refreshArticles(HelpHomeFragment fragment) {
        // This delegates to refreshState, which does nothing until categoryAdapter exists.
        fragment.refreshState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A sync starts only when no upload is in progress and article fetching is allowed.
        if (!SdkState.isUploading() && ChatUtils.canFetchArticles()) {
            new ChatSyncTask().start();
        }
        // When there are no arguments, title stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
        }
        categoryAdapter = new SectionListAdapter(null, new ArticleListener() {
            @Override
            public void onCategoryClicked(CategorySummary category) {
                Bundle args = new Bundle();
                args.putString("category_id", category.getCategoryId());
                args.putString("title", category.getCategoryName());
                Fragment child = new HelpCategoryFragment();
                child.setArguments(args);
                // Opening a category replaces the content of the shared container and tags the new
                // screen with its class name; the same name goes on the back stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.fragmentContainer, child, HelpCategoryFragment.class.getName())
                        .addToBackStack(HelpCategoryFragment.class.getName())
                        .commit();
            }
        });
        categoriesList.setAdapter(categoryAdapter);
        categoriesList.setHasFixedSize(true);
        categoriesList.setNestedScrollingEnabled(false);
        categoriesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // refreshState must run after categoryAdapter is assigned, because it returns early while
        // the adapter is null. updateFooterHeight then reads the empty container's visibility that
        // refreshState just set.
        refreshState();
        updateFooterHeight();
        /**
         * RECENT LIST
         */
        ArrayList<Article> mostRecentArticles = ChatUtils.getRecentArticles();
        // Ids go into a set, so a category shared by several recent articles is fetched at most
        // once.
        Set<String> parentIDSet = new HashSet<String>();
        for (Article article : mostRecentArticles) {
            parentIDSet.add(article.getCategoryId());
        }
        for (String categoryId : parentIDSet) {
            // The filter marks a category as requested. Adding it right after starting the fetch
            // keeps this screen and the category screen from starting the same fetch again.
            if (!SdkState.hasFilter(categoryId)) {
                new ArticlesFetcher(categoryId, 99).start();
                SdkState.addFilter(categoryId);
            }
        }
        // With no recent articles, the list is removed from the layout (GONE) rather than left
        // empty.
        if (mostRecentArticles.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            recentAdapter = new ThreadListAdapter(null, new ChoiceListener() {
                @Override
                public void onArticleSelected(Article article) {
                    // The article is marked viewed before it opens, under the same id that is sent
                    // as "article_id".
                    ChatUtils.markArticleViewed(article.getArticleId());
                    Intent intent = new Intent(getActivity(), ArticlesActivity.class);
                    intent.putExtra("article_id", article.getArticleId());
                    startActivity(intent);
                }
            });
            recentList.setAdapter(recentAdapter);
            recentList.setHasFixedSize(true);
            recentList.setNestedScrollingEnabled(false);
            recentList.setLayoutManager(new LinearLayoutManager(getActivity()));
            recentAdapter.setItemsSelectingFirst(mostRecentArticles);
        } else {
            recentList.setVisibility(View.GONE);
        }
        chatPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chat chat = ChatUtils.getCurrentChat();
                // The toast shows only when the chat is unavailable and visitors are not allowed;
                // either condition alone lets the chat open.
                if (!ChatUtils.isChatAvailable(chat) && !AppPrefs.isVisitorAllowed()) {
                    Toast.makeText(getContext(), StringRes.chatUnavailable, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // Without a current chat or chat id, the placeholder "temp_chid" is sent as
                    // "chid".
                    String chid = "temp_chid";
                    if (chat != null && chat.getChatId() != null) {
                        chid = chat.getChatId();
                    }
                    intent.putExtra("chid", chid);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.layoutHelpHome, container, false);
        scrollView = rootView.findViewById(IdRes.helpScroll);
        categoriesList = rootView.findViewById(IdRes.listView);
        recentList = rootView.findViewById(IdRes.recentListView);
        emptyContainer = rootView.findViewById(IdRes.emptyContainerView);
        footerText = rootView.findViewById(IdRes.footerTextView);
        footerText.setTypeface(AppPrefs.getRegularTypeface());
        /**
         * CHAT BUTTON
         */
        chatPrompt = rootView.findViewById(IdRes.chatPromptView);
        // The button background uses the theme's chat button color, with a 4 dp value converted
        // through AppPrefs.dpToPx.
        chatPrompt.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(chatPrompt.getContext(), ResourceIds.chatButtonColor), AppPrefs.dpToPx(4.0F), 0, 0));
        chatIcon = rootView.findViewById(IdRes.chatIconView);
        chatIcon.setColorFilter(ThemeUtils.getThemeColor(chatIcon.getContext(), ResourceIds.chatIconColor));
        chatPromptText = rootView.findViewById(IdRes.chatPromptTextView);
        chatPromptText.setTypeface(AppPrefs.getBoldTypeface());
        /**
         * LOADING INDICATOR
         */
        loadingIndicator = rootView.findViewById(IdRes.loadingView);
        // SRC_ATOP tints the spinner with the primary theme color and keeps its shape.
        loadingIndicator.getIndeterminateDrawable().setColorFilter(ThemeUtils.getPrimaryThemeColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering only happens while a host is present, matching the guarded registration in
        // onResume.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(articlesReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In chat mode the action bar shows this screen's title, if there is an action bar;
        // otherwise the host resets to home. The casts require the host to be both a
        // SalesIQActivity and an AppCompatActivity.
        if (getActivity() != null && ((SalesIQActivity) getActivity()).isArticlesTabShown()) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            }
        } else if (getActivity() != null) {
            ((SalesIQActivity) getActivity()).resetToHome();
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            // The receiver is registered each time this runs and removed in onPause, so broadcasts
            // arrive only between the two.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(articlesReceiver, new IntentFilter("receivearticles"));
        }
        // Categories stored while the screen was not listening show too. This reads them after the
        // receiver is registered, so a fetch that ends in between is either read here or announced.
        refreshState();
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    /**
     * Returns false both before the adapter exists and when it holds no categories.
     */
    public boolean hasItems() {
        return categoryAdapter != null && categoryAdapter.getItemCount() > 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Shows the cached categories; without any, shows the empty state once the categories
     * are loaded, otherwise the loading indicator.
     */
    public final void refreshState() {
        // The receiver can call this before the adapter is built; until then it does nothing.
        if (categoryAdapter == null) {
            return;
        }
        ArrayList<CategorySummary> categories = ChatUtils.getCategorySummaries();
        // A null list and an empty list both count as having no categories.
        if (categories != null && categories.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
            categoryAdapter.setItems(categories);
        } else {
            // With no categories, isUploading chooses between the empty state and the loading
            // indicator.
            if (SdkState.isUploading()) {
                scrollView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                // The chat prompt needs all four conditions. Its label is "resume" when a current
                // chat exists, otherwise "start".
                if (ChatUtils.isChatPromptEnabled() && !ChatUtils.isChatEnded() && ChatUtils.isAgentOnline() && ChatUtils.isPromptAllowed()) {
                    chatPrompt.setVisibility(View.VISIBLE);
                    if (ChatUtils.getCurrentChat() != null) {
                        chatPromptText.setText(StringRes.resumeChatPrompt);
                    } else {
                        chatPromptText.setText(StringRes.startChatPrompt);
                    }
                } else {
                    chatPrompt.setVisibility(View.GONE);
                }
            } else {
                scrollView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the footer text while the empty state is visible and the footer applies,
     * otherwise collapses the footer.
     */
    public void updateFooterHeight() {
        ViewGroup.LayoutParams params = footerText.getLayoutParams();
        // The footer shows only when the empty state is visible, the SDK is enabled, and there is
        // either no offline message or the footer is set to always show. Height 0 hides it but
        // keeps it in the layout.
        if (emptyContainer.getVisibility() == View.VISIBLE && (!ChatUtils.hasOfflineMessage() || ChatUtils.showFooterAlways()) && SdkState.isEnabled()) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Text is set only when an application context is reachable; otherwise the earlier
            // text stays.
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                footerText.setText(ChatUtils.getFooterText(getActivity().getApplicationContext()));
            }
        } else {
            params.height = 0;
        }
        footerText.setLayoutParams(params);
    }
}
