/*
 * Binds a list of Article items to rows inflated from LayoutIds.articleItem. Each OptionViewHolder
 * gets the ChoiceListener when it is made, and its bind call fills the row. setItems swaps in the
 * whole list and redraws every row; a null list shows no rows.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.chat.Article;
import app.chat.ui.OptionViewHolder;
import app.chat2.LayoutIds;
import listeners.ChoiceListener;

/**
 * The articles of a category, one OptionViewHolder row each.
 */
public class ChoiceListAdapter extends RecyclerView.Adapter<OptionViewHolder> {
    public ArrayList<Article> items;
    public ChoiceListener listener;

    public ChoiceListAdapter(ArrayList<Article> items, ChoiceListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<Article> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.articleItem, parent, false);
        // The listener field is read when the holder is made, so a listener assigned later reaches
        // only holders created after that.
        return new OptionViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
