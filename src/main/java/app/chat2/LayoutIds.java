/*
 * Collects the R.layout ids of the views that the chat holders, form fields, pickers and article
 * and home screens inflate, one int per layout, so callers refer to a role name instead of a file
 * name. No two members here name the same file, but several role names differ from the file they
 * hold, so go by the file when changing a layout.
 */
package app.chat2;

import app.R;

/**
 * Layouts that the holders and screens inflate (res/layout). Each member comes with the layout,
 * as {@code public static final int name = R.layout.file_name;}.
 */
public final class LayoutIds {
    public static final int actionButtonItem = R.layout.chat_action_button_item;
    public static final int actionCard = R.layout.chat_action_card;
    public static final int actionItem = R.layout.chat_action_item;
    public static final int actionMessage = R.layout.chat_action_message;
    public static final int actionsMessage = R.layout.chat_actions_message;
    public static final int agentChip = R.layout.chat_agent_chip;
    public static final int attachmentMessage = R.layout.chat_attachment_message;
    public static final int audioMessage = R.layout.chat_audio_message;
    /**
     * buttonMessage inflates chat_rating_summary, while buttonsMessage below inflates
     * chat_buttons_message, so these two names do not describe one kind of view.
     */
    public static final int buttonMessage = R.layout.chat_rating_summary;
    public static final int buttonsMessage = R.layout.chat_buttons_message;
    public static final int cardActionItem = R.layout.chat_card_action_item;
    public static final int cardArticleItem = R.layout.chat_card_article_item;
    public static final int cardItem = R.layout.chat_card_item;
    /**
     * carouselDark and carouselLight inflate chat_typing_dark and chat_typing_light, with one file
     * per theme instead of one layout for both.
     */
    public static final int carouselDark = R.layout.chat_typing_dark;
    public static final int carouselLight = R.layout.chat_typing_light;
    /**
     * chatActionCard inflates chat_product_card, while actionCard above inflates chat_action_card;
     * the names are close, but the files differ.
     */
    public static final int chatActionCard = R.layout.chat_product_card;
    public static final int chatScreen = R.layout.chat_screen;
    public static final int countryListItem = R.layout.chat_country_item;
    public static final int countryPickerDialog = R.layout.chat_country_picker;
    public static final int dropDownField = R.layout.chat_dropdown_field;
    public static final int dropDownMessage = R.layout.chat_dropdown_message;
    public static final int dropdownDialog = R.layout.chat_dropdown_dialog;
    public static final int dropdownOption = R.layout.chat_dropdown_option;
    /**
     * emailField and emailFieldView are two separate files.
     */
    public static final int emailField = R.layout.chat_email_field;
    public static final int emailFieldView = R.layout.chat_email_field_view;
    public static final int feedbackMessage = R.layout.chat_feedback_message;
    public static final int fileMessage = R.layout.chat_file_message;
    public static final int formMessage = R.layout.chat_form_message;
    /**
     * The fragment_ members and item_timezone keep their file's full name, unlike the chat_ files,
     * whose prefix the member names drop.
     */
    public static final int fragment_calendar_form = R.layout.fragment_calendar_form;
    public static final int fragment_location_form = R.layout.fragment_location_form;
    public static final int fragment_slot_picker = R.layout.fragment_slot_picker;
    public static final int fragment_timezone_picker = R.layout.fragment_timezone_picker;
    /**
     * imageGallery inflates chat_article_card, not an image layout.
     */
    public static final int imageGallery = R.layout.chat_article_card;
    public static final int imageItem = R.layout.chat_image_item;
    public static final int incomingRow = R.layout.chat_row_incoming;
    public static final int infoMessage = R.layout.chat_info_message;
    public static final int item_preview_action = R.layout.chat_preview_action_item;
    public static final int item_timezone = R.layout.item_timezone;
    /**
     * From here to layoutHelpRoot, and threadItem at the end, the files have no chat_ prefix:
     * activity, article, category, home, help and thread layouts.
     */
    public static final int activityArticle = R.layout.activity_article;
    public static final int activityHome = R.layout.activity_home;
    public static final int articleItem = R.layout.article_item;
    public static final int categoryItem = R.layout.category_item;
    public static final int chatItem = R.layout.chat_item;
    public static final int homeTab = R.layout.home_tab;
    public static final int layoutHelpCategory = R.layout.layout_help_category;
    public static final int layoutHelpHome = R.layout.layout_help_home;
    public static final int layoutHelpRoot = R.layout.layout_help_root;
    public static final int linkItem = R.layout.chat_link_item;
    /**
     * linkMessage inflates chat_action_row, and linkItem inflates chat_link_item; only the item
     * uses a link file.
     */
    public static final int linkMessage = R.layout.chat_action_row;
    public static final int linkPreview = R.layout.chat_link_preview;
    public static final int livechat_item_button = R.layout.chat_option_button;
    public static final int mapMessage = R.layout.chat_map_message;
    public static final int nameField = R.layout.chat_name_field;
    public static final int optionsMessage = R.layout.chat_options_message;
    public static final int outgoingRow = R.layout.chat_row_outgoing;
    public static final int passwordField = R.layout.chat_password_field;
    public static final int phoneField = R.layout.chat_phone_field;
    public static final int pickerMessage = R.layout.chat_picker_message;
    public static final int ratingMessage = R.layout.chat_rating_message;
    /**
     * selectableMessage inflates chat_text_message.
     */
    public static final int selectableMessage = R.layout.chat_text_message;
    public static final int selectionChip = R.layout.chat_selection_chip;
    public static final int sliderMessage = R.layout.chat_slider_message;
    public static final int suggestionChip = R.layout.chat_suggestion_chip;
    /**
     * suggestionMessage inflates chat_suggestion_card, and suggestionChip above inflates
     * chat_suggestion_chip.
     */
    public static final int suggestionMessage = R.layout.chat_suggestion_card;
    public static final int threadItem = R.layout.thread_item;
}
