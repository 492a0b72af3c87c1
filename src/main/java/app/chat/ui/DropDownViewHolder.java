/*
 * Renders a chat message as a bubble with optional image and a drop-down row, and runs a
 * searchable pick-list dialog for the row. bindData fills the bubble from the message metadata,
 * sorts the input card's options by their numeric "value", and wires the row to open the dialog.
 * Inside the dialog, OptionAdapter rows, selection chips and the search field all read and change
 * the same selectedItems list and preselectedValue field. Each change is reported through
 * OnSelectionChangedListener, which rebuilds the chips. Tapping the dialog title sends the chosen
 * labels through valueListener.
 */
package app.chat.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ui.customviews.FlowLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import app.json.JsonParser;
import listeners.ActionListener;
import listeners.MessageActionListener;
import images.ImageLoader;

/**
 * Selections are tracked by option label text, not by option value, so options that share a label
 * are selected and deselected together.
 */
public class DropDownViewHolder extends MessageViewHolder
{

    public LinearLayout container;
    public LinearLayout clickableRow;
    public ImageView iconView; //Display card image
    public TextView labelView; //Message text
    public TextView valueView;
    public ImageView arrowIcon;
    public MessageActionListener actionListener;
    public ActionListener valueListener;
    /**
     * Replaced on each bind that shows an input card with a copy sorted by "value"; the search
     * filter and the adapter both read this list.
     */
    public ArrayList<Hashtable> options = new ArrayList(); //To store the array of options
    /**
     * Shared by the dialog, OptionAdapter and the chip remove buttons; it is cleared each time the
     * row is tapped, on cancel and after a send.
     */
    public ArrayList<String> selectedItems = new ArrayList(); //To store the selections
    public OptionAdapter optionAdapter = null;
    /**
     * When false, picking an option replaces any earlier pick instead of adding to it.
     */
    public boolean multiSelect = true;
    /**
     * Zero means no upper limit; any other value stops new picks once the list holds that many
     * labels.
     */
    public int maxSelection = 0;
    /**
     * Checked only when the title is tapped to send; a send with fewer labels than this is refused
     * with a toast.
     */
    public int minSelection = 0;
    /**
     * Label of an option flagged "selected", kept until the user deselects it or makes a
     * single-select pick; it is re-added to selectedItems whenever the chips are rebuilt.
     */
    public String preselectedValue = null;
    /**
     * When null or empty, the dialog keeps whatever title text its layout already has.
     */
    public String dialogTitle;

    /**
     * Looks up and styles the bubble views once per holder; content is set later by bindData,
     * which may also change the container width set here.
     */
    public DropDownViewHolder(View itemView, boolean isMine, ActionListener valueListener, MessageCursorAdapter adapter, MessageActionListener actionListener)
    {
        super(itemView, isMine);
        this.actionListener = actionListener;
        this.valueListener = valueListener;

        container = itemView.findViewById(IdRes.messageContainer);
        // Starts at the full chip width; bindData switches to wrap-content when the bubble has
        // neither an image nor an input card.
        RelativeLayout.LayoutParams parms =new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(parms);

        iconView = itemView.findViewById(IdRes.displayImage);

        labelView = (TextView) itemView.findViewById(IdRes.messageBody);
        onBubble(labelView);
        labelView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(labelView);

        valueView = itemView.findViewById(IdRes.dropdownValue);
        valueView.setBackground(ThemeUtils.createStrokedDrawable(Color.TRANSPARENT, ThemeUtils.getThemeColor(valueView.getContext(), ResourceIds.attrValueBackground), AppPrefs.dpToPx(4), 0, 0));
        valueView.setTypeface(AppPrefs.getRegularTypeface());

        clickableRow = itemView.findViewById(IdRes.dropdownRow);

        arrowIcon = itemView.findViewById(IdRes.dropdownArrow);
        arrowIcon.setColorFilter(ThemeUtils.getThemeColor(arrowIcon.getContext(), ResourceIds.attrArrowTint), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns the options whose "label" contains the filter text anywhere, ignoring case.
     * Pattern.quote makes characters such as '.' or '(' match literally, so filter "re" keeps
     * "Red" and "Green" but not "Blue". The input list is left unchanged, and an empty result
     * means nothing matched.
     */
    public ArrayList<Hashtable> filterOptions(CharSequence filterText, ArrayList<Hashtable> allOptions){
        Hashtable<String, String> field = new Hashtable<>();
        ArrayList<Hashtable> matches = new ArrayList<>();

        for (int i = 0; i < allOptions.size(); i++) {

            field = allOptions.get(i);

            // The pattern depends only on the filter text, so every pass of the loop builds the
            // same one.
            Pattern p = Pattern.compile(Pattern.quote(filterText.toString()), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(field.get("label").toString());


            if ( m.find() ) {
                matches.add(allOptions.get(i));
            }

        }

        return matches;
    }

    /**
     * optionAdapter is only created when the drop-down row is tapped, so this must not run before
     * the dialog has been opened.
     */
    public final void notifyAdapter() {
        optionAdapter.notifyDataSetChanged();
    }


    /**
     * Binds text, image and the drop-down row for one message. The drop-down row is shown only
     * when transition is true and the metadata has an input card. Otherwise the row is hidden and
     * the options, limits and preselection from an earlier bind stay in the fields.
     */
    public void bindData(Chat chat, ChatMessage2 message, boolean transition, boolean preselectOption)
    {
        super.bind(chat, message, transition);
        MessageCursorAdapter.bindLinkText(labelView, message.getText(), true);
        labelView.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28));

        BotMessage msgMeta = message.getMsgMeta();
        // Stays true only if neither the display image nor the input card is shown; this later
        // picks wrap-content width over full chip width.
        boolean collapse = true;
        if(msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage()!=null)
        {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, msgMeta.getDisplayCard().getImage(), 12);
            collapse = false;
        }
        else
        {
            iconView.setVisibility(View.GONE);
        }
        // Set even when the image is hidden, so the listener always refers to the message bound
        // most recently.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onImageClick(message);
            }
        });


        //Show input card
        if(transition && msgMeta != null && msgMeta.getInputCard() != null){
            // Only reached when transition is true and the message carries an input card.
            collapse = false;
            clickableRow.setVisibility(View.VISIBLE);
            valueView.setText(msgMeta.getInputCard().getLabel());
            // The card's own list is read first and then replaced below by the sorted copy, so the
            // card's list itself is not reordered.
            options = msgMeta.getInputCard().getOptions();

            ArrayList<Hashtable> list = new ArrayList<>();
            // Reset on every bind so a preselection from an earlier message does not carry over.
            preselectedValue = null;
            for(int i=0; i<options.size(); i++){
                Hashtable<String, String> item = options.get(i);
                int value = ChatUtils.asInt(item.get("value"));
                // Each option is inserted after those with a lower or equal "value", so the list
                // ends up ordered by value rather than by arrival order, whatever the values start
                // at (for example 1, 2, 3). Options with equal values keep their arrival order.
                int at = 0;
                // Worked example: values 3, 1, 2 arrive in that order. 3 gives [3]; 1 stops at
                // index 0, giving [1,3]; 2 passes 1 and stops at index 1, giving [1,2,3].
                while (at < list.size() && ChatUtils.asInt(list.get(at).get("value")) <= value)
                {
                    at++;
                }
                list.add(at, item);

                // Only honoured when the caller passes preselectOption; if several options are
                // flagged, the last one in arrival order wins.
                if(item.containsKey("selected") && preselectOption && ChatUtils.asBoolean(item.get("selected")))
                {
                    preselectedValue = ChatUtils.asString(item.get("label"));
                }
            }
            // From here on options holds the sorted copy, which the dialog, the filter and the
            // adapter all use.
            options = list;
            multiSelect = msgMeta.getInputCard().isMultiple();
            maxSelection = msgMeta.getInputCard().getMaxSelection();
            minSelection = msgMeta.getInputCard().getMinSelection();
            dialogTitle = msgMeta.getInputCard().getSelectLabel();
            // Captured at bind time for seeding the dialog; the selection listener reads the live
            // field instead, so a cleared preselection is not re-added.
            final String preselectedOption = preselectedValue;
            clickableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Each opening of the dialog starts from an empty selection, apart from the
                    // preselection added below.
                    selectedItems.clear();
                    final androidx.appcompat.app.AlertDialog.Builder dialogBuilder  = new androidx.appcompat.app.AlertDialog.Builder((androidx.appcompat.app.AppCompatActivity) v.getContext());
                    LayoutInflater inflater = ((androidx.appcompat.app.AppCompatActivity) v.getContext()).getLayoutInflater(); //Loading the xml file for the layout
                    View dialogView = inflater.inflate(app.chat2.LayoutIds.dropdownDialog, null); //alert dialog UI
                    dialogBuilder.setView(dialogView); //Setting the UI to the alert to show

                    RelativeLayout customAlertHeader = (RelativeLayout) dialogView.findViewById(IdRes.dialogHeader); //Header
                    // The tint is applied through a color filter on the header's existing
                    // background drawable.
                    customAlertHeader.getBackground().setColorFilter(ThemeUtils.getThemeColor(customAlertHeader.getContext(), ResourceIds.attrDialogBackground), PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Clips the header to its outline; setClipToOutline exists only from
                        // Lollipop on.
                        customAlertHeader.setClipToOutline(true);
                    }
                    final View placeholder = dialogView.findViewById(IdRes.dialogPlaceholder); //Placeholder text
                    final FlowLayout chipContainer = dialogView.findViewById(IdRes.chipContainer); //Chip container
                    final TextView title = dialogView.findViewById(IdRes.dialogTitle); //Alert title

                    //Dialog title
                    if(dialogTitle != null && dialogTitle.length()>0){
                        // Otherwise the title keeps the text given in the dialog layout.
                        title.setText(dialogTitle);
                    }

                    title.setTypeface(AppPrefs.getMediumTypeface());
                    title.setTextColor(ThemeUtils.getThemeColor(title.getContext(), android.R.attr.textColorTertiary));

                    final TextView cancel = dialogView.findViewById(IdRes.dialogCancel); //Cancel button
                    cancel.setTypeface(AppPrefs.getMediumTypeface());
                    cancel.setTextColor(ThemeUtils.getThemeColor(cancel.getContext(), android.R.attr.textColorTertiary));

                    final EditText editText = dialogView.findViewById(IdRes.dialogSearch); //Search
                    editText.setTypeface(AppPrefs.getRegularTypeface());

                    RelativeLayout searchContainer = (RelativeLayout)dialogView.findViewById(IdRes.searchContainer); //Search field container
                    searchContainer.getBackground().setColorFilter(ThemeUtils.getThemeColor(searchContainer.getContext(), ResourceIds.attrDialogBackground), PorterDuff.Mode.SRC_ATOP);

                    final TextView noResultsView = dialogView.findViewById(IdRes.noResults); //No results found text
                    noResultsView.setVisibility(View.GONE);

                    RecyclerView recyclerView = dialogView.findViewById(IdRes.optionList);

                    final androidx.appcompat.app.AlertDialog dialog  = dialogBuilder.create();

                    if (dialog.getWindow() != null) {
                        // A transparent window background leaves only the inflated layout's own
                        // backgrounds visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    // The dialog opens with the preselected label already chosen, so its row binds
                    // as checked.
                    if(preselectedOption != null && preselectedOption.length() > 0 && !selectedItems.contains(preselectedOption))
                    {
                        selectedItems.add(preselectedOption);
                    }
                    // A new adapter is made on every opening and stored in optionAdapter, which
                    // notifyAdapter and the single-select handlers then use.
                    optionAdapter = new OptionAdapter(options, new OnSelectionChangedListener()
                    {
                        @Override
                        public void onSelectionChanged(final ArrayList<String> selectedItems, final OnSelectionChangedListener listener)
                        {
                            // Reads the field, not the value captured at bind time, so once a
                            // deselect has cleared preselectedValue it is no longer re-added.
                            final String preselectedOption = preselectedValue;
                            // Chips are rebuilt from scratch on each change; the placeholder shows
                            // until at least one chip is added.
                            chipContainer.removeAllViews();
                            placeholder.setVisibility(View.VISIBLE);
                            chipContainer.setVisibility(View.GONE);

                            title.setTextColor(ThemeUtils.getThemeColor(title.getContext(), android.R.attr.textColorTertiary)); //Reset the title colour

                            // If the preselection has dropped out of the list, it is put back and
                            // its chip drawn here. The listener is then called again with the
                            // updated list, and on that pass the label is present, so the loop
                            // below draws every chip.
                            if(preselectedOption != null && preselectedOption.length() > 0 && !selectedItems.contains(preselectedOption)){
                                selectedItems.add(preselectedOption);
                                title.setTextColor(ThemeUtils.getThemeColor(title.getContext(), ResourceIds.attrAccent)); //Highlight the title

                                final View chip = LayoutInflater.from(itemView.getContext()).inflate(app.chat2.LayoutIds.selectionChip, null);

                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                                final LinearLayout container = chip.findViewById(IdRes.chipLayout);
                                container.setLayoutParams(params);
                                container.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(container.getContext(), ResourceIds.attrDialogBackground), AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(container.getContext(), ResourceIds.attrChipStroke)));

                                ImageView remove = chip.findViewById(IdRes.chipRemove); //Remove icon
                                remove.setColorFilter(ThemeUtils.getThemeColor(remove.getContext(), ResourceIds.attrChipIcon)); //Tint the remove icon
                                final TextView chipLabel = chip.findViewById(IdRes.chipText); //chip title
                                chipLabel.setTextColor(ThemeUtils.getThemeColor(chipLabel.getContext(), android.R.attr.textColorPrimary));
                                chipLabel.setTypeface(AppPrefs.getRegularTypeface());
                                chipLabel.setText(preselectedOption); //Setting the value to 'label' value

                                placeholder.setVisibility(View.INVISIBLE); //Hide the placeholder
                                chipContainer.setVisibility(View.VISIBLE); //Make the chip container is visible
                                chipContainer.addView(chip); //Adding the chip to the container

                                remove.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Rebinds the option rows so their checkboxes follow the
                                        // list change made next; a rebind of a checked row also
                                        // rebuilds the chips.
                                        notifyAdapter();

                                        if(!selectedItems.contains(ChatUtils.asString(chipLabel.getText()))){ //If 'selectedItems' does not contain the value, add it to the array
                                            selectedItems.add(ChatUtils.asString(chipLabel.getText()));
                                        }
                                        else{//If 'selectedItems' contains the value, remove it from the array
                                            selectedItems.remove(ChatUtils.asString(chipLabel.getText()));
                                        }

                                    }
                                });
                                // The second pass skips this branch because the preselected label
                                // is now in the list.
                                listener.onSelectionChanged(selectedItems, listener);
                                return;
                            }

                            // One chip per selected label, in selection order; the title takes the
                            // accent colour while at least one label is chosen.
                            for(int i = 0; i < selectedItems.size(); i++){
                                title.setTextColor(ThemeUtils.getThemeColor(title.getContext(), ResourceIds.attrAccent)); //Highlight the title
                                final View chip = LayoutInflater.from(itemView.getContext()).inflate(app.chat2.LayoutIds.selectionChip, null);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                final LinearLayout container = chip.findViewById(IdRes.chipLayout);
                                container.setLayoutParams(params);
                                container.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(container.getContext(), ResourceIds.attrDialogBackground), AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(container.getContext(), ResourceIds.attrChipStroke)));

                                ImageView remove = chip.findViewById(IdRes.chipRemove); //Remove icon
                                remove.setColorFilter(ThemeUtils.getThemeColor(remove.getContext(), ResourceIds.attrChipIcon)); //Tint the remove icon
                                final TextView chipLabel = chip.findViewById(IdRes.chipText); //chip title
                                chipLabel.setTextColor(ThemeUtils.getThemeColor(chipLabel.getContext(), android.R.attr.textColorPrimary));
                                chipLabel.setTypeface(AppPrefs.getRegularTypeface());
                                chipLabel.setText(selectedItems.get(i)); //Setting the value to 'label' value

                                placeholder.setVisibility(View.INVISIBLE); //Hide the placeholder
                                chipContainer.setVisibility(View.VISIBLE); //Make the chip container is visible
                                chipContainer.addView(chip); //Adding the chip to the container

                                remove.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Rebinds the rows before the toggle below; the listener
                                        // call at the end then redraws the chips from the updated
                                        // list.
                                        notifyAdapter();

                                        if(!selectedItems.contains(ChatUtils.asString(chipLabel.getText()))){ //If 'selectedItems' does not contain the value, add it to the array
                                            selectedItems.add(ChatUtils.asString(chipLabel.getText()));
                                        }
                                        else{ //If 'selectedItems' contains the value, remove it from the array
                                            selectedItems.remove(ChatUtils.asString(chipLabel.getText()));
                                            // Removing the preselected chip also clears
                                            // preselectedValue, so the next rebuild does not
                                            // re-add it; the match ignores case.
                                            if(preselectedValue != null && preselectedValue.equalsIgnoreCase(ChatUtils.asString(chipLabel.getText()))){
                                                preselectedValue = null;
                                            }
                                        }

                                        listener.onSelectionChanged(selectedItems, listener);
                                    }
                                });
                            }
                        }
                    });

                    // Fixed size tells the RecyclerView that content changes do not change its own
                    // size.
                    recyclerView.setAdapter(optionAdapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));

                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // A blank or whitespace-only query restores the full option list and
                            // hides the no-results text.
                            if(s.toString().trim().length() > 0){
                                // A space-only query counts as blank, so "  " shows every option.
                                // Other text is filtered twice, once to choose the no-results
                                // state and once for the rows.
                                if(filterOptions(s, options).size() == 0){ //If no option matches the filter
                                    noResultsView.setVisibility(View.VISIBLE);
                                }
                                else{
                                    noResultsView.setVisibility(View.GONE);
                                }
                                // Only the adapter's list changes; the options field keeps the
                                // full sorted list, which a blank query restores.
                                optionAdapter.updateItems(filterOptions(s,options));
                            }
                            else{
                                noResultsView.setVisibility(View.GONE);
                                optionAdapter.updateItems(options);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The title acts as the send button, and a tap with nothing selected
                            // does nothing. With minSelection 2 and one label chosen, a toast is
                            // shown and the dialog stays open.
                            if(selectedItems.size() > 0){ //If any item is selected
                                if(selectedItems.size() < minSelection){
                                    Toast.makeText(itemView.getContext(), "Min selection is required", Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    dialog.dismiss();
                                    final Hashtable<String, Object> data = new Hashtable<String, Object>();
                                    data.put("type", "drop-down");
                                    // The message text is the labels joined with ", ", so
                                    // ["Red","Blue"] sends "Red, Blue". The data carries type
                                    // "drop-down" and the same labels as a JSON array.
                                    data.put("value", JsonParser.toJson(selectedItems));
                                    valueListener.sendMessage(TextUtils.join(", ", selectedItems), data);
                                    // Cleared after the labels have been joined and converted to
                                    // JSON for the message.
                                    selectedItems.clear();
                                }
                            }

                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel drops every pick, including the preselection added on
                            // opening, and sends nothing.
                            selectedItems.clear();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                    //Dialog size
                    if (dialog.getWindow() != null) {
                        // Set after show(), once the dialog window exists; the window is 50dp
                        // narrower and 50dp shorter than the screen.
                        dialog.getWindow().setLayout(AppPrefs.getScreenWidth()-AppPrefs.dpToPx(50),  AppPrefs.getScreenHeight()-AppPrefs.dpToPx(50));
                    }

                }
            });
        }
        else{
            // Hiding the row leaves collapse unchanged, so without an image the bubble wraps its
            // content.
            clickableRow.setVisibility(View.GONE);
        }
        // Runs on every bind, because recycled holders may keep the width from a previous message.
        RelativeLayout.LayoutParams parms = collapse ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)  : new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(parms);

    }

    /**
     * Lists the options in the dialog with checkboxes. It reads and changes the outer holder's
     * selectedItems, multiSelect, maxSelection and preselectedValue directly, and reports every
     * change through the listener it is given.
     */
    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder>
    {
        public ArrayList<Hashtable> options;
        public String label;
        public OnSelectionChangedListener listener;

        public class OptionViewHolder extends RecyclerView.ViewHolder
        {
            public RelativeLayout itemContainer;
            public AppCompatCheckBox checkBox;
            public TextView labelText;

            public OptionViewHolder(View view)
            {
                super(view);
                itemContainer = view.findViewById(IdRes.optionRow);
                checkBox = view.findViewById(IdRes.optionCheckBox);
                labelText = view.findViewById(IdRes.optionLabel);
                labelText.setTypeface(AppPrefs.getRegularTypeface());
                labelText.setTextColor(ThemeUtils.getThemeColor(labelText.getContext(), ResourceIds.attrOptionText));
            }
        }

        /**
         * The list passed in is used as is, not copied; updateItems later swaps in filtered lists.
         */
        public OptionAdapter(ArrayList<Hashtable> options, OnSelectionChangedListener listener)
        {
            this.options = options;
            this.listener = listener;
            this.label = label;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(app.chat2.LayoutIds.dropdownOption, parent, false));
        }

        @Override
        public void onBindViewHolder(final OptionViewHolder holder, int position)
        {
            // A row is checked when its label is in selectedItems, so a filtered list still shows
            // the earlier picks.
            final Hashtable<String, String> option = options.get(position);
            holder.labelText.setText(ChatUtils.asString(option.get("label")));

            if (selectedItems.contains(ChatUtils.asString(option.get("label")))) { //If selectedItems contains the value/ the item is selected, set the 'checkbox' to true
                holder.checkBox.setChecked(true);
                // Binding a checked row also rebuilds the chip area through the listener, so
                // rebinding the rows keeps the chips in step with the selection.
                listener.onSelectionChanged(selectedItems, listener);
            }
            else {
                holder.checkBox.setChecked(false); //Else, make the 'checkbox' false / make sure the checkbox is not selected.
            }

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row click and the checkbox click below apply the same selection rules,
                    // so both parts of a row behave alike.
                    if (multiSelect) { //If multi-selection is enabled
                        if (selectedItems.contains(ChatUtils.asString(option.get("label")))) { //If 'selectedItems' contains the value, remove it from the array
                            holder.checkBox.setChecked(false); //Deselect the checkbox
                            selectedItems.remove(ChatUtils.asString(option.get("label")));
                            if(preselectedValue != null && preselectedValue.equalsIgnoreCase(ChatUtils.asString(option.get("label")))){
                                preselectedValue = null;
                            }
                        } else { //If 'selectedItems' does not contain the value, add it to the array
                            // With maxSelection 3 and three labels chosen, a fourth pick is
                            // refused with a toast; deselecting is always allowed.
                            if (maxSelection != 0 && selectedItems.size() == maxSelection ){
                                Toast.makeText(holder.itemContainer.getContext(), StringRes.maxSelectionReached, Toast.LENGTH_SHORT).show();
                            }
                            else{
                                holder.checkBox.setChecked(true); //Select the checkbox which is not selected
                                selectedItems.add(ChatUtils.asString(option.get("label")));
                            }
                        }

                    }
                    else { //Single selection

                        // A new pick in single-select mode clears the list first, so it never
                        // holds more than one label from this path.
                        if (!selectedItems.contains(ChatUtils.asString(option.get("label")))) {
                            selectedItems.clear();
                            preselectedValue = null; //The pick replaces the preselection too
                            selectedItems.add(ChatUtils.asString(option.get("label"))); //Add the value to selectedItems array
                            holder.checkBox.setChecked(true); //Make the checkbox true

                        }
                        else {
                            selectedItems.clear(); //Clear the selection
                            holder.checkBox.setChecked(false); //Deselect the checkbox
                            if(preselectedValue != null && preselectedValue.equalsIgnoreCase(ChatUtils.asString(option.get("label")))){
                                preselectedValue = null;
                            }
                        }

                        // Rebinds every row so the checkbox of the option picked before now shows
                        // unchecked.
                        optionAdapter.notifyDataSetChanged(); //Notify RecyclerView adapter to make the checkboxes false except the one which is selected

                    }

                    // Runs after every click, including a refused pick, so the chips always match
                    // selectedItems.
                    listener.onSelectionChanged(selectedItems, listener);

                }
            });

            // A checkbox click toggles the box before this listener runs, so each branch sets the
            // checked state explicitly to match the list.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelect) { //If multi-selection is enabled
                        if (selectedItems.contains(ChatUtils.asString(option.get("label")))) { //If 'selectedItems' contains the value, remove it from the array
                            holder.checkBox.setChecked(false); //Deselect the checkbox
                            selectedItems.remove(ChatUtils.asString(option.get("label")));
                            if(preselectedValue != null && preselectedValue.equalsIgnoreCase(ChatUtils.asString(option.get("label")))){
                                preselectedValue = null;
                            }
                        } else { //If 'selectedItems' does not contain the value, add it to the array
                            if (maxSelection != 0 && selectedItems.size() == maxSelection ){
                                Toast.makeText(holder.itemContainer.getContext(), StringRes.maxSelectionReached, Toast.LENGTH_SHORT).show();
                                // Undoes the tick the click itself already placed when the pick is
                                // refused.
                                holder.checkBox.setChecked(false);
                            }
                            else{
                                holder.checkBox.setChecked(true); //Select the checkbox which is not selected
                                selectedItems.add(ChatUtils.asString(option.get("label")));
                            }
                        }

                    }
                    else { //Single selection
                        if (!selectedItems.contains(ChatUtils.asString(option.get("label")))) {
                            selectedItems.clear();
                            preselectedValue = null; //The pick replaces the preselection too
                            selectedItems.add(ChatUtils.asString(option.get("label"))); //Add the value to selectedItems array
                            holder.checkBox.setChecked(true); //Make the checkbox true
                        }
                        else {
                            selectedItems.clear(); //Clear the selection
                            holder.checkBox.setChecked(false); //Deselect the checkbox
                            if(preselectedValue != null && preselectedValue.equalsIgnoreCase(ChatUtils.asString(option.get("label")))){
                                preselectedValue = null;
                            }
                        }

                        // Rebinds every row so only the newly picked option stays checked.
                        optionAdapter.notifyDataSetChanged(); //Notify RecyclerView adapter to make the checkboxes false except the one which is selected

                    }

                    listener.onSelectionChanged(selectedItems, listener);

                }
            });
        }

        public void updateItems(ArrayList<Hashtable> newOptions) { //Replaces the shown options, used by the search filter
            // Rebinding uses the new list, and rows whose labels are in selectedItems stay
            // checked.
            this.options = newOptions;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount(){
            // A null list shows no rows instead of failing.
            if(options == null){
                return 0;
            }
            else{
                return options.size();
            }
        }
    }

    /**
     * The listener receives itself as the second argument, so the implementation can call itself
     * again, as the preselection branch does.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<String> selectedItems, OnSelectionChangedListener listener);
    }
}
