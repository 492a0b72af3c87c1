/*
 * Builds the home screen from the configured tab list: the adapter only gets one flag per tab
 * kind, and one clickable label per pager page is inflated into the tab strip. The code reads
 * tabs.get(i) as the kind of both page i and label i. Every page change, from a tap or a swipe,
 * runs showPage, which marks the matching label selected and picks the action bar title by whether
 * the current page is the articles tab.
 */
package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.chat.list.ConversationPagerAdapter;
import app.chat.tabs.ChatTabs;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.StringRes;
import app.helpers.ChatUtils;
import app.helpers.TabConfig;

/**
 * The SDK's home screen: a row of tabs over a pager with the conversations and the help centre.
 * While the help tab is in front, the help screens set the action bar's title; otherwise it shows
 * the home title.
 */
public class SalesIQActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public ConversationPagerAdapter pagerAdapter;
    public LinearLayout tabStrip;
    public ArrayList<ChatTabs.Tab> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityHome);
        viewPager = findViewById(IdRes.homePager);
        tabStrip = findViewById(IdRes.homeTabs);
        tabs = TabConfig.getTabs();
        pagerAdapter = new ConversationPagerAdapter(getSupportFragmentManager(),
                tabs.contains(ChatTabs.Tab.Conversations), tabs.contains(ChatTabs.Tab.Articles));
        viewPager.setAdapter(pagerAdapter);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // A final copy, since the listener cannot capture the changing loop variable.
            final int page = i;
            // Inflated with the strip as parent for its layout params but not attached; addView
            // below attaches it.
            TextView label = (TextView) getLayoutInflater().inflate(LayoutIds.homeTab, tabStrip, false);
            // Any kind other than Conversations gets the articles label.
            label.setText(tabs.get(i) == ChatTabs.Tab.Conversations ? StringRes.conversationsTab : StringRes.articlesTab);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabStrip.addView(label);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Called directly so the first label is selected and a title set before any page change.
        showPage(0);
    }

    private void showPage(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        if (isArticlesTabShown()) {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setTitle(ChatUtils.getChatTitle());
            }
        } else {
            resetToHome();
        }
    }

    /**
     * Whether the help centre's page is in front.
     */
    public boolean isArticlesTabShown() {
        // False before the pager exists or when its current index runs past the tab list, which
        // sends showPage to the home title.
        return viewPager != null && tabs.size() > viewPager.getCurrentItem() && tabs.get(viewPager.getCurrentItem()) == ChatTabs.Tab.Articles;
    }

    /**
     * Puts the home title back in the action bar.
     */
    public void resetToHome() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(StringRes.homeTitle));
        }
    }
}
