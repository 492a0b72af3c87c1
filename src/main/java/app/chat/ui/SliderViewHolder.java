/*
 * Renders a slider message as a card with a title, an optional image, a RangeSeekBar over the
 * input card's options and a submit button. The constructor styles the views and sets the fixed
 * submit label. bind configures the bar for a single value when mode is 20 and for a range
 * otherwise, and labels its ends with the first and last options. A change listener keeps the
 * value text in step with the bar. Submit sends the chosen value or range as a chat message
 * through the ActionListener, with a type tag in the data that tells the two modes apart.
 */
package app.chat.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.ui.customviews.slider.RangeSeekBar;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import androidx.core.view.ViewCompat;
import images.ImageLoader;
import app.json.JsonParser;
import listeners.ActionListener;
import listeners.MessageActionListener;

public class SliderViewHolder extends MessageViewHolder {

    private ActionListener listener;
    private int mode;

    private MessageActionListener eventListener;

    private LinearLayout container;

    private ImageView icon;
    private TextView labelText;

    private LinearLayout sliderLayout;
    private LinearLayout submitButton;
    private TextView submitLabel;

    private RangeSeekBar seekBar;
    private RelativeLayout rangeBackground;
    private TextView valueText;
    private TextView minText;
    private TextView maxText;

    public SliderViewHolder(View itemView, boolean outgoing, ActionListener listener, int mode,
                            MessageActionListener callback) {
        super(itemView, outgoing);

        setCallback(listener);
        this.listener = listener;
        this.mode = mode;
        this.eventListener = callback;

        container = itemView.findViewById(IdRes.sliderContainer);
        RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        // Clears any click listener on the card container.
        container.setOnClickListener(null);
        icon = itemView.findViewById(IdRes.cardImage);
        labelText = itemView.findViewById(IdRes.cardTitle);
        onBubble(labelText);
        labelText.setTypeface(AppPrefs.getBoldTypeface());
        enableLinks(labelText);

        sliderLayout = itemView.findViewById(IdRes.sliderLayout);
        submitButton = itemView.findViewById(IdRes.inputButton);
        submitLabel = itemView.findViewById(IdRes.inputButtonText);
        submitButton.getBackground().setColorFilter(ThemeUtils.getThemeColor(submitButton.getContext(), ResourceIds.inputButtonColor), PorterDuff.Mode.SRC_ATOP);
        submitLabel.setTypeface(AppPrefs.getRegularTypeface());
        submitLabel.setText(StringRes.sliderSubmitLabel);
        submitLabel.setTextColor(ThemeUtils.getPrimaryThemeColor(submitLabel.getContext()));

        seekBar = itemView.findViewById(IdRes.rangeSeekBar);
        rangeBackground = itemView.findViewById(IdRes.sliderValueLayout);
        ViewCompat.setBackground(rangeBackground, createBackground());
        valueText = itemView.findViewById(IdRes.sliderValueText);
        valueText.setTypeface(AppPrefs.getBoldTypeface());
        minText = itemView.findViewById(IdRes.sliderMinText);
        minText.setTypeface(AppPrefs.getBoldTypeface());
        maxText = itemView.findViewById(IdRes.sliderMaxText);
        maxText.setTypeface(AppPrefs.getBoldTypeface());
    }

    /**
     * Shows the current choice. In mode 20 that is the first value, so the list must not be empty;
     * otherwise all values are joined by " - ", so [10, 20] gives "10 - 20".
     */
    private void setValueText (ArrayList<String> values) {
        String s = null;
        // mode 20 is the single-value slider, anything else a range
        if (mode == 20) {
            s = values.get(0);
        } else {
            s = TextUtils.join(" - ", values);
        }
        valueText.setText(s);
    }

    /**
     * Builds the value badge background with a 4 dp corner radius, filled with the theme's slider
     * value colour. It reads itemView, so it can run only after the super constructor.
     */
    private GradientDrawable createBackground () {
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(AppPrefs.dpToPx(4f));
        shape.setColor(ThemeUtils.getThemeColor(itemView.getContext(), ResourceIds.sliderValueBackgroundColor));

        return shape;
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean showControls) {
        super.bind(chat, message, showControls);

        MessageCursorAdapter.bindLinkText(labelText, message.getText(), outgoing);
        // Keeps the label 28 dp narrower than the card's maximum width.
        labelText.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28f));
        boolean shrinkWrap = false;

        final BotMessage msgMeta = message.getMsgMeta();
        if (msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.load(icon, msgMeta.getDisplayCard().getImage(), 12f);
        } else {
            icon.setVisibility(View.GONE);
            shrinkWrap = true;
        }

        // Image taps call eventListener directly, so it must be non-null whenever the image can be
        // tapped.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onImageClick(message);
            }
        });

        // Controls are shown only for a message with an input card.
        if (showControls && msgMeta != null && msgMeta.getInputCard() != null) {
            sliderLayout.setVisibility(View.VISIBLE);

            int accentColor = ThemeUtils.getThemeColor(itemView.getContext(), ResourceIds.sliderAccentColor);
            // Derives translucent variants of the accent colour for the progress colours and the
            // dots, plus a translucent white for the light dots, through withAlpha at the given
            // levels.
            int bgCol = ThemeUtils.withAlpha(accentColor, 14);
            int dotCol = ThemeUtils.withAlpha(accentColor, 54);
            int dotLight = ThemeUtils.withAlpha(Color.WHITE, 54);

            ArrayList<String> options = msgMeta.getInputCard().getOptions();
            if (mode == 20) {
                seekBar.setSeekBarMode(1);
                seekBar.setTickMarkTextArray(options.toArray(new String[options.size()]));
            } else {
                seekBar.setSeekBarMode(2);
                seekBar.setTickMarkTextArray(options.toArray(new String[options.size()]));
                seekBar.setRangeInterval(1f);
            }

            seekBar.setIndicatorShowMode(1);
            seekBar.setIndicatorBackgroundColor(accentColor);
            seekBar.setProgressColor(bgCol, accentColor);
            seekBar.setDotColor(dotCol);
            seekBar.setDotColorLight(dotLight);

            seekBar.setProgressHeight(AppPrefs.dpToPx(4f));
            seekBar.setThumbDrawable(ChatUtils.getTintedDrawable(seekBar.getContext(), DrawableIds.sliderThumb, accentColor));

            // Each bind sets a new submit listener, which reads the bar at tap time, so the value
            // sent is whatever is selected when the button is tapped.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent when the bar reports no values or no ActionListener was
                    // given.
                    ArrayList<String> values = seekBar.getValues();
                    if (values.size() > 0 && listener != null) {
                        Hashtable optionsData = new Hashtable();
                        String label = null;
                        // The single slider sends its value as both the label and the data value.
                        // The range sends the joined text as the label and the values as JSON in
                        // the data; for example, [10, 20] gives the label "10 - 20" with type
                        // range-slider.
                        if (mode == 20) {
                            optionsData.put("type", "slider");
                            label = values.get(0);
                            optionsData.put("value", label);
                        } else {
                            optionsData.put("type", "range-slider");
                            label = TextUtils.join(" - ", values);
                            optionsData.put("value", JsonParser.toJson(values));
                        }
                        listener.sendMessage(label, optionsData);
                    }
                }
            });

            // The options list must not be empty, because get(0) on an empty list throws; with one
            // option, both ends show that option.
            minText.setText(options.get(0));
            maxText.setText(options.get(options.size() - 1));

            // Seeds the value text from the bar's current values before the listener updates it on
            // each change.
            setValueText(seekBar.getValues());
            seekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener () {
                @Override
                public void onRangeChanged(ArrayList<String> values) {
                    setValueText(values);
                }
            });
        } else {
            sliderLayout.setVisibility(View.GONE);
        }

        // The card shrinks to its content only when it has neither an image nor controls;
        // otherwise it keeps the maximum chip width.
        RelativeLayout.LayoutParams params = shrinkWrap && !showControls ? new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
    }
}
