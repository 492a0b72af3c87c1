package app.chat2;

import app.R;

/** Text styles the holders apply, and the dark theme (res/values/themes.xml). */
public final class ResStyles {
    public static final int caption_greyish = R.style.ChatText_CaptionGreyish;
    public static final int caption_white = R.style.ChatText_CaptionWhite;
    /**
     * The only theme here; the other members are text styles.
     */
    public static final int darkTheme = R.style.ChatTheme_Dark;
    public static final int incomingMessageText = R.style.ChatText_Incoming;
    public static final int outgoingMessageText = R.style.ChatText_Outgoing;
}
