/*
 * Shows a list of Article items as thread rows, each bound through a SuggestionHolder that shares
 * the adapter's ChoiceListener. The three setters replace the list and redraw every row. Two of
 * them also turn on a flag to highlight or select the first row, and onBindViewHolder passes those
 * flags on only at position 0.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.chat.Article;
import app.chat.ui.SuggestionHolder;
import app.chat2.LayoutIds;
import listeners.ChoiceListener;

public class ThreadListAdapter extends RecyclerView.Adapter<SuggestionHolder> {
	public ArrayList<Article> items;
	public ChoiceListener listener;
	public boolean firstHighlighted = false;
	public boolean firstSelected = false;

	public ThreadListAdapter(ArrayList<Article> items, ChoiceListener listener) {
		this.listener = listener;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(@NonNull SuggestionHolder holder, int position) {
		// Both flags apply to position 0 only, and every other row gets false for both.
		holder.bind(items.get(position), this.firstHighlighted && position == 0, this.firstSelected && position == 0);
	}

	@NonNull
	@Override
	public SuggestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.threadItem, parent, false);
		return new SuggestionHolder(view, this.listener);
	}

	public void setItems(ArrayList<Article> items) {
		this.items = items;
		// This clears only the highlight; firstSelected keeps whatever value an earlier
		// setItemsSelectingFirst call set.
		this.firstHighlighted = false;
		notifyDataSetChanged();
	}

	public void setItemsHighlightingFirst(ArrayList<Article> items) {
		this.items = items;
		this.firstHighlighted = true;
		notifyDataSetChanged();
	}

	public void setItemsSelectingFirst(ArrayList<Article> items) {
		this.items = items;
		// firstHighlighted is left as it was, so both flags can be on at the same time.
		this.firstSelected = true;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return items != null ? items.size() : 0;
	}
}
