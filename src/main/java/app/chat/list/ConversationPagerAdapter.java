/*
 * Supplies the pages of a pager that can hold a conversations page and an articles page, either of
 * which can be switched off. The constructor creates one fragment for each enabled page, and
 * getItem hands back those same instances, using the tab order from TabConfig to decide which page
 * goes at a position.
 */
package app.chat.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.pages.ConversationsFragment;
import app.chat.ui2.HelpRootFragment;
import app.chat.tabs.ChatTabs;
import app.helpers.TabConfig;

public class ConversationPagerAdapter extends FragmentPagerAdapter {
	public boolean articlesEnabled;
	public boolean conversationsEnabled;
	public ConversationsFragment conversationsFragment;
	public HelpRootFragment articlesFragment;

	public ConversationPagerAdapter(FragmentManager fm, boolean conversationsEnabled, boolean articlesEnabled) {
		super(fm);
		this.articlesEnabled = articlesEnabled;
		this.conversationsEnabled = conversationsEnabled;
		// A disabled page keeps a null fragment, so getItem can hand back null for it.
		if (this.conversationsEnabled) {
			this.conversationsFragment = new ConversationsFragment();
		}
		if (this.articlesEnabled) {
			this.articlesFragment = new HelpRootFragment();
		}
	}

	@Override
	public int getCount() {
		// There are two pages only when both are enabled and one otherwise, including when neither
		// is enabled.
		return this.articlesEnabled && this.conversationsEnabled ? 2 : 1;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the conversations page only when the tab at this position is Conversations and
		// it is enabled. Every other position returns the articles page, which may be null.
		if (TabConfig.getTabs().get(position).name().equals(ChatTabs.Tab.Conversations.name()) && conversationsEnabled) {
			return this.conversationsFragment;
		}
		return this.articlesFragment;
	}

	public boolean isArticlesEnabled() {
		return this.articlesEnabled;
	}

	public boolean isConversationsEnabled() {
		return this.conversationsEnabled;
	}
}
