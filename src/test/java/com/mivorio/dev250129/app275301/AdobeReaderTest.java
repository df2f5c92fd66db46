/*
 * Checks the path a tap takes when no general PDF viewer is installed. If Adobe Reader can take
 * the document, the tap starts it directly. Otherwise a dialog offers the reader, and yes leads to
 * the maker's store or to a web page. Each test builds a Device with a chosen maker and set of
 * installed apps, starts MainActivity, taps list rows and reads the intents that were started.
 */
package com.mivorio.dev250129.app275301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdobeReaderTest {

    @Test
    public void withoutViewerAdobeReaderOpensEachDocument() {
        Device device = new Device("", "adobe");
        device.start();
        String[] documents = device.documents();
        for (int i = 0; i < documents.length; i++) {
            device.tap(i);
            Intent started = device.nextStarted();
            // The intent must name Adobe's package. Device registers Adobe only for intents pinned
            // to that package.
            assertEquals(documents[i], Device.ADOBE, started.getPackage());
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(device.uri(documents[i]), started.getData());
            assertEquals("application/pdf", started.getType());
            // Comparing with the flag itself requires that no other flag is set.
            assertEquals(documents[i], Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags());
            // A direct start must never show the dialog.
            assertNull(device.dialog());
        }
    }

    @Test
    public void withNeitherEachDocumentOffersAdobeReader() {
        Device device = new Device("");
        device.start();
        String install = device.app.getString(R.string.install_pdf);
        String[] documents = device.documents();
        for (int i = 0; i < documents.length; i++) {
            device.tap(i);
            AlertDialog dialog = device.dialog();
            assertTrue(documents[i], dialog.isShowing());
            assertEquals(documents[i], "Adobe Reader", shadowOf(dialog).getTitle());
            CharSequence message = shadowOf(dialog).getMessage();
            // The message may be empty or the install_pdf text, so both kinds of document are
            // accepted.
            assertTrue(documents[i], message.length() == 0 || install.contentEquals(message));
            assertNull(device.nextStarted());
            // Dismissing before the next tap ensures the next check sees a fresh dialog that is
            // showing.
            dialog.dismiss();
        }
    }

    @Test
    public void yesOpensTheStoreOfTheDevice() {
        // Each case pairs a maker with its expected store link. "Google" matches neither Amazon
        // nor samsung, so it stands for the default market link.
        String[][] cases = {
                {"Google", "market://details?id=com.adobe.reader"},
                {"Amazon", "amzn://apps/android?p=com.adobe.reader"},
                {"samsung", IntentHelper.getSamsungAppsUri("com.adobe.reader")},
        };
        Device device = new Device("", "store");
        device.start();
        for (String[] maker : cases) {
            // The maker changes while the same activity keeps running, so the store must be chosen
            // at the moment of the answer, not at start.
            ShadowBuild.setManufacturer(maker[0]);
            for (int i = 0; i < device.documents().length; i++) {
                device.tap(i);
                device.answer(device.dialog(), true);
                Intent started = device.nextStarted();
                assertEquals(maker[0] + " " + device.documents()[i], Uri.parse(maker[1]), started.getData());
                assertEquals(Intent.ACTION_VIEW, started.getAction());
            }
        }
    }

    @Test
    public void yesWithoutStoreOpensTheWebLink() {
        // Only a browser is installed, so the samsungapps link finds no handler and the web
        // fallback is taken.
        Device device = new Device("samsung", "browser");
        device.start();
        device.tap(0);
        device.answer(device.dialog(), true);
        assertEquals(Uri.parse("http://www.samsungapps.com/topApps/search.as?q=PDF"), device.nextStarted().getData());
    }

    @Test
    public void noClosesTheDialogAndStartsNothing() {
        // Store and browser are both installed, so an empty queue shows that no started nothing by
        // choice and not for lack of a handler.
        Device device = new Device("", "store", "browser");
        device.start();
        device.tap(0);
        AlertDialog dialog = device.dialog();
        device.answer(dialog, false);
        assertFalse(dialog.isShowing());
        assertNull(device.nextStarted());
    }
}
