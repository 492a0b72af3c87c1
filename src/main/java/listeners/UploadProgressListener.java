package listeners;

/**
 * Hears how far an attachment upload (app.helpers.UploadManager) has got, on the main thread.
 */
public interface UploadProgressListener {
    /**
     * step of max (max is 20).
     */
    void onProgress(int step, int max);
}
