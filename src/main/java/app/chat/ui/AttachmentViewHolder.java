/*
 * Binds one file-attachment chat message to a card showing its name, size and extension, and picks
 * which control the card offers: download, cancel, open, retry or upload progress. The constructor
 * looks up and colors the views once, using the outgoing or incoming theme attributes. bind reads
 * the message status, the local file on disk and the pending state kept by ImageLoader and
 * UploadManager, then sets visibility, icons and click listeners from scratch. Every click handler
 * and every finished download calls bind again, so the card is always rebuilt from that shared
 * state instead of being patched. Progress callbacks first check that the activity is alive and
 * the holder still has an adapter position before touching views.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;

import java.io.File;
import java.net.URLEncoder;

import app.chat.list.MessageCursorAdapter;
import app.config.ApiConfig;
import app.chat2.AppContext;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.helpers.ChatUtils;
import app.helpers.FileStorage;
import app.helpers.ImageLoader;
import app.helpers.ThemeUtils;
import app.helpers.UploadManager;
import listeners.DownloadCallback;
import listeners.MessageActionListener;
import listeners.UploadProgressListener;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.MessageMeta2;
import app.chat4.AppPrefs;

/**
 * Fields are public so the static accessors below and the anonymous listeners inside bind can
 * reach the same view instances.
 */
public class AttachmentViewHolder extends MessageViewHolder {

    /**
     * May be null; the open-file click checks it before calling openFile.
     */
    public MessageActionListener actionListener;

    public LinearLayout rootLayout;

    public ImageView fileIcon;

    public TextView fileNameView;

    public TextView fileSizeView;

    public RelativeLayout downloadLayout;

    public RelativeLayout openLayout;

    /**
     * Shared by every state: it shows the download, cancel, retry or open icon, and it carries its
     * own click listener only while an upload is shown.
     */
    public ImageView actionIcon;

    /**
     * Starts each in-progress state as an indeterminate spinner and becomes a determinate bar on
     * the first progress callback.
     */
    public CircularProgressView progressView;

    public RelativeLayout cardLayout;

    public TextView extensionView;

    public View divider;

    public TextView captionView;

    public AttachmentViewHolder(View itemView, boolean outgoing, MessageActionListener actionListener) {
        super(itemView, outgoing);
        this.actionListener = actionListener;
        rootLayout = itemView.findViewById(IdRes.attachment_container);
        // Replaces any layout params from the XML, so the card is capped at the superclass's
        // maximum chip width and wraps its content in height.
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        fileIcon = itemView.findViewById(IdRes.attachment_file_icon);
        fileNameView = itemView.findViewById(IdRes.attachment_file_name);
        fileNameView.setTypeface(AppPrefs.getMediumTypeface());
        fileSizeView = itemView.findViewById(IdRes.attachment_file_size);
        fileSizeView.setTypeface(AppPrefs.getRegularTypeface());
        downloadLayout = itemView.findViewById(IdRes.attachment_download_layout);
        openLayout = itemView.findViewById(IdRes.attachment_open_layout);
        actionIcon = itemView.findViewById(IdRes.attachment_action_icon);
        progressView = itemView.findViewById(IdRes.attachment_progress);
        cardLayout = itemView.findViewById(IdRes.attachment_card);
        extensionView = itemView.findViewById(IdRes.attachment_extension);
        extensionView.setTypeface(AppPrefs.getRegularTypeface());
        divider = itemView.findViewById(IdRes.attachment_divider);
        captionView = itemView.findViewById(IdRes.attachment_caption);
        captionView.setTypeface(AppPrefs.getRegularTypeface());
        captionView.setTextColor(ThemeUtils.getThemeColor(captionView.getContext(), android.R.attr.textColorPrimary));
        // Both branches style the same views in the same order, so a view added to one must also
        // be styled in the other.
        if (outgoing) {
            fileNameView.setTextColor(ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_name_text_outgoing));
            fileSizeView.setTextColor(ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_size_text_outgoing));
            extensionView.setTextColor(ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_extension_text_outgoing));
            divider.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_divider_outgoing)));
            downloadLayout.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(downloadLayout.getContext(), ResourceIds.attachment_button_background_outgoing)));
            actionIcon.setColorFilter(ThemeUtils.getThemeColor(actionIcon.getContext(), ResourceIds.attachment_icon_tint_outgoing));
            progressView.setColor(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.attachment_icon_tint_outgoing));
            fileIcon.setImageDrawable(ChatUtils.getTintedDrawable(fileIcon.getContext(), DrawableIds.ic_attachment_file, ThemeUtils.getThemeColor(fileIcon.getContext(), ResourceIds.attachment_icon_tint_outgoing)));
            openLayout.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(openLayout.getContext(), ResourceIds.attachment_button_background_outgoing)));
            cardLayout.setBackgroundColor(ThemeUtils.getThemeColor(cardLayout.getContext(), ResourceIds.attachment_card_background_outgoing));
        } else {
            fileNameView.setTextColor(ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_name_text_incoming));
            fileSizeView.setTextColor(ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_size_text_incoming));
            extensionView.setTextColor(ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_extension_text_incoming));
            divider.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(fileNameView.getContext(), ResourceIds.attachment_divider_incoming)));
            downloadLayout.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(downloadLayout.getContext(), ResourceIds.attachment_button_background_incoming)));
            actionIcon.setColorFilter(ThemeUtils.getThemeColor(actionIcon.getContext(), ResourceIds.attachment_icon_tint_incoming));
            progressView.setColor(ThemeUtils.getThemeColor(progressView.getContext(), ResourceIds.attachment_icon_tint_incoming));
            fileIcon.setImageDrawable(ChatUtils.getTintedDrawable(fileIcon.getContext(), DrawableIds.ic_attachment_file, ThemeUtils.getThemeColor(fileIcon.getContext(), ResourceIds.attachment_icon_tint_incoming)));
            openLayout.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(openLayout.getContext(), ResourceIds.attachment_button_background_incoming)));
            cardLayout.setBackgroundColor(ThemeUtils.getThemeColor(cardLayout.getContext(), ResourceIds.attachment_card_background_incoming));
        }
        rootLayout.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(rootLayout.getContext(), outgoing ? ResourceIds.attachment_card_background_outgoing : ResourceIds.attachment_card_background_incoming)));
        captionView.setBackgroundColor(ThemeUtils.getThemeColor(captionView.getContext(), ResourceIds.caption_background));
        // Enabled once per holder; the caption text is set later in bind through
        // MessageCursorAdapter.bindLinkText.
        enableLinks(captionView);
    }

    @Override
    public void bind(final Chat chat, final ChatMessage2 message, final boolean isLatest) {
        super.bind(chat, message, isLatest);
        // Holders are reused for other messages, so the caption is hidden first and shown again
        // only for a sent or delivered message that has a comment.
        captionView.setVisibility(View.GONE);
        final MessageMeta2 meta = message.getMeta();
        fileNameView.setText(meta.getFileName());
        // The byte count is passed as a string; a size of 2048 becomes "2048" before ChatUtils
        // formats it.
        fileSizeView.setText(ChatUtils.formatFileSize(meta.getSize() + ""));
        extensionView.setText(getFileExtension(extensionView.getContext(), meta.getFileName()));

        // A sent or delivered attachment already exists on the server, so the choice here is only
        // between downloading it and opening the local copy.
        if (message.getStatus() == com.zoho.livechat.android.provider.ChatContract.MessageStatus.SENT.getCode() || message.getStatus() == com.zoho.livechat.android.provider.ChatContract.MessageStatus.DELIVERED.getCode()) {
            if (meta.getComment() != null) {
                captionView.setVisibility(View.VISIBLE);
                MessageCursorAdapter.bindLinkText(captionView, meta.getComment(), this.outgoing);
            }
            // The icon's retry or cancel listener from an upload bound here before would take the
            // tap from the download and card listeners below.
            actionIcon.setOnClickListener(null);
            actionIcon.setClickable(false);
            // The path is keyed by file name and send time, so two messages with the same file
            // name map to different local files.
            final File file = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.getFilePath(meta.getFileName(), message.getSendTime()));
            // A partial file counts as not downloaded: with a size of 2048 and 1024 bytes on disk,
            // the download controls are shown. A missing file has length 0, so it also takes this
            // branch unless the reported size is 0.
            if (file.length() < meta.getSize()) {
                String downloadUrl = buildDownloadUrl(chat, meta);
                downloadLayout.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.GONE);
                // A pending URL means a download is already running, for example one started
                // before this holder was scrolled out and rebound, so the cancel state is restored
                // instead of offering a second download.
                if (ImageLoader.getInstance().isPending(downloadUrl)) {
                    actionIcon.setImageResource(DrawableIds.ic_cancel);
                    progressView.setVisibility(View.VISIBLE);
                    if (!progressView.isIndeterminate()) {
                        progressView.setIndeterminate(true);
                    }
                    // Registers progress and completion handling for this URL so that the
                    // currently bound views follow the running download.
                    ImageLoader.getInstance().putCallback(downloadUrl, new DownloadCallback() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int progress, int max) {
                            // The cast assumes the item view was inflated with a ChatActivity
                            // context; any other context throws ClassCastException here.
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity) && AttachmentViewHolder.this.getAdapterPosition() != -1) {
                                // The first progress report turns the spinner into a determinate
                                // bar; later reports only move the value.
                                if (progressView.isIndeterminate()) {
                                    progressView.stopAnimation();
                                    progressView.setIndeterminate(false);
                                }
                                progressView.setProgress(progress);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity) && AttachmentViewHolder.this.getAdapterPosition() != -1) {
                                // Rebinding re-runs the length check, so a completed file now
                                // takes the open branch.
                                bind(chat, message, isLatest);
                            }
                        }

                        @Override
                        public void onFailure() {
                            ChatActivity activity = (ChatActivity) itemView.getContext();
                            if (activity != null && ChatUtils.isActivityAlive(activity) && AttachmentViewHolder.this.getAdapterPosition() != -1) {
                                // Rebinding lets bind choose the controls again from the current
                                // pending state and the bytes on disk.
                                bind(chat, message, isLatest);
                            }
                        }

                    });
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drops the pending download before rebinding, so bind no longer sees
                            // it as pending and shows the download icon again.
                            ImageLoader.getInstance().removePending(downloadUrl);
                            bind(chat, message, isLatest);
                        }
                    });
                    // The card tap is cleared while downloading, so tapping the card cannot start
                    // a second load for the same URL.
                    cardLayout.setOnClickListener(null);
                } else {
                    actionIcon.setImageResource(DrawableIds.ic_download);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The target path is the same one the length check reads, so the next
                            // bind sees the growing file under the same name and send time.
                            ImageLoader.getInstance().load(downloadUrl, FileStorage.INSTANCE.getFilePath(meta.getFileName(), message.getSendTime()), meta.getSize(), null);
                            // The icon changes at once for feedback; the bind call that follows
                            // then rebuilds the whole card from the loader's pending state.
                            getActionIcon(AttachmentViewHolder.this).setImageResource(DrawableIds.ic_cancel);
                            bind(chat, message, isLatest);
                        }
                    });
                    // Tapping anywhere on the card starts the same download as the button.
                    cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageLoader.getInstance().load(downloadUrl, FileStorage.INSTANCE.getFilePath(meta.getFileName(), message.getSendTime()), meta.getSize(), null);
                            getActionIcon(AttachmentViewHolder.this).setImageResource(DrawableIds.ic_cancel);
                            bind(chat, message, isLatest);
                        }
                    });
                }
            } else {
                // The local file is at least as long as the reported size, so the card offers
                // opening instead of downloading.
                downloadLayout.setVisibility(View.GONE);
                openLayout.setVisibility(View.VISIBLE);
                actionIcon.setImageDrawable(
                        actionIcon.getContext().getResources().getDrawable(DrawableIds.ic_file_open));
                // The File resolved above is captured, and the tap does nothing while no action
                // listener is set.
                cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActionListener(AttachmentViewHolder.this) != null) {
                            getActionListener(AttachmentViewHolder.this).openFile(file);
                        }
                    }
                });
            }
        } else if (message.getStatus() == com.zoho.livechat.android.provider.ChatContract.MessageStatus.SENDING.getCode() || message.getStatus() == com.zoho.livechat.android.provider.ChatContract.MessageStatus.FAILURE.getCode()) {
            // While an upload is sending or has failed, the card itself takes no taps; only the
            // action icon responds.
            cardLayout.setOnClickListener(null);
            downloadLayout.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            // Retry is offered when the upload failed, or when the status still says sending but
            // UploadManager has no running upload for this URL.
            if (message.getStatus() == com.zoho.livechat.android.provider.ChatContract.MessageStatus.FAILURE.getCode() || !UploadManager.getInstance().isUploading(meta.getUrl())) {
                actionIcon.setImageResource(DrawableIds.ic_retry);
                progressView.setVisibility(View.GONE);
                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // status 4 marks a conversation that can no longer take uploads
                        if (chat != null && chat.getState() != 4) {
                            // The status is changed and stored before the broadcast, so the
                            // refreshed list already shows the message as sending.
                            message.setStatus(com.zoho.livechat.android.provider.ChatContract.MessageStatus.SENDING.getCode());
                            com.zoho.livechat.android.provider.ChatStore.INSTANCE.updateMessage(v.getContext().getContentResolver(), message);
                            // A local broadcast with the action "receivelivechat" and the extras
                            // "refreshchat" and the chat id asks receivers to refresh that
                            // conversation.
                            Intent broadcast = new Intent("receivelivechat");
                            broadcast.putExtra("message", "refreshchat");
                            broadcast.putExtra("chid", message.getChatId());
                            LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(broadcast);
                            // The last argument is true only for file names that start with
                            // "log_"; the upload is keyed by the message's file URL, the same key
                            // isUploading checks.
                            UploadManager.getInstance().startUpload(chat, meta.getUrl(), message, meta.getFileName().startsWith("log_"));
                        }
                    }
                });
            } else {
                // An upload for this URL is running, so the card shows cancel and a spinner until
                // UploadManager reports progress.
                actionIcon.setImageResource(DrawableIds.ic_cancel);
                progressView.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.GONE);
                if (!progressView.isIndeterminate()) {
                    progressView.setIndeterminate(true);
                }
                // Attaches this holder's progress listener to the running upload for the message's
                // URL, so progress reaches the views bound now.
                UploadManager.getInstance().setUpload(message, meta.getUrl(), new UploadProgressListener() {
                    @Override
                    public void onProgress(int progress, int max) {
                        ChatActivity activity = (ChatActivity) itemView.getContext();
                        if (activity != null && ChatUtils.isActivityAlive(activity) && AttachmentViewHolder.this.getAdapterPosition() != -1) {
                            if (progressView.isIndeterminate()) {
                                progressView.stopAnimation();
                                progressView.setIndeterminate(false);
                            }
                            progressView.setProgress(progress);
                        }
                    }
                });
                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the upload and rebinding sends the card back to the retry
                        // state, since isUploading no longer finds this URL.
                        UploadManager.getInstance().removeUpload(meta.getUrl());
                        bind(chat, message, isLatest);
                    }
                });
            }
        }
    }

    /**
     * Builds the download endpoint for the current conversation, with the file URL and file name
     * URL-encoded.
     */
    public final String buildDownloadUrl(Chat chat, MessageMeta2 meta) {
        // The path holds the screen name and the conversation id; for screen name "s" and
        // conversation "c1" it reads /visitor/v2/s/conversations/c1/download after the base URL.
        String url = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", ChatUtils.getScreenName(), chat.getConversationId());
        // The file URL goes through Uri.encode, which writes a space as %20, while the file name
        // below goes through URLEncoder, which writes "a b.pdf" as "a+b.pdf".
        url = url + "?url=" + Uri.encode(meta.getUrl()) + "&file_size=" + meta.getSize();
        try {
            // If encoding throws, the exception is logged and the URL is returned without the
            // file_name parameter.
            url += "&file_name=" + URLEncoder.encode(meta.getFileName(), "UTF-8");
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        return url;
    }

    /**
     * Returns the holder's listener field as it stands, which may be null.
     */
    public static MessageActionListener getActionListener(AttachmentViewHolder attachmentViewHolder) {
        return attachmentViewHolder.actionListener;
    }

    public static CircularProgressView getProgressView(AttachmentViewHolder attachmentViewHolder) {
        return attachmentViewHolder.progressView;
    }

    /**
     * Gives the anonymous click listeners the icon of the holder they were created for.
     */
    public static ImageView getActionIcon(AttachmentViewHolder attachmentViewHolder) {
        return attachmentViewHolder.actionIcon;
    }

    /**
     * Returns the text after the last dot, so "archive.tar.gz" gives "gz". A name with no dot, a
     * leading dot only such as ".bashrc", or a trailing dot such as "report." leaves the extension
     * empty and falls back to the string resource. A null name throws inside the try, is logged,
     * and also falls back.
     */
    public final String getFileExtension(Context context, String fileName) {
        String extension = null;
        try {
            if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
                extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        if(TextUtils.isEmpty(extension)) {
            extension = context.getString(StringRes.file_extension_fallback);
        }
        return extension;
    }

}
