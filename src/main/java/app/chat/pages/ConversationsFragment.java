/*
 * Shows the conversations table in a RecyclerView and opens ChatActivity with the tapped row's
 * chat id. refresh reads every row into Chat objects and hands the new list to the adapter.
 * onResume runs refresh and then starts listening for the local broadcast, and onPause stops
 * listening. The list is therefore read again each time the tab comes back, and whenever Callback
 * or another sender broadcasts the refresh message while the tab is shown.
 */
package app.chat.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.ui.activities.ChatActivity;

import java.util.ArrayList;

import app.chat.Chat;
import app.chat.ui2.ChatAdapter;

/**
 * The conversation tab: the stored conversations, newest first; a tap opens the chat screen.
 * The list is read again on resume and when the chat list changes ("receivelivechat", message
 * "refreshchatlist").
 */
public class ConversationsFragment extends Fragment {

    public ChatAdapter adapter;

    public BroadcastReceiver chatListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("refreshchatlist".equals(intent.getStringExtra("message"))) {
                refresh();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Starts with no items. The first refresh in onResume fills it, and onResume always runs
        // after onCreateView, so adapter is set by then.
        adapter = new ChatAdapter(null, new ChatAdapter.DetailActionListener() {
            @Override
            public void onMessageClick(Chat chat) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chid", chat.getChatId());
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Registering here and unregistering in onPause keep the pair balanced. Broadcasts sent
        // while the tab is paused are missed, which is why refresh runs on every resume.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(chatListReceiver, new IntentFilter("receivelivechat"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(chatListReceiver);
    }

    public void refresh() {
        ArrayList<Chat> chats = new ArrayList<>();
        // Reads all columns with no filter, sorted by ID descending, so the last inserted row
        // comes first. The null projection returns every column, which each Chat needs.
        Cursor cursor = requireContext().getContentResolver().query(ConversationsTable.CONTENT_URI, null, null, null, ConversationsTable.ID + " DESC");
        // A null cursor leaves the list empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                chats.add(new Chat(cursor));
            }
            cursor.close();
        }
        adapter.setItems(chats);
    }
}
