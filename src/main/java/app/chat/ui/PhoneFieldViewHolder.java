/*
 * Shows a bot chat message that asks for a phone number. The number goes in an edit field beside a
 * country dial-code chip that opens a searchable picker dialog. The typed number and the dial code
 * live in the adapter's tags under "value" and "ccode". Bind restores them from there, or else
 * clears the field and picks a dial code from the network country or device locale. Bind checks
 * the field against a phone regex. Submit joins the trimmed code and number, validates the result,
 * sends it as a "tel" payload and clears the tags. CountryAdapter and CountrySelectListener exist
 * only to fill that dialog and report the chosen country back to the row.
 */
package app.chat.ui;

import androidx.core.view.ViewCompat;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.SortableItem;
import app.chat.list.MessageCursorAdapter;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.CountryCodes;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import listeners.ActionListener;
import listeners.MessageActionListener;

public class PhoneFieldViewHolder extends MessageViewHolder implements TextWatcher {
 
    public ImageView iconView;
    public TextView labelView;
    public LinearLayout countryContainer;
    public TextView countryCodeView;
    public ImageView dropdownIcon;
    public EditText inputField;
    public LinearLayout inputContainer;
    public RelativeLayout submitContainer;
    public TextView errorView;
    public ActionListener actions;
    public MessageActionListener itemHandler;
    /**
     * Adapter whose tags hold the draft number under "value" and the dial code under "ccode"; both
     * are set to null after a successful send.
     */
    public MessageCursorAdapter valueStore;
    public LinearLayout rootLayout;

    public PhoneFieldViewHolder(View itemView, boolean outgoing, ActionListener actions, MessageCursorAdapter valueStore, MessageActionListener itemHandler) {
        super(itemView, outgoing);
        this.actions = actions;
        this.valueStore = valueStore;
        this.itemHandler = itemHandler;
        rootLayout = itemView.findViewById(IdRes.phoneFieldLayout);
        // The starting width is the full chip width; bind replaces these params on every call.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
        iconView = itemView.findViewById(IdRes.messageIcon);
        labelView = itemView.findViewById(IdRes.messageBody);
        onBubble(labelView);
        labelView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(labelView);
        countryContainer = itemView.findViewById(IdRes.countryCodeLayout);
        countryCodeView = itemView.findViewById(IdRes.countryCodeText);
        countryCodeView.setTypeface(AppPrefs.getRegularTypeface());
        dropdownIcon = itemView.findViewById(IdRes.countryCodeArrow);
        inputField = itemView.findViewById(IdRes.phoneInput);
        inputField.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.inputBackgroundColor), AppPrefs.dpToPx(4f), 0, 0));
        inputField.setTypeface(AppPrefs.getRegularTypeface());
        inputContainer = itemView.findViewById(IdRes.phoneInputLayout);
        submitContainer = itemView.findViewById(IdRes.submitLayout);
        errorView = itemView.findViewById(IdRes.errorText);
        errorView.setTypeface(AppPrefs.getRegularTypeface());

    }

    @Override
    public void bind(Chat chat, ChatMessage2 message, boolean showInput) {
        super.bind(chat, message, showInput);
        MessageCursorAdapter.bindLinkText(labelView, message.getText(), outgoing);
        labelView.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28));
        dropdownIcon.setColorFilter(ThemeUtils.getThemeColor(dropdownIcon.getContext(), ResourceIds.dropdownIconColor));
        // isShort becomes true only when the input row is hidden and no image is shown.
        boolean isShort = false;
        boolean noImage;
        final BotMessage meta = message.getMsgMeta();

        // The image appears only when the metadata, its display card and the image all exist.
        if (meta != null && meta.getDisplayCard() != null && meta.getDisplayCard().getImage() != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, meta.getDisplayCard().getImage(), 12f);
            noImage = false;
        } else {
            iconView.setVisibility(View.GONE);
            noImage = true;
        }


        // Replacing the listener on each bind keeps a recycled row from reporting an earlier
        // message.
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemHandler.onImageClick(message);
            }
        });


        if (showInput && meta != null && meta.getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(meta.getInputCard().getPlaceholder());
            String ccode = null;
            String phone = null;
            // The number and the dial code are read together, so a restored draft brings back the
            // code that was chosen with it.
            Hashtable<String, String> tags = valueStore.getTags();
            if (tags != null) {
                phone = tags.get("value");
                ccode = tags.get("ccode");
            }
            // Captured by the picker click listener below, which builds its adapter from this same
            // list.
            final ArrayList<SortableItem> countries = CountryCodes.getCountries();


            // A non-empty saved number restores both the field and the saved dial code; otherwise
            // the code is derived afresh.
            if (phone != null && phone.length() > 0) {
                inputField.setText(phone);
                inputField.setSelection(inputField.getText().toString().length());
                countryCodeView.setText(ccode);
            } else {
                inputField.setText(null);
                // The network country from TelephonyManager is tried first, then the device
                // locale's country if that is null or empty; on any exception the error is logged
                // and locale may stay null when passed to getDialCode.
                String locale = null;
                try {
                    TelephonyManager tm = (TelephonyManager) inputField.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        locale = tm.getNetworkCountryIso();
                    }
                    if (locale == null || locale.length() == 0) {
                        locale = inputField.getContext().getResources().getConfiguration().locale.getCountry();
                    }
                    ChatUtils.log("Current locale: " + locale);
                } catch (Exception e) {
                    ChatUtils.logException(e);
                }
                countryCodeView.setText(CountryCodes.getDialCode(locale));
            }

            inputField.post(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocus();
                    ChatUtils.showKeyboard(inputField.getContext());
                }
            });

            // Trimmed text is checked so surrounding spaces never cause an error on their own.
            String s = inputField.getText().toString().trim();


            // Optional country prefix followed by a local number, or 8 to 11 plain digits
            String ptrn = "((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))";
            // An empty field shows no error. For example, "555-123-4567" matches the grouped
            // branch, "12345678" matches the 8 to 11 digit branch, and "12345" fails.
            showError((s.length() > 0 && !Pattern.compile(ptrn).matcher(s).matches()), meta);


            GradientDrawable drawable = new GradientDrawable();
            float radius = AppPrefs.dpToPx(3f);
            // Only the right-hand corners of the submit button are rounded, by 3dp.
            drawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            drawable.setColor(ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.sendButtonColor));
            ViewCompat.setBackground(submitContainer, drawable);

            // This replaces the background set in the constructor on every bind: a flat fill with
            // only the right corners rounded, by 4dp.
            drawable = new GradientDrawable();
            radius = AppPrefs.dpToPx(4f);
            drawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            drawable.setColor(ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.inputBackgroundColor));
            ViewCompat.setBackground(inputField, drawable);


            drawable = new GradientDrawable();
            radius = AppPrefs.dpToPx(4f);
            // The country chip gets the mirror shape, with only the top-left and bottom-left
            // corners rounded.
            drawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
            drawable.setColor(ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.inputBackgroundColor));
            ViewCompat.setBackground(countryContainer, drawable);


            submitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ccode = null;
                    String phone = null;
                    // Submit trusts the tags, not the visible views, for both the number and the
                    // code.
                    Hashtable<String, String> tags = valueStore.getTags();
                    if (tags != null) {
                        phone = tags.get("value");
                        ccode = tags.get("ccode");

                    }

                    String ptrn = "((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))";
                    // The check runs on the trimmed code joined to the trimmed number. For
                    // example, "+1" and "5551234567" give "+15551234567": "+1" matches the
                    // optional prefix and the rest matches 3-3-4 digits.
                    if (phone == null || phone.trim().length() == 0 || !Pattern.compile(ptrn).matcher(ccode.trim() + phone.trim()).matches()) {
                        showError(true, meta);
                        return;
                    }

                    // That same joined string is both the message text and the "tel" payload
                    // value.
                    Hashtable<String, String> payload = new Hashtable<>();
                    payload.put("type", "tel");
                    payload.put("value", ccode.trim() + phone.trim());
                    actions.sendMessage(ccode.trim() + phone.trim(), payload);
                    // Clearing the tags keeps the next bind from restoring a number that was
                    // already sent.
                    valueStore.setTags(null);
                }
            });


            countryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The view's context is cast to AppCompatActivity for both the builder and the
                    // inflater, so this row must be shown inside such an activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) v.getContext());
                    View view = ((AppCompatActivity) v.getContext()).getLayoutInflater().inflate(LayoutIds.countryPickerDialog, null);
                    builder.setView(view);


                    EditText searchView = view.findViewById(IdRes.countrySearchInput);
                    searchView.setTypeface(AppPrefs.getRegularTypeface());

                    RecyclerView rv = view.findViewById(IdRes.countryList);

                    // The dialog is created before the adapter so the selection callback can
                    // dismiss it.
                    final AlertDialog dialog = builder.create();

                    CountryAdapter adapter = new CountryAdapter(countries, new CountrySelectListener() {
                        @Override
                        public void onCountrySelected(SortableItem c) {
                            // A key holding several codes ("+1-809, 1-829, 1-849") gives its first.
                            String code = c.getKey().split(",")[0];
                            // The chosen code goes into the visible chip and is merged into the
                            // existing tags, keeping any number already typed under "value".
                            countryCodeView.setText(code);
                            Hashtable<String, String> tags = valueStore.getTags();
                            if (tags == null) {
                                tags = new Hashtable<>();
                            }
                            tags.put("ccode", code);
                            valueStore.setTags(tags);
                            dialog.dismiss();
                        }
                    });

                    rv.setAdapter(adapter);
                    rv.setHasFixedSize(true);


                    rv.setLayoutManager(new LinearLayoutManager(v.getContext()));


                    searchView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A non-blank query shows the search results; clearing the query
                            // brings back the full country list.
                            if (s.toString().trim().length() > 0) {
                                adapter.setCountries(CountryCodes.searchCountries(s.toString().trim()));
                            } else {
                                adapter.setCountries(CountryCodes.getCountries());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });


                    dialog.show();


                    // toggleSoftInput flips the keyboard's state after the dialog opens, showing
                    // it when it is hidden so the search box can be typed into.
                    final InputMethodManager imm = (InputMethodManager) countryCodeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                }
            });


        } else {
            inputContainer.setVisibility(View.GONE);
            // With the input row hidden, the row shrinks only when there is also no image.
            isShort = noImage;
        }

        // Wrap the content only when neither the input row nor an image is shown
        RelativeLayout.LayoutParams layoutParams = null;
        if (isShort) {
            layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams =
                    new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootLayout.setLayoutParams(layoutParams);

    }

    /**
     * While attached, setText in bind fires onTextChanged, which rewrites both tags from the field
     * and the chip as they stand at that moment.
     */
    public void unbindTextWatcher() {
        inputField.removeTextChangedListener(this);
    }

    public void bindTextWatcher() {
        inputField.addTextChangedListener(this);
    }

    /**
     * Shows the card's first server-supplied error message when present, else the generic
     * invalid-number text. msg must have an input card when isError is true.
     */
    public final void showError(boolean isError, BotMessage msg) {

        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            java.util.ArrayList<String> errors = msg.getInputCard().getError();
            if (errors != null && errors.size() > 0) {
                errorView.setText(String.valueOf(errors.get(0)));
            } else {
                errorView.setText(StringRes.invalidPhoneNumber);
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Unlike a plain replacement, this merges into any existing tags and snapshots the chip
        // text as "ccode" on every keystroke, so the number and code are always saved as a pair.
        Hashtable<String, String> tags = valueStore.getTags();
        if (tags == null) {
            tags = new Hashtable<>();
        }
        tags.put("value", s.toString());
        tags.put("ccode", countryCodeView.getText().toString());
        valueStore.setTags(tags);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error until the next bind check or submit shows it again.
        errorView.setVisibility(View.GONE);
    }

    /**
     * Callback from a picker row back to the dialog that owns it.
     */
    public interface CountrySelectListener {

        void onCountrySelected(SortableItem obj);
    }

    /**
     * Lists countries in the picker dialog; a row tap hands its SortableItem to the listener.
     */
    public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryId> {

        public ArrayList<SortableItem> countries;
        public CountrySelectListener listener;

        public class CountryId extends RecyclerView.ViewHolder {

            public TextView nameView;
            public LinearLayout rowContainer;

            public CountryId(View view) {
                super(view);
                rowContainer = view.findViewById(IdRes.countryRowLayout);
                nameView = view.findViewById(IdRes.countryRowText);
                nameView.setTypeface(AppPrefs.getRegularTypeface());
                nameView.setTextColor(ThemeUtils.getThemeColor(nameView.getContext(), ResourceIds.countryTextColor));
            }

        }

        public CountryAdapter(ArrayList<SortableItem> countries, CountrySelectListener listener) {
            this.countries = countries;
            this.listener = listener;
        }

        /**
         * Swaps in a new list reference and redraws every row; the list is not copied.
         */
        public void setCountries(ArrayList<SortableItem> arr) {
            this.countries = arr;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(CountryId holder, int position) {
            final SortableItem country = countries.get(position);
            // Rows read like label followed by key in parentheses; a key holding several codes is
            // shown whole, even though selection keeps only the first.
            holder.nameView.setText(country.getLabel() + "(" + country.getKey() + ")");
            // The click listener is set on each bind, so a recycled row reports the country it
            // currently shows.
            holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCountrySelected(country);
                }
            });
        }

        @Override
        public CountryId onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.countryListItem, parent, false);
            return new CountryId(view);
        }


        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the dialog shows an empty list instead of
            // failing.
            return countries == null ? 0 : countries.size();
        }
    }
}
