/*
 * Renders a bot message that may carry a display card (an image or a video thumbnail) and, on the
 * latest message, a row of tappable option chips. bind resets the selection state, shows the card,
 * rebuilds the chips through createOptionView and sizes the root. Each chip's listener then
 * changes the shared selection lists and enables or dims the submit button, and onClick sends the
 * collected picks through clickListener. View type 9 sends one option per tap. View type 13 shows
 * the submit button, whose listener is this holder, attached only while something is selected.
 */
package app.chat.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.zoho.livechat.android.ui.customviews.FlowLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import listeners.ActionListener;
import listeners.MessageActionListener;
import app.chat.list.MessageCursorAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import app.json.JsonParser;

public class OptionsViewHolder extends MessageViewHolder implements View.OnClickListener{

    public LinearLayout optionsRoot;
    public ImageView thumbnailView;
    public TextView titleView;
    public FlowLayout optionsFlow;

    public final RelativeLayout videoContainer;
    public final RelativeLayout videoClickArea;
    public ImageView playIcon;

    public LinearLayout submitContainer;
    public TextView submitText;

    /**
     * selectedValues holds plain-text picks and selectedOptions holds picks that carry an id. Both,
     * and which of them submit sends, are reset on each bind, so selections never carry over to
     * another message.
     */
    public ArrayList<String> selectedValues = new ArrayList<>();
    public ArrayList<Hashtable<String, String>> selectedOptions = new ArrayList<>();
    /**
     * True once any option in the current bind is a Hashtable. In that case onClick sends
     * selectedOptions and ignores selectedValues.
     */
    public boolean hasStructuredOptions = false;
    /**
     * Receives every message sent from this holder. When it is null, neither chip taps nor submit
     * send anything.
     */
    public ActionListener clickListener;
    /**
     * Values 9 and 13 select the chip behaviour. Any other value gives chips that toggle but no
     * visible submit button.
     */
    public int viewType;
    public MessageActionListener clickHandler;

    public OptionsViewHolder(View view, boolean outgoing, ActionListener clickListener,int viewType, MessageActionListener clickHandler) {
        super(view, outgoing);
        // The base holder gets the same listener that this class keeps for sending picks.
        super.setCallback(clickListener);
        this.clickListener = clickListener;
        this.viewType = viewType;
        this.clickHandler = clickHandler;
        optionsRoot = (LinearLayout) view.findViewById(IdRes.optionsRoot);
        optionsRoot.setOnClickListener(null);
        thumbnailView = (ImageView) view.findViewById(IdRes.thumbnail);
        titleView = (TextView) view.findViewById(IdRes.titleText);
        onBubble(titleView);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleView);
        optionsFlow = (FlowLayout) view.findViewById(IdRes.optionsFlow);

        videoContainer = (RelativeLayout) view.findViewById(IdRes.videoContainer);
        videoClickArea = (RelativeLayout) view.findViewById(IdRes.videoClickArea);
        playIcon = (ImageView) view.findViewById(IdRes.playIcon);
        submitContainer = (LinearLayout) view.findViewById(IdRes.submitContainer);
        // Tints the submit background with the theme's submit color, painted over the drawable's
        // shape.
        submitContainer.getBackground().setColorFilter(ThemeUtils.getThemeColor(submitContainer.getContext(),ResourceIds.submitBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        submitText = (TextView) view.findViewById(IdRes.submitText);
        submitText.setTypeface(AppPrefs.getRegularTypeface());
    }

    @Override
    public void bind(Chat chat, ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);
        // The clears run before any chip is built because the holder is reused across messages,
        // and every chip listener works on these same lists.
        selectedValues.clear();
        selectedOptions.clear();
        hasStructuredOptions = false;
        MessageCursorAdapter.bindLinkText(titleView, message.getText(), this.outgoing);
        titleView.setMaxWidth(getMaxChipWidth()-AppPrefs.dpToPx(28));
        BotMessage msgMeta = message.getMsgMeta();

        boolean noImage = true;
        // Hidden first so that a reused holder that last showed a video does not keep the play
        // area for a non-video card.
        videoContainer.setVisibility(View.GONE);
        // A card is shown when it has an image URL or a thumbnail URL. For a video card the
        // thumbnail URL replaces the image URL.
        if (msgMeta != null && msgMeta.getDisplayCard() != null && (msgMeta.getDisplayCard().getImage() != null || msgMeta.getDisplayCard().getLinkInfo().containsKey("thumbnail_url"))) {
            String imageUrl = msgMeta.getDisplayCard().getImage();
            if("video".equalsIgnoreCase(msgMeta.getDisplayCard().getType())){
                imageUrl = ChatUtils.asString(msgMeta.getDisplayCard().getLinkInfo().get("thumbnail_url"));
                videoContainer.setVisibility(View.VISIBLE);
                playIcon.setImageResource(DrawableIds.playIcon);
                playIcon.setPadding(0,0,0,0);
                // The lambda captures this bind's msgMeta, so the play area opens the link of the
                // message currently shown.
                videoClickArea.setOnClickListener(view -> openVideoLink(msgMeta,view));
            }
            thumbnailView.setVisibility(View.VISIBLE);
            ImageLoader.load(thumbnailView, imageUrl,12);
            noImage = false;
        } else {
            thumbnailView.setVisibility(View.GONE);
        }

        // Attached on every bind, even when the thumbnail is hidden, so a tap reports the message
        // currently bound.
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHandler.onImageClick(message);
            }
        });

        // Both start hidden and only the branch below shows them, so a holder reused for an older
        // message shows no chips and no submit button.
        optionsFlow.setVisibility(View.GONE);
        submitContainer.setVisibility(View.GONE);

        boolean hasOptions = false;
        // Options only appear on the latest message when it carries an input card.
        if(msgMeta != null && isLatest && msgMeta.getInputCard() != null) {
            // Old chips are removed only here. When the message is not the latest, the flow keeps
            // its children but stays hidden.
            optionsFlow.removeAllViews();
            ArrayList options = msgMeta.getInputCard().getOptions();
            if (options != null && options.size() > 0) {
                optionsFlow.setVisibility(View.VISIBLE);
                hasOptions = true;
                // view type 13 collects several options and sends them with the submit button
                if(viewType == 13) {
                    submitContainer.setVisibility(View.VISIBLE);
                    // Right after the clears above, selectedValues is empty, so at bind time this
                    // always dims the submit text and detaches its listener until a chip is
                    // picked.
                    if(selectedValues.isEmpty()){
                        submitText.setAlpha(0.38f);
                        submitContainer.setOnClickListener(null);
                    }else{
                        submitText.setAlpha(1f);
                        submitContainer.setOnClickListener(OptionsViewHolder.this);
                    }
                }
                // Each option is read either as a Hashtable with text and id keys or as a String.
                for (int index = 0; index < options.size(); index++) {
                    View optionView = null;
                    if(options.get(index) instanceof Hashtable){
                        // The flag is reset on each bind, so a recycled holder submits the
                        // selection of the message it now shows.
                        hasStructuredOptions = true;
                        Hashtable<String, String> optionData = (Hashtable<String, String>)options.get(index);
                        optionView = createOptionView(optionData.get("text"),optionData.get("id"),msgMeta.getInputCard().getMaxSelection());
                    }else{
                        optionView = createOptionView((String) options.get(index),null,msgMeta.getInputCard().getMaxSelection());
                    }
                    optionsFlow.addView(optionView);
                }
            }
        }
        RelativeLayout.LayoutParams params;
        // Wrap-content is used only when there is neither a card nor chips. Either one widens the
        // root to getMaxChipWidth(), so a text-only reply stays narrow while a message with two
        // chips takes the full chip width.
        if(noImage && !hasOptions){
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            params = new RelativeLayout.LayoutParams(getMaxChipWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        optionsRoot.setLayoutParams(params);
    }

    /**
     * Builds one chip nested as RelativeLayout, CardView and LinearLayout. maxSelections caps the
     * number of picks, and 0 means no cap. The value passed in is the input card's max selection.
     */
    public final View createOptionView(String text,String id,int maxSelections) {
        RelativeLayout relativeLayout = new RelativeLayout(optionsFlow.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(params);

        CardView cardView = new CardView(optionsFlow.getContext());
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(cardParams);
        // A 16dp radius rounds the chip, and the transparent card lets the inner layout's color
        // show through.
        cardView.setRadius(AppPrefs.dpToPx(16));
        cardView.setCardElevation(0);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);

        LinearLayout optionLayout = new LinearLayout(optionsFlow.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        optionLayout.setLayoutParams(layoutParams);
        ChatUtils.applyRippleBackground(optionLayout);
        optionLayout.setMinimumWidth(AppPrefs.dpToPx(42));
        optionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Type 9 chips use the single-select colors. All other chips start in the unselected
        // colors that the toggles below restore.
        optionLayout.setBackgroundColor(ThemeUtils.getThemeColor(optionLayout.getContext(), viewType == 9? ResourceIds.singleSelectOptionBackground:ResourceIds.optionBackground));
        optionLayout.setClickable(true);

        TextView chipText = new TextView(optionsFlow.getContext());
        chipText.setTypeface(AppPrefs.getRegularTypeface());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(AppPrefs.dpToPx(12),AppPrefs.dpToPx(8),AppPrefs.dpToPx(12),AppPrefs.dpToPx(8));
        chipText.setLayoutParams(textParams);
        chipText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        chipText.setTextColor(ThemeUtils.getThemeColor(chipText.getContext(),viewType == 9?ResourceIds.singleSelectOptionText:ResourceIds.optionText));
        chipText.setText(text);
        chipText.setTypeface(AppPrefs.getRegularTypeface());
        // Each listener captures this chip's text, id and maxSelections, along with its own layout
        // and text view, which the toggle recolors.
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // view type 9 sends the tapped option at once
                if(viewType == 9) {
                    if(clickListener != null){
                        Hashtable<String,String> options = new Hashtable<>();
                        options.put("type","select");
                        options.put("value",text);
                        if(id != null){
                            options.put("id",id);
                        }
                        clickListener.sendMessage(text,options);
                    }
                }else if(id != null){
                    // Items with an id toggle by their id, so each option has its own selection
                    // slot.
                    boolean isRemoved = false;
                    // Selection is looked up by id, so two chips that share an id share one entry,
                    // and tapping either of them removes it.
                    for(int index=0; index<selectedOptions.size(); index++){
                        Hashtable<String, String> struOptions = selectedOptions.get(index);
                        if(struOptions != null && id.equals(struOptions.get("id"))){
                            selectedOptions.remove(index);
                            isRemoved = true;
                            optionLayout.setBackgroundColor(ThemeUtils.getThemeColor(optionLayout.getContext(),ResourceIds.optionBackground));
                            chipText.setTextColor(ThemeUtils.getThemeColor(chipText.getContext(),ResourceIds.optionText));
                            break;
                        }
                    }
                    if(!isRemoved) {
                        // With maxSelections 2 and two ids already picked, a third new pick shows
                        // the limit toast and changes nothing. Tapping a chip that is already
                        // picked still deselects it, because the removal search runs first.
                        if(maxSelections != 0 && selectedOptions.size() == maxSelections){
                            Toast.makeText(cardView.getContext(),StringRes.selectionLimitReached,Toast.LENGTH_SHORT).show();
                        }else {
                            Hashtable<String,String> struOptions = new Hashtable<>();
                            struOptions.put("id",id);
                            struOptions.put("text",text);
                            selectedOptions.add(struOptions);
                            optionLayout.setBackgroundColor(ThemeUtils.getThemeColor(optionLayout.getContext(),ResourceIds.selectedOptionBackground));
                            chipText.setTextColor(ThemeUtils.getThemeColor(chipText.getContext(),ResourceIds.selectedOptionText));
                        }
                    }
                    // In this branch the submit state follows selectedOptions, while in the
                    // plain-text branch it follows selectedValues.
                    if(selectedOptions.isEmpty()){
                        submitText.setAlpha(0.38f);
                        submitContainer.setOnClickListener(null);
                    }else {
                        submitText.setAlpha(1f);
                        submitContainer.setOnClickListener(OptionsViewHolder.this);
                    }
                }else {
                    // Plain picks toggle by text, so chips with equal text share one entry.
                    // remove(Object) drops the first string equal to the text.
                    if(selectedValues.contains(text)){
                        selectedValues.remove(text);
                        optionLayout.setBackgroundColor(ThemeUtils.getThemeColor(optionLayout.getContext(),ResourceIds.optionBackground));
                        chipText.setTextColor(ThemeUtils.getThemeColor(chipText.getContext(),ResourceIds.optionText));
                    }else{
                        // Same cap as for id options: with maxSelections 1 and one pick held, a
                        // new pick only shows the toast.
                        if(maxSelections != 0 && selectedValues.size() == maxSelections){
                            Toast.makeText(cardView.getContext(),StringRes.selectionLimitReached,Toast.LENGTH_SHORT).show();
                        }else {
                            selectedValues.add(text);
                            optionLayout.setBackgroundColor(ThemeUtils.getThemeColor(optionLayout.getContext(),ResourceIds.selectedOptionBackground));
                            chipText.setTextColor(ThemeUtils.getThemeColor(chipText.getContext(),ResourceIds.selectedOptionText));
                        }
                    }
                    if(selectedValues.isEmpty()){
                        submitText.setAlpha(0.38f);
                        submitContainer.setOnClickListener(null);
                    }else {
                        submitText.setAlpha(1f);
                        submitContainer.setOnClickListener(OptionsViewHolder.this);
                    }
                }

            }
        });
        // Nests the text inside the layout, the card and then the returned outer RelativeLayout,
        // which bind adds to optionsFlow.
        optionLayout.addView(chipText);
        cardView.addView(optionLayout);
        relativeLayout.addView(cardView);
        return relativeLayout;
    }

    @Override
    public void onClick(View view) {
        // Only the submit container is handled, since this holder is set as the click listener of
        // no other view.
        if(view.getId() == submitContainer.getId()) {
            if(hasStructuredOptions){
                if(!selectedOptions.isEmpty() && clickListener != null){
                    Hashtable<String,String> options = new Hashtable<>();
                    options.put("type","multiple-select");
                    // The value is the JSON of the picked id/text tables in the order they were
                    // picked, while the visible message joins their texts; picks A then B send the
                    // text "A, B".
                    options.put("value", JsonParser.toJson(selectedOptions));
                    ArrayList<String> selectedTexts = new ArrayList<String>();
                    for(int index=0; index<selectedOptions.size(); index++){
                        selectedTexts.add(selectedOptions.get(index).get("text"));
                    }
                    clickListener.sendMessage(TextUtils.join(", ",selectedTexts),options);
                }
            }else {
                if (!selectedValues.isEmpty() && clickListener != null) {
                    Hashtable<String, String> options = new Hashtable<>();
                    options.put("type", "multiple-select");
                    // Plain picks are sent as the JSON of the picked strings, with the same
                    // comma-joined text shown, in the order they were picked.
                    options.put("value", JsonParser.toJson(selectedValues));
                    clickListener.sendMessage(TextUtils.join(", ", selectedValues), options);
                }
            }
        }
    }

    /**
     * Opens the card's url only when clickHandler is set and the link info has a url. The handler
     * itself is not called here.
     */
    private void openVideoLink(BotMessage msgMeta,View view){
        if(clickHandler != null && msgMeta.getDisplayCard().getLinkInfo().get("url") != null){
            String url = ChatUtils.asString(msgMeta.getDisplayCard().getLinkInfo().get("url"));
            ChatUtils.openUrl(url);
        }
    }
}
