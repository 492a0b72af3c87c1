/*
 * Gives the chat holders one int field per drawable role, each holding an R.drawable id. Several
 * roles point at the same file, so replacing that file changes every role that shares it.
 */
package app.chat2;

import app.R;

/** Drawables the holders show; placeholder art in res/drawable-xhdpi. Names that play one role share a file. */
public final class DrawableIds {
    /**
     * articleIcon has no theme suffix and uses the light file, the same as articleIconLight;
     * ic_back below follows the same rule with ic_back_light.
     */
    public static final int articleIcon = R.drawable.ic_article_light;
    public static final int articleIconDark = R.drawable.ic_article_dark;
    public static final int articleIconLight = R.drawable.ic_article_light;
    public static final int audioIcon = R.drawable.ic_audio;
    public static final int avatarDark = R.drawable.avatar_dark;
    public static final int avatarLight = R.drawable.avatar_light;
    /**
     * The placeholder avatars reuse avatar_dark and avatar_light, so replacing either file changes
     * both the avatar and the placeholder of that theme.
     */
    public static final int avatarPlaceholderDark = R.drawable.avatar_dark;
    public static final int avatarPlaceholderLight = R.drawable.avatar_light;
    public static final int bg_round_corner_8dp = R.drawable.bg_round_corner_8dp;
    public static final int botAvatar = R.drawable.avatar_bot;
    public static final int cancelIcon = R.drawable.ic_cancel;
    public static final int cardBackground = R.drawable.card_background;
    public static final int defaultLinkIcon = R.drawable.ic_link;
    public static final int defaultOperatorImage = R.drawable.avatar_operator;
    public static final int dislikeIcon = R.drawable.ic_dislike;
    public static final int downloadIcon = R.drawable.ic_download;
    public static final int errorAvatarDark = R.drawable.avatar_error_dark;
    public static final int errorAvatarLight = R.drawable.avatar_error_light;
    public static final int fileIcon = R.drawable.ic_file;
    public static final int gifIcon = R.drawable.ic_gif;
    /**
     * ic_attachment_file and fileIcon are one file, as are ic_audio and audioIcon, ic_cancel and
     * cancelIcon, and ic_download and downloadIcon.
     */
    public static final int ic_attachment_file = R.drawable.ic_file;
    public static final int ic_audio = R.drawable.ic_audio;
    public static final int ic_back = R.drawable.ic_back_light;
    public static final int ic_back_dark = R.drawable.ic_back_dark;
    public static final int ic_back_light = R.drawable.ic_back_light;
    public static final int ic_cancel = R.drawable.ic_cancel;
    public static final int ic_download = R.drawable.ic_download;
    public static final int ic_file_open = R.drawable.ic_file_open;
    public static final int ic_retry = R.drawable.ic_retry;
    /**
     * Three rating icons, numbered 1 to 3, each with its own file; ratingStar is a separate file
     * again.
     */
    public static final int iconType1 = R.drawable.ic_rating_1;
    public static final int iconType2 = R.drawable.ic_rating_2;
    public static final int iconType3 = R.drawable.ic_rating_3;
    public static final int imageIcon = R.drawable.ic_image;
    public static final int likeIcon = R.drawable.ic_like;
    public static final int passwordHiddenIcon = R.drawable.ic_password_hidden;
    public static final int passwordVisibleIcon = R.drawable.ic_password_visible;
    public static final int playIcon = R.drawable.ic_play;
    public static final int ratingStar = R.drawable.ic_rating_star;
    public static final int retryIcon = R.drawable.ic_retry;
    /**
     * rs_icn_upload and uploadIcon share ic_upload, while rs_progress_bar is the only member on
     * ic_progress.
     */
    public static final int rs_icn_upload = R.drawable.ic_upload;
    public static final int rs_progress_bar = R.drawable.ic_progress;
    public static final int sliderThumb = R.drawable.slider_thumb;
    public static final int uploadIcon = R.drawable.ic_upload;
    public static final int videoIcon = R.drawable.ic_video;
    /**
     * widgt_livechat_play shares ic_play with playIcon, while widgt_livechat_pause is the only
     * member on ic_pause.
     */
    public static final int widgt_livechat_pause = R.drawable.ic_pause;
    public static final int widgt_livechat_play = R.drawable.ic_play;
}
