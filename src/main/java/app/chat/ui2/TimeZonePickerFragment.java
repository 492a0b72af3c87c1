/*
 * Lists time zones from TimeZoneUtils, filters them as the user types in a toolbar SearchView, and
 * hands the tapped zone's map to a ZoneSelectListener before backing out. The fragment owns the
 * zones list, and the inner adapter reads that field directly, so every refresh works by assigning
 * a new list to zones and calling notifyDataSetChanged. The listener has to be set before a row is
 * tapped, because the click handler calls it directly.
 */
package app.chat.ui2;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import res.MenuIds;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import app.helpers.TimeZoneUtils;
import listeners.ZoneSelectListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

public class TimeZonePickerFragment extends DialogFragment implements SearchView.OnQueryTextListener {
    public RecyclerView zoneList;

    /**
     * List rows, each a map whose "id", "name" and "gmt" entries the row binder reads; the whole
     * list is replaced on each query change.
     */
    public ArrayList<Map<String, Object>> zones;
    public TimeZoneAdapter adapter;
    public Handler handler;
    public ZoneSelectListener listener;

    public TimeZonePickerFragment() {
        this.zones = new ArrayList<>();
        this.handler = new Handler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setListener(ZoneSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Clearing before inflating keeps only menu_search's items in the toolbar.
        getActivity().getMenuInflater().inflate(MenuIds.menu_search, menu);
        MenuItem item = menu.findItem(IdRes.action_search);
        SearchView sview = (SearchView) item.getActionView();
        sview.setOnQueryTextListener(this);
        // Keeps the search field expanded instead of showing it as an icon, and lets it take the
        // full toolbar width.
        sview.setIconifiedByDefault(false);
        sview.setMaxWidth(Integer.MAX_VALUE);
        ImageView ic = (ImageView) sview.findViewById(androidx.appcompat.R.id.search_mag_icon);
        // Zero-size layout params hide the magnifier icon inside the field.
        ic.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) sview.findViewById(androidx.appcompat.R.id.search_src_text);
        autoComplete.setTypeface(AppPrefs.getRegularTypeface());
        autoComplete.setHint(StringRes.search_hint);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On collapse, the rows are redrawn from the current zones list; the list itself
                // is not reloaded here.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_timezone_picker, container, false);
        Toolbar toolbar = (Toolbar) root.findViewById(IdRes.toolbar);
        toolbar.setTitle(getString(StringRes.timezone));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(DrawableIds.ic_back);
        }

        // Tints the up indicator with the theme's toolbar icon color; SRC_ATOP keeps the icon's
        // shape and replaces its color.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(ThemeUtils.getThemeColor(toolbar.getContext(), ResourceIds.toolbar_icon_color), PorterDuff.Mode.SRC_ATOP);
        }
        // Loads the zones with no query before the adapter is created, so the first layout already
        // has rows.
        zones = TimeZoneUtils.getTimeZones(null);
        zoneList = root.findViewById(IdRes.timezone_list);
        adapter = new TimeZoneAdapter();
        zoneList.setLayoutManager(new LinearLayoutManager(getActivity()));
        zoneList.setAdapter(adapter);

        // Scrolls to the device's own zone, found by its ID in the loaded list.
        zoneList.scrollToPosition(TimeZoneUtils.indexOfTimeZone(zones, TimeZone.getDefault().getID()));
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ChatUtils.hideKeyboard(getView());
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every change to the text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The text is trimmed and lowercased before lookup, so "  Europe " and "europe" give the
        // same query. An empty box gives an empty string, not null.
        String query = s.trim().toLowerCase();
        zones = TimeZoneUtils.getTimeZones(query);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.ZoneViewHolder> {
        /**
         * Captured once when the adapter is built. A row whose "id" matches it, ignoring case, has
         * its name wrapped in the current_timezone string.
         */
        public String defaultZoneId = TimeZone.getDefault().getID();

        @Override
        public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.item_timezone, parent, false);
            return new ZoneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ZoneViewHolder holder, int position) {
            // Positions index the fragment's zones field, so binding always uses the latest list
            // assigned to it.
            final Map<String, Object> map = zones.get(position);
            holder.bind(map);
        }

        @Override
        public int getItemCount() {
            return zones.size();
        }

        public class ZoneViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView gmtView;

            public ZoneViewHolder(View itemView) {
                super(itemView);
                this.nameView = itemView.findViewById(IdRes.title_text);
                this.nameView.setTypeface(AppPrefs.getRegularTypeface());
                this.gmtView = itemView.findViewById(IdRes.subtitle_text);
                this.gmtView.setTypeface(AppPrefs.getRegularTypeface());
            }

            public void bind(Map<String, Object> map) {
                String name = ChatUtils.asString(map.get("name"));
                String gmt = ChatUtils.asString(map.get("gmt"));
                if (defaultZoneId.equalsIgnoreCase(ChatUtils.asString(map.get("id")))) {
                    name = getString(StringRes.current_timezone, name);
                }
                nameView.setText(name);
                gmtView.setText(gmt);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's own map, the same object held in zones, then hides the
                        // keyboard and backs out. When this picker was opened by
                        // SlotPickerFragment's back-stack transaction, the back press removes it.
                        listener.onZoneSelected(map);
                        ChatUtils.hideKeyboard(ZoneViewHolder.this.itemView);
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }
}
