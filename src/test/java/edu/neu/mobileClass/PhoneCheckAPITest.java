/*
 * Checks PhoneCheckAPI's network calls in two failure modes: a server that answers no, and a proxy
 * port nothing listens on. It also checks convertStreamToString. Before every test, mountSDCard
 * sets up mounted external storage with free space.
 */
package edu.neu.mobileClass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import phoneauthority.PhoneAuthorityStub;

@RunWith(RobolectricTestRunner.class)
public class PhoneCheckAPITest {

    @Before
    public void mountSDCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
    }

    @Test
    public void theAuthorityRefusesThePhone() throws Exception {
        // PhoneAuthorityStub answers false to add, is-authorized and remove, and an empty body for
        // the ID list.
        PhoneAuthorityStub authority = new PhoneAuthorityStub();
        authority.useAsProxy();
        try {
            assertFalse(PhoneCheckAPI.isPhoneAuthorized("4711", "NUMAD"));
            // A refusal must not leave the authorized.dat file on the card.
            assertFalse(FileHelper.fileExists("mobileClass/authorized.dat"));
            assertFalse(PhoneCheckAPI.addAuthorizedPhone("4711", "NUMAD"));
            assertFalse(PhoneCheckAPI.removeAuthorizedPhone("4711"));
            // An empty reply yields a one-element array holding the empty string, not an empty
            // array.
            assertArrayEquals(new String[] {""}, PhoneCheckAPI.getAllAuthorizedPhoneIDs());
        } finally {
            authority.stop();
        }
    }

    @Test
    public void anUnreachableAuthorityAuthorizesNothing() throws Exception {
        // Binding to port 0 takes a free port, and closing the socket at once leaves a port that
        // very likely refuses connections.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            assertFalse(PhoneCheckAPI.isPhoneAuthorized("4711", "NUMAD"));
            // A failed connection gives null for the ID list, unlike the {""} that an empty answer
            // gives, and still authorizes nothing.
            assertNull(PhoneCheckAPI.getAllAuthorizedPhoneIDs());
        } finally {
            // Cleared in finally so later tests do not route through the dead port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void convertsStreamsToText() throws Exception {
        // A null stream gives the empty string rather than an exception.
        assertEquals("", PhoneCheckAPI.convertStreamToString(null));

        // ö takes two UTF-8 bytes and € takes three, so 700 repeats make 3500 bytes of multi-byte
        // characters that must decode back to the same 1400 chars.
        String text = "ö€".repeat(700);
        assertEquals(text, PhoneCheckAPI.convertStreamToString(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }
}
