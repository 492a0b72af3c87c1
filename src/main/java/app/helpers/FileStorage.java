package app.helpers;

import java.io.File;

import app.chat2.AppContext;

/**
 * Where downloaded and shared files are kept: the SDK's cache folder (CacheFolder).
 */
public final class FileStorage {
    public static final FileStorage INSTANCE = new FileStorage();

    private FileStorage() {
    }

    /**
     * The file of this name in the cache folder (it need not exist yet).
     */
    public File getFile(String fileName) {
        // The cache folder is looked up on every call, from the current app context.
        return new File(new CacheFolder(AppContext.getInstance().getContext()).getCacheDir(), fileName);
    }

    /**
     * The name under which a message's file is kept: its send time, then its name, so two files
     * of one name stay apart.
     */
    public String getFilePath(String fileName, long time) {
        // e.g. time 1700 and "a.pdf" give "1700_a.pdf".
        return time + "_" + fileName;
    }
}
