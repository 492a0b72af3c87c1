/*
 * Checks that CacheFolder.getCacheDir makes its directory again after it has been deleted. It also
 * checks that deleteCachedFile removes a file by name from that directory, given only the context.
 */
package app.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheFolderTest {

    @Test
    public void folderIsMadeAgainAndFilesDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheFolder cacheFolder = new CacheFolder(context);
        File dir = cacheFolder.getCacheDir();
        assertTrue(dir.isDirectory());

        // Deleting the still-empty directory and asking again shows that getCacheDir recreates it
        // each time, rather than only returning a stored File.
        assertTrue(dir.delete());
        assertTrue(cacheFolder.getCacheDir().isDirectory());

        File file = new File(dir, "note.txt");
        assertTrue(file.createNewFile());
        CacheFolder.deleteCachedFile(context, "note.txt");
        assertFalse(file.exists());
    }
}
