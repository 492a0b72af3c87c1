/*
 * Resolves a Mobilisten subfolder under the external cache directory, or under the internal cache
 * when no external one is available, and creates it if needed. deleteCachedFile builds a fresh
 * instance to locate and remove one named file.
 */
package app.helpers;

import android.content.Context;

import java.io.File;

public class CacheFolder {

    public File cacheDir;

    public CacheFolder(Context context) {
        if (context.getExternalCacheDir() != null)
            cacheDir = context.getExternalCacheDir();
        else
            cacheDir = context.getCacheDir();

        cacheDir = new File(cacheDir,"Mobilisten");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public static void deleteCachedFile(Context context, String name){
        CacheFolder cacheFolder = new CacheFolder(context);
        File folder = cacheFolder.getCacheDir();
        File file = new File(folder,name);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Re-creates the folder if it was removed after construction.
     */
    public File getCacheDir() {
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        return cacheDir;
    }
}
