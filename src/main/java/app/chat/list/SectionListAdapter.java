/*
 * Binds a list of CategorySummary items to rows inflated from LayoutIds.categoryItem. Each row is
 * drawn by an ArticleViewHolder that keeps the ArticleListener it was given when made. setItems
 * replaces the list reference and refreshes every row; while the list is null the adapter reports
 * zero rows.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.chat.CategorySummary;
import app.chat.ui.ArticleViewHolder;
import app.chat2.LayoutIds;
import listeners.ArticleListener;

/**
 * The help centre's categories, one ArticleViewHolder row each.
 */
public class SectionListAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
    public ArrayList<CategorySummary> items;
    public ArticleListener listener;

    public SectionListAdapter(ArrayList<CategorySummary> items, ArticleListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<CategorySummary> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.categoryItem, parent, false);
        // The listener field is read now, so a later change to it affects only holders built
        // afterwards.
        return new ArticleViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
