/*
 * Reports a failed transcript export for a chat, with its error code.
 */
package app.callbacks;

public interface TranscriptCallback {

  void onResult(String chatId, int errcode);
}
