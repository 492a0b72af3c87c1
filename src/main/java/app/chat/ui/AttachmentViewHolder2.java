/*
 * Shows a chat message whose attachment is an image, GIF or video inside a recycled list row. The
 * constructor finds the row's views once, sizes the chip and colours it by message direction. Each
 * bind resets the row, then picks one of four views: a downloaded file (preview, open or play), a
 * file not yet downloaded (blur preview plus start or cancel through ImageLoader), an upload in
 * progress (progress from UploadManager) or a failed upload (retry). Taps and download callbacks
 * refresh the row by calling bind again, which reads the current file and loader state. Downloads
 * and uploads both find the local file through FileStorage from the file name and a message
 * timestamp.
 */
package app.chat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.provider.ChatContract;
import com.zoho.livechat.android.provider.ChatStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.MessageMeta2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.AppContext;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.ChatUtils;
import app.helpers.FileStorage;
import app.helpers.ThemeUtils;
import app.helpers.UploadManager;
import app.helpers.ImageLoader;
import listeners.DownloadCallback;
import listeners.MessageActionListener;
import listeners.UploadProgressListener;

public class AttachmentViewHolder2 extends MessageViewHolder {
    public final RelativeLayout contentLayout;
    public final ImageView thumbnail;
    public final View placeholderView;
    public final RelativeLayout progressOverlay;
    public RelativeLayout downloadLayout;
    public final CircularProgressView progressView;
    public final ImageView actionIcon;
    public final TextView captionText;
    public final ImageView fileTypeIcon;
    public final TextView fileSizeText;
    /**
     * May be null; every use below checks for null first, so a row without a listener still draws
     * but ignores open, play and failure events.
     */
    public final MessageActionListener actionListener;

    public AttachmentViewHolder2(View itemView, boolean outgoing, MessageActionListener actionListener) {
        super(itemView, outgoing);
        this.actionListener = actionListener;

        LinearLayout mainLayout = itemView.findViewById(IdRes.messageContainer);
        // The message container gets a fixed width of getMaxChipWidth(), so attachment chips are
        // all the same width whatever their content; bind derives the content height from the same
        // value.
        ViewGroup.LayoutParams chipParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(chipParams);

        CardView cardView = itemView.findViewById(IdRes.attachmentCard);
        contentLayout = itemView.findViewById(IdRes.attachmentContent);
        thumbnail = itemView.findViewById(IdRes.attachmentThumbnail);
        placeholderView = itemView.findViewById(IdRes.attachmentPlaceholder);
        progressOverlay = itemView.findViewById(IdRes.attachmentProgressOverlay);
        downloadLayout = itemView.findViewById(IdRes.attachmentActionLayout);
        progressView = itemView.findViewById(IdRes.attachmentProgress);
        // Callbacks pass progress values straight to setProgress, so they are read against this
        // maximum of 20.
        progressView.setMaxProgress(20);
        actionIcon = itemView.findViewById(IdRes.attachmentActionIcon);
        captionText = itemView.findViewById(IdRes.attachmentCaption);
        // Colours depend only on direction, so they are applied once here and not on each bind;
        // recycling never moves a holder between directions.
        if (outgoing) {
            cardView.setCardBackgroundColor(ThemeUtils.getThemeColor(cardView.getContext(), ResourceIds.outgoingCardBackground));
            actionIcon.setColorFilter(ThemeUtils.getThemeColor(actionIcon.getContext(), ResourceIds.outgoingAccent));
            progressView.setColor(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.outgoingAccent));
            captionText.setTextColor(ThemeUtils.getThemeColor(captionText.getContext(), android.R.attr.textColorPrimary));
        } else {
            cardView.setCardBackgroundColor(ThemeUtils.getThemeColor(cardView.getContext(), ResourceIds.incomingCardBackground));
            actionIcon.setColorFilter(ThemeUtils.getThemeColor(actionIcon.getContext(), ResourceIds.incomingAccent));
            progressView.setColor(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.incomingAccent));
            captionText.setTextColor(ThemeUtils.getThemeColor(captionText.getContext(), android.R.attr.textColorPrimaryInverse));
        }
        enableLinks(captionText);
        captionText.setTypeface(AppPrefs.getRegularTypeface());

        RelativeLayout sizeChip = itemView.findViewById(IdRes.fileInfoChip);
        // SRC_ATOP tints only the opaque pixels of the chip's background drawable, so its shape
        // and rounded edges stay while the colour follows the theme.
        sizeChip.getBackground().setColorFilter(ThemeUtils.getThemeColor(sizeChip.getContext(), ResourceIds.fileInfoChipBackground), PorterDuff.Mode.SRC_ATOP);

        fileTypeIcon = itemView.findViewById(IdRes.fileTypeIcon);
        fileTypeIcon.setColorFilter(Color.WHITE);

        fileSizeText = itemView.findViewById(IdRes.fileSizeText);
        fileSizeText.setTextColor(ThemeUtils.getThemeColor(fileSizeText.getContext(), ResourceIds.fileInfoChipText));
        fileSizeText.setTypeface(AppPrefs.getRegularTypeface());
    }

    // Builds the visitor download endpoint for the attachment of the given conversation.
    public final String buildDownloadUrl(Chat chat, MessageMeta2 meta) {
        // For example, with a base URL B, screen name s and conversation id c this gives
        // B/visitor/v2/s/conversations/c/download, and the query parameters follow.
        String url = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", ChatUtils.getScreenName(), chat.getConversationId());
        // The url and the file name are URL-encoded; the size is a number.
        url += "?url=" + Uri.encode(meta.getUrl());
        url += "&file_size=" + meta.getSize();

        try {
            // URLEncoder turns a space into "+", while Uri.encode above turns it into "%20". If
            // encoding throws, for example on a null file name, the exception is logged and the
            // URL is returned without file_name.
            url += "&file_name=" + URLEncoder.encode(meta.getFileName(), "UTF-8");
        } catch (Exception e) {
            ChatUtils.logException(e);
        }

        return url;
    }

    @Override
    public void bind(final Chat chat, final ChatMessage2 message, boolean isLatest) {
        // Everything below is set on every bind because holders are reused. A view or listener
        // left unset here would keep the state of the message shown before.
        super.bind(chat, message, isLatest);

        captionText.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        progressOverlay.setVisibility(View.GONE);
        // Only a failed upload's icon has a listener of its own (retry); left from an earlier
        // bind, it would take the tap from the download layout's listener.
        actionIcon.setOnClickListener(null);
        actionIcon.setClickable(false);

        // The content area keeps a 10:7 shape: a chip width of 300 px gives 300 * 70 / 100 = 210
        // px of height.
        int height = getMaxChipWidth() * 70 / 100;
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        contentLayout.setLayoutParams(contentParams);

        final MessageMeta2 meta = message.getMeta();

        // The code treats type 38 as video, content containing "gif" as GIF and type 3 as image,
        // checked in that order. If none match, the icon keeps whatever drawable an earlier bind
        // left.
        if (message.getType() == 38) {
            fileTypeIcon.setImageDrawable(fileTypeIcon.getContext().getResources()
                    .getDrawable(DrawableIds.videoIcon));
        } else if (message.getMeta().getContent().contains("gif")) {
            fileTypeIcon.setImageDrawable(fileTypeIcon.getContext().getResources()
                    .getDrawable(DrawableIds.gifIcon));
        } else if (message.getType() == 3) {
            fileTypeIcon.setImageDrawable(fileTypeIcon.getContext().getResources()
                    .getDrawable(DrawableIds.imageIcon));
        }

        // The size is turned into a string before formatting. For a downloaded video it is later
        // replaced by the media duration.
        fileSizeText.setText(ChatUtils.formatFileSize("" + meta.getSize()));

        if (message.getStatus() == ChatContract.MessageStatus.DELIVERED.getCode() ||
                message.getStatus() == ChatContract.MessageStatus.SENT.getCode()) {

            if (meta.getComment() != null) {
                captionText.setVisibility(View.VISIBLE);
                MessageCursorAdapter.bindLinkText(captionText, meta.getComment(), this.outgoing);
            }

            FileStorage fileStorage = FileStorage.INSTANCE;
            // Downloads are stored under a path made from the file name and the send time. The
            // click handlers and the loader below rebuild this same path, so a finished download
            // is found here on the next bind.
            File cachedFile = fileStorage.getFile(fileStorage.getFilePath(meta.getFileName(), message.getSendTime()));

            // The attachment is already fully downloaded
            if (cachedFile.length() >= meta.getSize()) {
                if (message.getType() == 38) {
                    progressOverlay.setVisibility(View.VISIBLE);
                    actionIcon.setImageResource(DrawableIds.playIcon);
                    actionIcon.setPadding(0, 0, 0, 0);

                    // For a video, the frame at time 0 becomes the preview, and a play icon is
                    // shown over it without padding.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(thumbnail.getContext(), Uri.fromFile(cachedFile));
                    Bitmap thumbnailBitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                    thumbnail.setImageBitmap(thumbnailBitmap);
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        ChatUtils.logException(e);
                    }

                    try {
                        // If reading the duration throws, the exception is logged and the
                        // formatted size stays in the chip.
                        fileSizeText.setText("" + ChatUtils.getMediaDuration(cachedFile));
                    } catch (Exception e) {
                        ChatUtils.logException(e);
                    }
                }

                // This runs for every type, so for a video it is called after the extracted frame
                // has been set.
                images.ImageLoader.load(thumbnail, cachedFile);

                // A tap on the content opens anything that is not type 38 as an image. For type 38
                // it rebuilds the cached path and hands that file to the listener to play.
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            Rect bounds = new Rect();
                            contentLayout.getGlobalVisibleRect(bounds);
                            if (message == null || message.getType() != 38) {
                                actionListener.openImage(message);
                            } else {
                                FileStorage fs = FileStorage.INSTANCE;
                                File file = fs.getFile(fs.getFilePath(meta.getFileName(), message.getSendTime()));
                                actionListener.playVideo(file);
                            }
                        }
                    }
                });
                // The action area only plays a video. For an image, a tap here does nothing,
                // because its progress overlay stays hidden.
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            if (message != null && message.getType() == 38) {
                                FileStorage fs = FileStorage.INSTANCE;
                                File file = fs.getFile(fs.getFilePath(meta.getFileName(), message.getSendTime()));
                                actionListener.playVideo(file);
                            }
                        }
                    }
                });

            } else {
                // The placeholder and the overlay stay up until a later bind finds the complete
                // file.
                placeholderView.setVisibility(View.VISIBLE);
                progressOverlay.setVisibility(View.VISIBLE);

                final String downloadUrl = buildDownloadUrl(chat, meta);

                // The meta may carry a small Base64-encoded preview, which is decoded and shown
                // under the overlay while the real file is missing.
                if (meta.getBlurImg() != null) {
                    byte[] decodedString = Base64.decode(meta.getBlurImg(), Base64.DEFAULT);
                    WeakReference<Bitmap> bitmap = new WeakReference<>(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                    thumbnail.setImageBitmap(bitmap.get());
                }

                // A pending download for this URL shows a cancel icon and an indeterminate
                // spinner. The spinner turns determinate when the first progress value arrives.
                if (ImageLoader.getInstance().isPending(downloadUrl)) {
                    actionIcon.setImageResource(DrawableIds.cancelIcon);
                    int pad = AppPrefs.dpToPx(4);
                    actionIcon.setPadding(pad, pad, pad, pad);
                    progressView.setVisibility(View.VISIBLE);
                    if (!progressView.isIndeterminate()) {
                        progressView.setIndeterminate(true);
                    }

                    // The callback is registered under the download URL. Each handler first checks
                    // that the activity is alive and the holder is still in the adapter before it
                    // touches views, because the row may have been recycled or the screen closed.
                    ImageLoader.getInstance().putCallback(downloadUrl, new DownloadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int progress, int max) {
                            // The cast expects the row's context to be a ChatActivity.
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity)) {
                                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    if (progressView.isIndeterminate()) {
                                        progressView.stopAnimation();
                                        progressView.setIndeterminate(false);
                                    }
                                    progressView.setProgress(progress);
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity)) {
                                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    // Rebinding after success takes the downloaded branch, because
                                    // the file now has its full length.
                                    bind(chat, message, isLatest);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            // This runs before the activity and position checks, so the listener
                            // is notified even when the holder or activity is gone.
                            if (actionListener != null) {
                                actionListener.onDownloadFailed();
                            }
                            if (activity != null && ChatUtils.isActivityAlive(activity)) {
                                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    // After a failure the download is presumably no longer
                                    // pending, so the rebind shows the download icon again.
                                    bind(chat, message, isLatest);
                                }
                            }
                        }
                    });

                    // Cancelling removes the pending entry and then rebinds. The row then falls
                    // into the else branch below and offers download again.
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageLoader.getInstance().removePending(downloadUrl);
                            bind(chat, message, isLatest);
                        }
                    });

                    // While a download is pending, only the cancel control reacts to taps.
                    contentLayout.setOnClickListener(null);

                } else {
                    actionIcon.setImageResource(DrawableIds.downloadIcon);
                    actionIcon.setPadding(0, 0, 0, 0);
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The target path is the one the cached-file check reads. The
                            // following bind sees the URL as pending, so it replaces the icon set
                            // here with the same cancel icon, adds the spinner and registers the
                            // progress callbacks.
                            ImageLoader.getInstance().load(downloadUrl, FileStorage.INSTANCE.getFilePath(meta.getFileName(), message.getSendTime()), meta.getSize(), null);
                            actionIcon.setImageResource(DrawableIds.cancelIcon);
                            int pad1 = AppPrefs.dpToPx(4);
                            actionIcon.setPadding(pad1, pad1, pad1, pad1);
                            bind(chat, message, isLatest);
                        }
                    });
                    // A tap on the content starts the same download as the action area does.
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageLoader.getInstance().load(downloadUrl, FileStorage.INSTANCE.getFilePath(meta.getFileName(), message.getSendTime()), meta.getSize(), null);
                            actionIcon.setImageResource(DrawableIds.cancelIcon);
                            int pad1 = AppPrefs.dpToPx(4);
                            actionIcon.setPadding(pad1, pad1, pad1, pad1);
                            bind(chat, message, isLatest);
                        }
                    });
                }
            }

        } else if ((message.getStatus() == ChatContract.MessageStatus.SENDING.getCode()) ||
                message.getStatus() == ChatContract.MessageStatus.ONPROGRESS.getCode() ||
                message.getStatus() == ChatContract.MessageStatus.FAILURE.getCode()) {

            FileStorage fileStorage = FileStorage.INSTANCE;
            // Outgoing files are found by create time, not send time, so this path can differ from
            // the download path used for delivered messages.
            File localFile = fileStorage.getFile(fileStorage.getFilePath(meta.getFileName(), message.getCreateTime()));

            // Drawable.createFromPath returns null when the file cannot be decoded, and the
            // thumbnail is then left empty.
            thumbnail.setImageDrawable(Drawable.createFromPath(localFile.getAbsolutePath()));
            placeholderView.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.VISIBLE);
            // During upload or failure, only the retry icon (set below) has a click listener. The
            // content and the action area are cleared here.
            contentLayout.setOnClickListener(null);
            downloadLayout.setOnClickListener(null);

            // Upload still running: show progress; otherwise offer a retry
            if ((message.getStatus() == ChatContract.MessageStatus.SENDING.getCode() ||
                    message.getStatus() == ChatContract.MessageStatus.ONPROGRESS.getCode()) ||
                    (message.getStatus() != ChatContract.MessageStatus.FAILURE.getCode() &&
                            UploadManager.getInstance().isUploading(meta.getUrl()))) {

                // The icon shows cancel while the manager reports this URL in progress, and upload
                // otherwise.
                actionIcon.setImageResource(UploadManager.getInstance().isUploading(meta.getUrl())
                        ? DrawableIds.cancelIcon : DrawableIds.uploadIcon);
                int pad = AppPrefs.dpToPx(4);
                actionIcon.setPadding(pad, pad, pad, pad);
                progressView.setVisibility(View.VISIBLE);

                if (!progressView.isIndeterminate()) {
                    progressView.setIndeterminate(true);
                }

                // The upload manager gets this message, the file URL and a progress listener. The
                // listener checks the activity and the adapter position in the same way as the
                // download callbacks.
                UploadManager.getInstance().setUpload(message, meta.getUrl(), new UploadProgressListener() {
                    @Override
                    public void onProgress(int progress, int maxProgress) {
                        ChatActivity activity = (ChatActivity) itemView.getContext();
                        if (activity != null && ChatUtils.isActivityAlive(activity)) {
                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                if (progressView.isIndeterminate()) {
                                    progressView.stopAnimation();
                                    progressView.setIndeterminate(false);
                                }
                                progressView.setProgress(progress);
                            }
                        }
                    }
                });

            } else {
                // This is reached for the FAILURE status: the spinner hides and the icon itself
                // becomes the retry button.
                actionIcon.setImageResource(DrawableIds.retryIcon);
                int pad = AppPrefs.dpToPx(4);
                actionIcon.setPadding(pad, pad, pad, pad);
                progressView.setVisibility(View.GONE);

                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry does nothing when the chat is null or its state is 4. Otherwise it
                        // marks the message SENDING and saves it through the content resolver. The
                        // ordering matters: the broadcast asks the chat screen to reload, so it
                        // should see the new status, and the upload restarts only after that.
                        if (chat != null && chat.getState() != 4) {
                            message.setStatus(ChatContract.MessageStatus.SENDING.getCode());
                            ChatStore.INSTANCE.updateMessage(v.getContext().getContentResolver(), message);
                            // The action and the extras are plain strings, so any receiver must
                            // use these exact values: "receivelivechat", message "refreshchat",
                            // and the chat id under "chid".
                            Intent intent = new Intent("receivelivechat");
                            intent.putExtra("message", "refreshchat");
                            intent.putExtra("chid", message.getChatId());
                            LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
                            UploadManager.getInstance().startUpload(chat, meta.getUrl(), message, false);
                        }
                    }
                });
            }
        }
    }
}
