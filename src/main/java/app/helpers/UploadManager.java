/*
 * Tracks which file paths are being uploaded and the progress listener for each, and starts one
 * AttachmentUploader thread per new path. Uploader threads read the shared instance: while a path
 * is in uploadingPaths its upload continues, and removing the path cancels it.
 */
package app.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import app.chat.Chat;
import app.chat.ChatMessage2;
import listeners.UploadProgressListener;

public class UploadManager {

    /**
     * Keys are weak references, so a listener entry can disappear once its path string is no
     * longer referenced elsewhere.
     */
    public Map<String, UploadProgressListener> activeUploads = Collections.synchronizedMap(new WeakHashMap<String, UploadProgressListener>());
    public ArrayList<String> uploadingPaths = new ArrayList<String>();

    public static UploadManager instance;

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public UploadProgressListener getUpload(String filePath) {
        return activeUploads.get(filePath);
    }

    public boolean isUploading(String path) {
        return uploadingPaths.contains(path);
    }

    public void removeUpload(String path) {
        uploadingPaths.remove(path);
    }

    public void setUpload(ChatMessage2 message, String filepath, UploadProgressListener listener) {
        // A listener is stored only while its path is uploading, so setUpload must come after
        // startUpload.
        if(isUploading(filepath)) {
            activeUploads.put(filepath, listener);
        }
    }

    public void startUpload(Chat conversation, String filePath, ChatMessage2 message, boolean appLogs) {
        // A path that is already uploading is ignored, so a duplicate request starts no second
        // thread.
        if (!isUploading(filePath)) {
            uploadingPaths.add(filePath);
            AttachmentUploader uploader = new AttachmentUploader(filePath, message, appLogs, conversation, false);
            uploader.start();
        }
    }

    public void startBackgroundUpload(Chat conversation, String filePath, ChatMessage2 message, boolean appLogs) {
        if (!isUploading(filePath)) {
            uploadingPaths.add(filePath);
            // Differs from startUpload only in the true flag passed to the uploader.
            AttachmentUploader uploader = new AttachmentUploader(filePath, message, appLogs, conversation, true);
            uploader.start();
        }
    }

}
