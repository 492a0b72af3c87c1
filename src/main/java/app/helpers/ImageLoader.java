/*
 * Keeps a lazily created shared instance that starts an ImageDownloadTask only when the URL is not
 * already pending. It maps each URL to the latest DownloadCallback registered for it. The running
 * task reads that callback, removes it once the result is known and clears the pending entry.
 */
package app.helpers;

import listeners.DownloadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    public static ImageLoader instance;
    /**
     * An entry stays until its download has told it the result (ImageDownloadTask removes it then).
     */
    public Map<String, DownloadCallback> callbacks = Collections.synchronizedMap(new HashMap<String, DownloadCallback>());
    public ArrayList<String> pendingUrls = new ArrayList<String>();

    public static ImageLoader getInstance(){
        if(instance==null){
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * A callback given while the URL is already downloading replaces the earlier one under the
     * same key and receives the remaining progress and the result. onStart is called only when a
     * new download begins.
     */
    public void load(String remoteUrl, String fileName, long fileSize, DownloadCallback callback){
        if(callback != null) {
            putCallback(remoteUrl, callback);
        }
        if(!isPending(remoteUrl)){
            pendingUrls.add(remoteUrl);
            ImageDownloadTask task = new ImageDownloadTask(remoteUrl, fileName, fileSize);
            task.start();
            if(callback != null)
                callback.onStart();
        }
    }

    public DownloadCallback getCallback(String remoteUrl) {
        return callbacks.get(remoteUrl);
    }

    public boolean isPending(String remoteUrl){
        return pendingUrls.contains(remoteUrl);
    }
    /**
     * copyWithProgress calls this to abort a download whose URL has been removed from the list.
     */
    public boolean isNotPending(String remoteUrl){
        return !pendingUrls.contains(remoteUrl);
    }

    public void removePending(String remoteUrl) {
        pendingUrls.remove(remoteUrl);
    }

    public void clearCallbacks(){
        callbacks.clear();
    }

    public void removeCallback(String remoteUrl) {
        callbacks.remove(remoteUrl);
    }

    public void putCallback(String remoteUrl, DownloadCallback callback){
        callbacks.put(remoteUrl, callback);
    }
}
