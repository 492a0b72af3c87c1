/*
 * Renders one audio attachment row in a chat list and switches it between three states: play
 * controls when the file is on disk, a download or progress control when it is not, and an upload
 * or retry control while the message is still being sent. bind() picks the state from the message
 * status and, for delivered or sent messages, from whether the local file has reached the size the
 * metadata gives. The download URL built by buildDownloadUrl() is the shared key for the player,
 * the progress tracker and the loader, so every callback for this row finds its state by that
 * string. Download, upload and cancel callbacks call bind() again so the row redraws itself in its
 * new state.
 */
package app.chat.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;

import java.io.File;
import java.net.URLEncoder;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.MessageMeta2;
import listeners.DownloadCallback;
import listeners.MessageActionListener;
import listeners.UploadProgressListener;
import app.chat2.AppContext;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResStyles;
import app.chat2.ResourceIds;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.AudioPlayer;
import app.helpers.AudioProgressTracker;
import app.helpers.ChatUtils;
import app.helpers.FileStorage;
import app.helpers.ImageLoader;
import app.helpers.ThemeUtils;
import app.helpers.UploadManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AudioMessageViewHolder extends MessageViewHolder
{
    public ImageView iconView;
    public CircularProgressView progressView;
    public ImageView playImage;
    public RelativeLayout downloadLayout;
    public RelativeLayout playLayout;
    public RelativeLayout bubbleLayout;
    public LinearLayout container;
    public TextView durationText;
    public SeekBar seekBar;
    public LinearLayout contentLayout;

    public AudioMessageViewHolder(View itemView, final boolean outgoing, final MessageActionListener listener)
    {
        super(itemView, outgoing);
        container = itemView.findViewById(IdRes.audioBottom);
        // The audio chip gets a fixed width from getMaxChipWidth(), so every audio row has the
        // same width whatever its duration or file size.
        RelativeLayout.LayoutParams parmasChip = new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(parmasChip);
        contentLayout = itemView.findViewById(IdRes.content);
        playImage = itemView.findViewById(IdRes.img_play);
        bubbleLayout = itemView.findViewById(IdRes.msg_container);
        // The play button sits on an oval whose colour depends on direction: the outgoing bubble
        // colour for sent messages and the incoming one for received messages.
        bubbleLayout.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, outgoing ? ThemeUtils.getThemeColor(bubbleLayout.getContext(), ResourceIds.outgoingBubbleColor) : ThemeUtils.getThemeColor(bubbleLayout.getContext(), ResourceIds.incomingBubbleColor)));
        downloadLayout = itemView.findViewById(IdRes.downloadLayout);
        playLayout = itemView.findViewById(IdRes.playLayout);
        progressView = itemView.findViewById(IdRes.progress_bar);
        iconView = itemView.findViewById(IdRes.iconView);
        seekBar = itemView.findViewById(IdRes.seekbar);
        durationText = itemView.findViewById(IdRes.durationView);
        durationText.setTypeface(AppPrefs.getRegularTypeface());
    }

    /**
     * The three icon factories differ only in the drawable they tint. Each one picks the outgoing
     * or incoming icon colour, so the icons match the bubble they sit in.
     */
    public final Drawable createDefaultIcon()
    {
        return outgoing ? ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.ic_audio, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.outgoingIconColor)) : ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.ic_audio, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.incomingIconColor));
    }

    public final Drawable createPlayIcon()
    {
        return outgoing ? ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.widgt_livechat_play, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.outgoingIconColor)) : ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.widgt_livechat_play, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.incomingIconColor));
    }

    public final Drawable createPauseIcon()
    {
        return outgoing ? ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.widgt_livechat_pause, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.outgoingIconColor)) : ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.widgt_livechat_pause, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.incomingIconColor));
    }

    /**
     * Builds the download endpoint for this attachment from the visitor id and chat id; the file
     * URL and name are URL-encoded.
     */
    public final String buildDownloadUrl(Chat chat, MessageMeta2 msgMeta)
    {
        String apiUrl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", ChatUtils.getScreenName(), chat.getConversationId());
        // The remote URL is encoded with Uri.encode and the size is appended raw. If URLEncoder
        // fails, the exception is logged, the file_name parameter is left out and the shorter URL
        // is still returned.
        apiUrl += "?url=" + Uri.encode(msgMeta.getUrl()) + "&file_size=" + msgMeta.getSize();
        try
        {
            apiUrl += "&file_name=" + URLEncoder.encode(msgMeta.getFileName(), "UTF-8");
        }
        catch (Exception e)
        {
            ChatUtils.logException(e);
        }
        return apiUrl;
    }

    /**
     * Turns a millisecond string into m:ss, with seconds padded to two digits. For example,
     * "125000" gives 125 s, which is 2 minutes and 5 seconds, so the result is "2:05". A null
     * input returns null.
     */
    public static String formatDuration(String duration)
    {
        String text = null;
        if (duration != null)
        {
            long seconds = Long.valueOf(duration) / 1000;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            String finalSeconds = seconds < 10 ? "0" + seconds : "" + seconds;
            text = minutes + ":" + finalSeconds;
        }
        return text;
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. The result is a string and may
     * be null if the file carries no duration. The retriever is released in the finally block
     * whether the read succeeds or throws.
     */
    public static String extractDuration(File file) throws Exception
    {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try
        {
            metaRetriever.setDataSource(AppContext.getInstance().getContext(), Uri.fromFile(file));
            return metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        finally
        {
            metaRetriever.release();
        }
    }

    /**
     * Returning false lets the SeekBar handle touches as usual. Returning true swallows them, so a
     * row that is not playable shows the bar but cannot be dragged.
     */
    public final void setSeekBarTouchable(boolean touchable)
    {
        if (touchable)
        {
            seekBar.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return false;
                }
            });
        }
        else
        {
            // Consuming the touch keeps the user from seeking.
            seekBar.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
        }
    }

    @Override
    public void bind(final Chat chat, final ChatMessage2 message, final boolean isLatest)
    {
        super.bind(chat, message, isLatest);

        // Colours are set again on every bind because a recycled holder may have last shown a
        // message of the other direction.
        if (outgoing)
        {
            progressView.setColor(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.outgoingIconColor));
            iconView.setColorFilter(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.outgoingIconColor));
            contentLayout.setBackgroundResource(DrawableIds.bg_round_corner_8dp);
            contentLayout.setBackgroundColor(ThemeUtils.getThemeColor(contentLayout.getContext(), ResourceIds.primaryBackgroundColor));
            durationText.setTextAppearance(durationText.getContext(), ResStyles.caption_white);
            durationText.setTypeface(AppPrefs.getRegularTypeface());
            seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getThemeColor(seekBar.getContext(), ResourceIds.outgoingProgressColor), PorterDuff.Mode.SRC_IN);
            // Drawable.setTint exists only from Lollipop onwards, so older devices keep the
            // default thumb colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                seekBar.getThumb().setTint(ThemeUtils.getThemeColor(seekBar.getContext(), ResourceIds.outgoingThumbColor));
        }
        else
        {
            progressView.setColor(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.incomingIconColor));
            iconView.setColorFilter(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.incomingIconColor));
            contentLayout.setBackgroundResource(DrawableIds.bg_round_corner_8dp);
            contentLayout.setBackgroundColor(ThemeUtils.getThemeColor(contentLayout.getContext(), ResourceIds.secondaryBackgroundColor));
            durationText.setTextAppearance(durationText.getContext(), ResStyles.caption_greyish);
            durationText.setTypeface(AppPrefs.getRegularTypeface());
            seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getThemeColor(seekBar.getContext(), ResourceIds.incomingProgressColor), PorterDuff.Mode.SRC_IN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                seekBar.getThumb().setTint(ThemeUtils.getThemeColor(seekBar.getContext(), ResourceIds.incomingThumbColor));
        }

        final MessageMeta2 meta = message.getMeta();
        // This URL is built for every status, but only the delivered and sent branch uses it as a
        // key.
        final String downloadUrl = buildDownloadUrl(chat, meta);

        // For delivered or sent messages, the file is looked up in local storage by its name and
        // send time. For sending or failed messages, meta.getUrl() is itself the local path. Any
        // other status gets only the colours set above.
        if (message.getStatus() == MessageStatus.DELIVERED.getCode() || message.getStatus() == MessageStatus.SENT.getCode())
        {
            final FileStorage fileStorage = FileStorage.INSTANCE;
            final String filePath = fileStorage.getFilePath(meta.getFileName(), message.getSendTime());
            final File file = fileStorage.getFile(filePath);
            // File.length() returns 0 for a missing file, so a file that was never downloaded
            // fails this check. The exception is metadata with a size of 0, which passes and shows
            // the player.
            long length = file.length();
            if (length >= meta.getSize())
            {
                downloadLayout.setVisibility(View.GONE);
                playLayout.setVisibility(View.VISIBLE);
                setSeekBarTouchable(true);

                // Pause while playing, as the progress listener shows it.
                if (AudioPlayer.isPlaying(downloadUrl))
                    playImage.setImageDrawable(createPauseIcon());
                else
                    playImage.setImageDrawable(createPlayIcon());

                // The default is "0" so that a failed or empty metadata read still gives parseInt
                // a valid number, with a seek bar max of 0.
                String durationMs = "0";
                try
                {
                    durationMs = extractDuration(file);
                    if(durationMs == null)
                    {
                        durationMs = "0";
                    }
                }
                catch (Exception e)
                {
                    ChatUtils.logException(e);
                }

                // The seek bar works in milliseconds, so both its max and its progress can be
                // passed straight to formatDuration.
                seekBar.setMax(Integer.parseInt(durationMs));
                final String initialDuration = durationMs;

                // A saved position of 0 counts as "no position", so the row shows the total
                // duration. Any other value shows the elapsed time at that position.
                int progress = AudioProgressTracker.getProgress(downloadUrl);
                if(progress != 0) {
                    seekBar.setProgress(progress);
                    durationText.setText(formatDuration("" + progress));
                }
                else
                {
                    durationText.setText(formatDuration(durationMs));
                }
                // The listener is keyed by download URL, so a newer bind for the same URL replaces
                // it. The alive check and getAdapterPosition() != -1 drop updates once the activity is gone or the
                // holder is no longer at a valid position.
                AudioProgressTracker.register(downloadUrl, new AudioProgressTracker.ProgressListener() {
                    @Override
                    public void onProgress(int pos, boolean isPlaying) {
                        // Each update is checked again because the holder may have been recycled
                        // or the activity finished after registering.
                        ChatActivity activity = (ChatActivity) itemView.getContext();
                        if (activity != null && ChatUtils.isActivityAlive(activity) && getAdapterPosition() != -1) {
                            seekBar.setProgress(pos);
                            // At position 0, which marks the start or the end of playback, the
                            // label goes back to the total length captured at bind time instead of
                            // showing 0:00.
                            if (pos != 0)
                                durationText.setText(formatDuration("" + pos));
                            else
                                durationText.setText(formatDuration("" + initialDuration));
                            playImage.setImageDrawable(isPlaying ? createPauseIcon() : createPlayIcon());
                        }
                    }
                });

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user are acted on. Calls to setProgress from the
                        // tracker listener also trigger this method, and this check keeps them
                        // from feeding back into the tracker or the player.
                        if (fromUser) {
                            AudioProgressTracker.setProgress(downloadUrl, progress);
                            // For example, dragging to 65000 saves that position and shows "1:05".
                            // Dragging to 0 shows the total duration instead.
                            durationText.setText(formatDuration("" + (progress != 0 ? progress : initialDuration)));
                            // If this track is playing, playback restarts from the new position.
                            // If it is paused, only the saved position changes, and the next tap
                            // on play uses it.
                            if (AudioPlayer.isPlaying(downloadUrl)) {
                                AudioPlayer.play(downloadUrl, Uri.fromFile(file), progress);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // The download click is cleared because a recycled holder may still carry a retry
                // or cancel listener from a previous state.
                downloadLayout.setOnClickListener(null);
                playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before switching tracks, the previous track's listener is given its
                        // saved position, not playing, so its row shows play and keeps that
                        // position.
                        String currentUrl = AudioPlayer.getCurrentUrl();
                        if (currentUrl != null && !currentUrl.equals(downloadUrl)) {
                            AudioProgressTracker.ProgressListener progressListener = AudioProgressTracker.getListener(currentUrl);
                            if (progressListener != null) {
                                progressListener.onProgress(AudioProgressTracker.getProgress(currentUrl), false);
                                // The saved position is written back under the previous URL after
                                // its listener has been told to show the play icon.
                                AudioProgressTracker.setProgress("" + currentUrl, AudioProgressTracker.getProgress(currentUrl));
                            }
                        }
                        if (AudioPlayer.isPlaying(downloadUrl)) {
                            playImage.setImageDrawable(createPauseIcon());
                            AudioPlayer.play(downloadUrl, Uri.fromFile(file), -1);
                        }
                        else {
                            playImage.setImageDrawable(createPlayIcon());
                            // When this URL is not playing, playback starts from the seek bar's
                            // current value, so a position the user dragged to while paused is
                            // kept.
                            AudioPlayer.play(downloadUrl, Uri.fromFile(file), seekBar.getProgress());
                        }
                    }
                });
            }
            else
            {
                // Until the file has been downloaded its duration cannot be read, so the label
                // shows the formatted file size instead.
                durationText.setText(ChatUtils.formatFileSize("" + meta.getSize()));
                setSeekBarTouchable(false);

                // The loader's pending flag for this URL decides between a download in progress
                // and one not yet started.
                boolean pending = ImageLoader.getInstance().isPending(downloadUrl);
                if (pending)
                {
                    downloadLayout.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.GONE);
                    iconView.setImageDrawable(outgoing ? ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.rs_progress_bar, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.outgoingIconColor)) : ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.rs_progress_bar, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.incomingIconColor)));
                    progressView.setVisibility(View.VISIBLE);
                    // The spinner stays indeterminate until the first progress callback switches
                    // it to a determinate bar.
                    if (!progressView.isIndeterminate())
                        progressView.setIndeterminate(true);

                    // The callback is stored under the download URL. onSuccess and onFailure both
                    // rebind, so the row checks the file size again and shows either the player or
                    // the download prompt.
                    ImageLoader.getInstance().putCallback(downloadUrl, new DownloadCallback() {
                        @Override
                        public void onStart()
                        {

                        }

                        @Override
                        public void onProgress(int downloadedBytes, int totalBytes)
                        {
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity) && getAdapterPosition() != -1)
                            {
                                if (progressView.isIndeterminate())
                                {
                                    progressView.stopAnimation();
                                    progressView.setIndeterminate(false);
                                }
                                progressView.setProgress(downloadedBytes);
                            }
                        }

                        @Override
                        public void onSuccess()
                        {
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity) && getAdapterPosition() != -1)
                            {
                                bind(chat, message, isLatest);
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity) && getAdapterPosition() != -1)
                            {
                                bind(chat, message, isLatest);
                            }
                        }
                    });
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel drops the pending entry and then rebinds, so the row checks
                            // isPending again and leaves the progress state.
                            ImageLoader.getInstance().removePending(downloadUrl);
                            bind(chat, message, isLatest);
                        }
                    });
                    playLayout.setOnClickListener(null);
                }
                else
                {
                    downloadLayout.setVisibility(View.GONE);
                    playLayout.setVisibility(View.VISIBLE);
                    // Before the download, the play slot shows the plain audio icon rather than a
                    // play icon, and a tap on it starts the download.
                    playImage.setImageDrawable(createDefaultIcon());
                    downloadLayout.setOnClickListener(null);
                    playLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The download goes to the same storage path that bind() checks for
                            // this name and send time. The views are switched right away, and the
                            // rebind that follows checks isPending again for this URL.
                            ImageLoader.getInstance().load(downloadUrl, FileStorage.INSTANCE.getFilePath(meta.getFileName(), message.getSendTime()), meta.getSize(), null);
                            downloadLayout.setVisibility(View.VISIBLE);
                            playLayout.setVisibility(View.GONE);
                            progressView.setVisibility(View.VISIBLE);
                            bind(chat, message, isLatest);
                        }
                    });
                }
            }
        }
        else if (message.getStatus() == MessageStatus.SENDING.getCode() || message.getStatus() == MessageStatus.FAILURE.getCode())
        {
            // While sending, the metadata URL is a local file path, so the duration can be read
            // before the upload finishes.
            final File file = new File(meta.getUrl());
            String durationMs = "0";
            try
            {
                durationMs = extractDuration(file);
                if(durationMs == null)
                    durationMs = "0";
            }
            catch (Exception e)
            {
                ChatUtils.logException(e);
            }
            durationText.setText(formatDuration(durationMs));
            // Unsent audio cannot be played from this row, so seeking is turned off.
            setSeekBarTouchable(false);

            // A failed message, or one with no upload running for its path, gets the upload icon
            // as a retry button. Otherwise the row shows upload progress.
            if (message.getStatus() == MessageStatus.FAILURE.getCode() || !UploadManager.getInstance().isUploading(meta.getUrl()))
            {
                downloadLayout.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.GONE);

                progressView.setVisibility(View.GONE);
                iconView.setImageResource(DrawableIds.rs_icn_upload);

                downloadLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A retry happens only when a chat object exists and its state is not 4.
                        // Otherwise the tap does nothing.
                        if (chat != null && chat.getState() != 4)
                        {
                            // The status is saved as SENDING before the upload starts, and the
                            // local broadcast asks listeners to refresh this chat id, so the row
                            // redraws in its uploading state.
                            message.setStatus(MessageStatus.SENDING.getCode());
                            ContentResolver cr = v.getContext().getContentResolver();
                            ChatStore.INSTANCE.updateMessage(cr, message);

                            Intent refreshChatIntent = new Intent("receivelivechat");
                            refreshChatIntent.putExtra("message", "refreshchat");
                            refreshChatIntent.putExtra("chid", message.getChatId());
                            LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(refreshChatIntent);

                            // The upload gets a flag that is true when the file name starts with
                            // "log_".
                            UploadManager.getInstance().startUpload(chat, meta.getUrl(), message, meta.getFileName().startsWith("log_"));
                        }
                    }
                });
            }
            else
            {
                downloadLayout.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.GONE);
                iconView.setImageDrawable(outgoing ? ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.rs_progress_bar, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.outgoingIconColor)) : ChatUtils.getTintedDrawable(iconView.getContext(), DrawableIds.rs_progress_bar, ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.incomingIconColor)));
                progressView.setVisibility(View.VISIBLE);
                if (!progressView.isIndeterminate())
                    progressView.setIndeterminate(true);

                // The listener is attached to the upload for this path. Each progress update is
                // skipped once the activity has gone or the holder has no adapter position.
                UploadManager.getInstance().setUpload(message, meta.getUrl(), new UploadProgressListener()
                {
                    @Override
                    public void onProgress(int sentBytes, int totalBytes)
                    {
                        ChatActivity activity = (ChatActivity) itemView.getContext();
                        if (activity != null && ChatUtils.isActivityAlive(activity) && getAdapterPosition() != -1)
                        {
                            if (progressView.isIndeterminate())
                            {
                                progressView.stopAnimation();
                                progressView.setIndeterminate(false);
                            }
                            progressView.setProgress(sentBytes);
                        }
                    }
                });
                downloadLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Removing the upload and then rebinding sends the row to the branch
                        // above, because isUploading is then checked again for this path.
                        UploadManager.getInstance().removeUpload(meta.getUrl());
                        bind(chat, message, isLatest);
                    }
                });
            }
        }
    }
}
