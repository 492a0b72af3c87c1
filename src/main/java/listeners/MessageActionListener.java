package listeners;

import java.io.File;

import app.chat.ChatMessage2;

/**
 * What the chat screen does for a row: open its image or file, play its video, send it again,
 * and the rows' call-to-action buttons.
 */
public interface MessageActionListener {
    /**
     * The card image of the message was tapped.
     */
    void onImageClick(ChatMessage2 message);

    /**
     * Image position of a card with several was tapped.
     */
    void onImageClick(ChatMessage2 message, int position);

    /**
     * Opens the image itself; the onImageClick calls above only report taps.
     */
    void openImage(ChatMessage2 message);

    void playVideo(File file);

    void openFile(File file);

    /**
     * Carries no message or file, so the listener cannot tell which download failed.
     */
    void onDownloadFailed();

    /**
     * The status icon of a message (shown when it failed) was tapped.
     */
    void onStatusClicked(ChatMessage2 message, int position);

    void onMessageLongClicked(ChatMessage2 message);

    /**
     * Neither this call nor onRowClicked names a row; the listener has to know which one it
     * serves.
     */
    void onActionClick();

    void onRowClicked();
}
