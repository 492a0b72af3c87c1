/*
 * Downloads one remote image on its own thread into the file that FileStorage gives for fileName.
 * It reports progress and the result to the DownloadCallback that ImageLoader holds for the URL.
 * Each callback call is posted to the AppContext handler, and the callback is removed after it
 * gets success or failure. The URL stays in ImageLoader's pending list for the whole run and
 * leaves it in finally; copyWithProgress aborts if the URL leaves that list early. The optional
 * OperatorImageListener is told only when the response is not 200.
 */
package app.helpers;

import android.util.Log;

import app.chat2.AppContext;
import app.chat2.DrawableIds;
import app.chat4.AppPrefs;

import com.zoho.livechat.android.listeners.OperatorImageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends Thread {

    public String url;
    public String fileName;
    /**
     * The expected size in bytes; zero turns off progress reporting in copyWithProgress.
     */
    public long totalBytes;
    public OperatorImageListener imageListener = null;
    /**
     * When true, a non-200 response gives imageListener the default operator drawable instead of
     * null.
     */
    public Boolean useFallback = false;

    public ImageDownloadTask(String url, String fileName, long fileSize) {
        super();
        this.url = url;
        this.fileName = fileName;
        totalBytes = fileSize;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int currentResponseCode = connection.getResponseCode();
            if (currentResponseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                saveToFile(inputStream);
                // The callback is looked up again inside the posted runnable, so whichever
                // callback is registered when it runs is the one told.
                if (ImageLoader.getInstance().getCallback(url) != null) {
                    AppContext.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ImageLoader.getInstance().getCallback(url).onSuccess();
                                ImageLoader.getInstance().removeCallback(url);
                            } catch (Exception e) {
                                ChatUtils.logException(e);
                            }
                        }
                    });
                }
            } else {
                if (ImageLoader.getInstance().getCallback(url) != null) {
                    AppContext.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ImageLoader.getInstance().getCallback(url).onFailure();
                                ImageLoader.getInstance().removeCallback(url);
                            } catch (Exception e) {
                                ChatUtils.logException(e);
                            }
                        }
                    });
                }
                // Cleared after one call, so this task tells the listener at most once.
                if (imageListener != null) {
                    if (useFallback) {
                        imageListener.onSuccess(AppContext.getInstance().getContext().getResources().getDrawable(DrawableIds.defaultOperatorImage));
                    } else {
                        imageListener.onSuccess(null);
                    }
                    imageListener = null;
                }
            }
        } catch (Exception e) {
            // Any exception, including the IOException thrown when the URL stops being pending,
            // reports failure to the callback but does not reach imageListener.
            if (ImageLoader.getInstance().getCallback(url) != null) {
                AppContext.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageLoader.getInstance().getCallback(url).onFailure();
                            ImageLoader.getInstance().removeCallback(url);
                        } catch (Exception e) {
                            ChatUtils.logException(e);
                        }
                    }
                });
            }
        } finally {
            // Runs on every path, so a later load of the same URL starts a new download.
            ImageLoader.getInstance().removePending(url);
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ChatUtils.logException(e);
                }
            }
        }
    }

    /**
     * Replaces any existing file. On failure the partial file is deleted and the error is rethrown
     * wrapped, which run then reports as a failure.
     */
    public final void saveToFile(InputStream input) throws Exception {
        File file = null;
        FileOutputStream fos = null;
        try {
            file = FileStorage.INSTANCE.getFile(fileName);
            if (file.exists())
                file.delete();
            file.createNewFile();
            fos = new FileOutputStream(file);
            copyWithProgress(input, fos);
        } catch (Exception e) {
            if (file != null)
                file.delete();
            throw new Exception(e);
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(AppPrefs.getLogTag(), e.getMessage());
                }
        }
    }

    // Reports progress in 20 steps while copying; aborts once the url is no longer pending
    public final void copyWithProgress(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int n = 0;
        int count = 0;
        int progressIndex = 1;
        int progressCount = 20;
        boolean isProgressCallback = false;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            if (totalBytes != 0) {
                count += n;
                // A step is reported only on the read right after progressIndex advances, and only
                // if that read leaves count at or below progressIndex * totalBytes / 20. For
                // example, with totalBytes 100000 and full 4096-byte reads, count 20480 moves
                // progressIndex to 5. The next read reaches 24576, which is at most 25000, so it
                // posts progress 5 of 20.
                if (progressIndex != 1 && count <= progressIndex * totalBytes /
                        progressCount && !isProgressCallback) {
                    // The pending check runs only at those reporting moments; once the URL is gone
                    // the copy stops, and saveToFile deletes the partial file.
                    if (ImageLoader.getInstance().isNotPending(url)) {
                        throw new IOException();
                    }
                    if (ImageLoader.getInstance().getCallback(url) != null) {
                        // Copied into a local so the runnable reports this step even though
                        // progressIndex keeps changing after the post.
                        int value = progressIndex;
                        AppContext.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ImageLoader.getInstance().getCallback(url).onProgress(value, progressCount);
                                } catch (Exception e) {
                                    ChatUtils.logException(e);
                                }
                            }
                        });
                    }
                    isProgressCallback = true;
                } else if (count >= totalBytes * progressIndex / progressCount) {
                    progressIndex++;
                    isProgressCallback = false;
                }
            }
        }
        output.flush();

    }
}
