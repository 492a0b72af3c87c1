package app.chat.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.pages.ConversationsFragment;
import app.chat.ui2.HelpRootFragment;
import app.chat.tabs.ChatTabs;
import app.helpers.TabConfig;

/**
 * Pages are built once in the constructor. A page that is disabled stays null.
 */
public class ConversationPagerAdapter extends FragmentPagerAdapter {
	public boolean groupsEnabled;
	public boolean conversationsEnabled;
	public ConversationsFragment conversationsFragment;
	public HelpRootFragment groupsFragment;

	public ConversationPagerAdapter(FragmentManager fm, boolean conversationsEnabled, boolean groupsEnabled) {
		super(fm);
		this.groupsEnabled = groupsEnabled;
		this.conversationsEnabled = conversationsEnabled;
		if (this.conversationsEnabled) {
			this.conversationsFragment = new ConversationsFragment();
		}
		if (this.groupsEnabled) {
			this.groupsFragment = new HelpRootFragment();
		}
	}

	@Override
	public int getCount() {
		// There are two pages only when both are enabled. Otherwise there is one.
		return this.groupsEnabled && this.conversationsEnabled ? 2 : 1;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the conversations page only when the tab at this position is Conversations and
		// it is enabled. Every other position returns the groups page, which may be null.
		if (((ChatTabs.Tab) TabConfig.getTabs().get(position)).name().equals(ChatTabs.Tab.Conversations.name()) && conversationsEnabled) {
			return this.conversationsFragment;
		}
		return this.groupsFragment;
	}

	public boolean isGroupsEnabled() {
		return this.groupsEnabled;
	}

	public boolean isConversationsEnabled() {
		return this.conversationsEnabled;
	}
}
