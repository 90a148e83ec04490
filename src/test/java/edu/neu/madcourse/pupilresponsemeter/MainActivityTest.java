/*
 * Runs MainActivity under Robolectric against a PhoneAuthorityStub that refuses every phone.
 * Storage is mounted and the device ID is set. The test checks the refusal path: a toast, a
 * finishing activity, no emulator detected and no authorization file written.
 */
package edu.neu.madcourse.pupilresponsemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import edu.neu.mobileClass.FileHelper;
import edu.neu.mobileClass.PhoneCheckAPI;
import phoneauthority.PhoneAuthorityStub;

/** Starts the app: the README's command for it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void anUnauthorizedPhoneIsToldSoAndTheAppFinishes() throws Exception {
        PhoneAuthorityStub authority = new PhoneAuthorityStub();
        // Routes PhoneCheckAPI's HTTP calls to the local server through the JVM proxy properties.
        authority.useAsProxy();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with 100 free and available blocks; FileHelperTest shows that zero free
        // blocks make FileHelper report not enough space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the shadowed TelephonyManager a fixed device ID so the run does not depend on the
        // shadow's default.
        shadowOf(telephony).setDeviceId("358240051111110");
        try {
            // setup() drives the activity through create, start and resume, so the authorization
            // in onCreate runs here.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            assertEquals("This phone is unauthorized, You should exit the application.",
                    ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertFalse(PhoneCheckAPI.IfEmulator());
            // The refusal leaves no authorization file on the SD card.
            assertFalse(FileHelper.fileExists("mobileClass/authorized.dat"));
        } finally {
            // Stopped in finally so the proxy properties are cleared even when an assertion fails,
            // keeping later tests off this server.
            authority.stop();
        }
    }
}
