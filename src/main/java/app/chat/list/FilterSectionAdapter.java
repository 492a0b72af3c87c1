/*
 * Flattens the labeled sections into one row list at construction: a header row for each section,
 * followed by its slots. Every row is drawn as a plain TextView styled by its kind. The length of
 * a row's array decides its kind, and the tapped slot's array is kept as the selection, which
 * getSelected turns into text. The sections are read only once, so later changes to them do not
 * show.
 */
package app.chat.list;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.chat.LabeledList;
import app.chat4.AppPrefs;

/**
 * Lists the slots of a slot picker under their section labels (one section per day); a tap selects
 * one slot.
 */
public class FilterSectionAdapter extends RecyclerView.Adapter<FilterSectionAdapter.RowHolder> {

    private static final int HEADER = 0;
    private static final int SLOT = 1;

    /**
     * One entry per row: the section for a header row, or {section, slot} for a slot row.
     */
    private final ArrayList<Object[]> rows = new ArrayList<>();
    /**
     * Holds the chosen slot row itself. Highlighting compares array references, so two slots with
     * the same label and text still count as different rows.
     */
    private Object[] selected;

    /**
     * Example: sections Mon {10:00, 11:00} and Tue {} give the rows [Mon], [Mon, 10:00], [Mon,
     * 11:00], [Tue]. A section with null items gets only its header. Each slot is turned into text
     * with String.valueOf.
     */
    public FilterSectionAdapter(ArrayList<LabeledList> sections) {
        for (LabeledList section : sections) {
            rows.add(new Object[]{section.getLabel()});
            if (section.getItems() != null) {
                for (Object slot : section.getItems()) {
                    rows.add(new Object[]{section.getLabel(), String.valueOf(slot)});
                }
            }
        }
    }

    /**
     * "section slot" of the chosen slot, or "" while none is chosen.
     */
    public String getSelected() {
        return selected != null ? selected[0] + " " + selected[1] : "";
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and slots use separate view types, so a recycled header view never carries a
        // slot's click listener or background.
        return rows.get(position).length == 1 ? HEADER : SLOT;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = AppPrefs.dpToPx(12);
        if (viewType == HEADER) {
            view.setPadding(pad, pad, pad, pad / 2);
            view.setTypeface(AppPrefs.getMediumTypeface(), Typeface.BOLD);
        } else {
            view.setPadding(pad * 2, pad, pad, pad);
            view.setTypeface(AppPrefs.getRegularTypeface());
        }
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final Object[] row = rows.get(position);
        TextView view = (TextView) holder.itemView;
        // Header rows return before any background or click listener is set. This relies on
        // headers never reusing slot views, which the separate view types ensure.
        if (row.length == 1) {
            view.setText((String) row[0]);
            return;
        }
        view.setText((String) row[1]);
        view.setBackgroundColor(row == selected ? Color.LTGRAY : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing every row clears the old highlight and paints the new one. Tapping the
                // same slot again keeps it selected; after a tap on [Mon, 10:00], getSelected
                // returns "Mon 10:00".
                selected = row;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public RowHolder(View itemView) {
            super(itemView);
        }
    }
}
