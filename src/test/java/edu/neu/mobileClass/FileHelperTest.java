/*
 * Checks FileHelper on Robolectric's shadowed external storage. It tests which storage states make
 * getSDCard throw and with which message. It also tests that directories and files can be created,
 * found and deleted by short relative names.
 */
package edu.neu.mobileClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    /**
     * fail throws AssertionError, an Error rather than an Exception, so it passes through the
     * catch; the test then fails when getSDCard throws nothing. Any Exception must carry exactly
     * the given message.
     */
    private static void assertSDCardError(String message) {
        try {
            FileHelper.getSDCard();
            fail("expected " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void sdCardStatesThatCannotBeUsed() {
        // Removed storage counts as missing, shared storage as unreadable, and mounted storage
        // with zero free and available blocks as full.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertSDCardError("ERROR:SDCARD MISSING");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        assertSDCardError("ERROR:SDCARD UNREADABLE");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        assertSDCardError("ERROR:NOT ENOUGH SPACE ON SDCARD");
    }

    @Test
    public void createsAndDeletesFilesOnTheSDCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With 100 blocks free and available, FileHelper accepts the card for the steps below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);

        FileHelper.createDir("dir");
        FileHelper.createFile("dir", "file.dat");
        assertTrue(FileHelper.fileExists("dir/file.dat"));

        FileHelper.deleteFile("dir/file.dat");
        assertFalse(FileHelper.fileExists("dir/file.dat"));
        // Deletes the directory after its only file is gone.
        FileHelper.deleteDir("dir");
        assertFalse(FileHelper.fileExists("dir"));

        // Rebuilt so that deleteDir is also tried on a directory that still holds a file.
        FileHelper.createDir("dir");
        FileHelper.createFile("dir", "file.dat");
        FileHelper.deleteDir("dir");
        assertFalse(FileHelper.fileExists("dir"));
    }
}
