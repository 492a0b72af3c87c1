package listeners;

/**
 * Hears one file download of the download registry (app.helpers.ImageLoader), on the main thread.
 */
public interface DownloadCallback {
    void onStart();

    /**
     * step of max (max is 20): how far the copy has got.
     */
    void onProgress(int step, int max);

    /**
     * Like every call here, it arrives on the main thread, so it may touch views.
     */
    void onSuccess();

    void onFailure();
}
