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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;

import java.util.ArrayList;

import app.chat.list.ChoiceListAdapter;
import listeners.ChoiceListener;
import app.chat.Article;
import app.chat.Chat;
import app.chat4.AppPrefs;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.helpers.ArticlesFetcher;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import app.helpers.ThemeUtils;

/**
 * Lists the articles of one category.
 */
public class HelpCategoryFragment extends BaseHelpFragment {

    /**
     * {@link RecyclerView} instance that displays the articles of the category.
     */
    public RecyclerView articlesList;

    /**
     * {@link android.widget.LinearLayout} that acts as the container shown when no articles were found.
     */
    public LinearLayout emptyContainer;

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
     * {@link ProgressBar} instance that is displayed while the articles are loading.
     */
    public ProgressBar loadingIndicator;

    /**
     * {@link String} instance that holds the category id for this screen.
     */
    public String categoryId;

    /**
     * {@link String} instance that holds the title of this screen.
     */
    public String title = null;

    /**
     * {@link ChoiceListAdapter} instance that shows the articles of the category.
     */
    public ChoiceListAdapter articlesAdapter;

    /**
     * {@link BroadcastReceiver} that refreshes the list when an "articles" message
     * arrives on the "receivearticles" broadcast.
     */
    public BroadcastReceiver articlesReceiver = new BroadcastReceiver() {
        // Only an "articles" message, ignoring case, refreshes the list; other messages on the
        // action are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equalsIgnoreCase("articles")) {
                refreshArticles(HelpCategoryFragment.this);
                try {
                    // A failure here is only logged, so the list refresh that already ran stands.
                    getActivity().invalidateOptionsMenu();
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
    public HelpCategoryFragment() {
    }

    /**
     * Refreshes the article list of the given fragment.
     */
    public static void refreshArticles(HelpCategoryFragment fragment) {
        // This delegates to refreshState, which does nothing until articlesAdapter exists.
        fragment.refreshState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, categoryId and title both stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("category_id");
            title = bundle.getString("title");
        }
        // The fetch is skipped once the category's filter is set, for example by the home screen's
        // recent articles. Unlike the home screen, this does not add the filter itself.
        if (!SdkState.hasFilter(categoryId) && ChatUtils.canFetchArticles()) {
            new ArticlesFetcher(categoryId, 99).start();
        }
        articlesAdapter = new ChoiceListAdapter(null, new ChoiceListener() {
            @Override
            public void onArticleSelected(Article article) {
                Intent intent = new Intent(getActivity(), ArticlesActivity.class);
                intent.putExtra("article_id", article.getArticleId());
                startActivity(intent);
            }
        });
        articlesList.setAdapter(articlesAdapter);
        articlesList.setHasFixedSize(true);
        articlesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // refreshState must come after articlesAdapter is assigned, or it returns early and the
        // list stays unset.
        refreshState();
        chatPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chat chat = ChatUtils.getCurrentChat();
                if (!ChatUtils.isChatAvailable(chat) && !AppPrefs.isVisitorAllowed()) {
                    Toast.makeText(getContext(), StringRes.chatUnavailable, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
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
        View rootView = inflater.inflate(LayoutIds.layoutHelpCategory, container, false);
        // The list id matches the one the home layout uses for categories.
        articlesList = rootView.findViewById(IdRes.listView);
        emptyContainer = rootView.findViewById(IdRes.emptyContainerView);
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
        // This pairs with the registration in onResume, so broadcasts stop reaching this screen.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(articlesReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and its state reload from the cache each time this runs, before the title and
        // receiver are set up, so articles stored while the screen was not listening show.
        refreshState();
        // A non-null title sets the action bar title even outside chat mode; only when both are
        // missing does the host reset to home.
        if (((SalesIQActivity) getActivity()).isArticlesTabShown() || title != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } else {
            ((SalesIQActivity) getActivity()).resetToHome();
        }
        getActivity().invalidateOptionsMenu();
        // The receiver is registered on each run and removed in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(articlesReceiver, new IntentFilter("receivearticles"));
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    public boolean hasItems() {
        // Returns false both before the adapter exists and when the category has no articles.
        return articlesAdapter != null && articlesAdapter.getItemCount() > 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Shows the cached articles of the category; without any, shows the empty state once
     * the category's articles are loaded, otherwise the loading indicator.
     */
    public final void refreshState() {
        // The receiver can call this before the adapter is built; until then it does nothing.
        if (articlesAdapter == null) {
            return;
        }
        ArrayList<Article> articleList = ChatUtils.getArticles(categoryId);
        // A null list and an empty list both count as no articles.
        if (articleList != null && articleList.size() > 0) {
            articlesList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
            articlesAdapter.setItems(articleList);
        } else {
            // A set filter means the category was already requested, so an empty result shows the
            // empty state; otherwise the loading indicator shows.
            if (SdkState.hasFilter(categoryId)) {
                articlesList.setVisibility(View.GONE);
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
                articlesList.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
