package app.chat.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.chat.Chat;
import app.chat.ui.ChatMessageViewHolder;
import app.chat2.LayoutIds;

/**
 * The stored conversations, one ChatMessageViewHolder row each.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {

    /**
     * Told when a conversation row is tapped.
     */
    public interface DetailActionListener {
        void onMessageClick(Chat chat);
    }

    public ArrayList<Chat> items;
    public DetailActionListener listener;

    public ChatAdapter(ArrayList<Chat> items, DetailActionListener listener) {
        // Items may be null until setItems is called. The list is held, not copied.
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<Chat> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.chatItem, parent, false);
        // Every row shares the one listener passed to the constructor.
        return new ChatMessageViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatMessageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // Null items give zero rows.
        return items != null ? items.size() : 0;
    }
}
