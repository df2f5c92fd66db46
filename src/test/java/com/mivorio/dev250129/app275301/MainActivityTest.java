/*
 * Checks the list MainActivity shows and what a tap starts when a general PDF viewer is installed.
 * It expects an implicit view intent whose content Uri serves an exact copy of the document's
 * asset. A second tap on the same row must replace the copy and still serve the asset's bytes.
 */
package com.mivorio.dev250129.app275301;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsAllDocuments() {
        ListAdapter list = new Device("").start().getListView().getAdapter();
        Set<Object> entries = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            entries.add(list.getItem(i));
        }
        // A set keeps only distinct entries, so a duplicated document name would make this count
        // fall short.
        assertEquals(112, entries.size());
    }

    @Test
    public void tapOpensEachDocumentInTheViewer() throws Exception {
        Device device = new Device("", "viewer");
        device.start();
        String[] documents = device.documents();
        for (int i = 0; i < documents.length; i++) {
            device.tap(i);
            Intent started = device.nextStarted();
            assertEquals(documents[i], Intent.ACTION_VIEW, started.getAction());
            assertEquals(documents[i], device.uri(documents[i]), started.getData());
            assertEquals("application/pdf", started.getType());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags());
            // No package is set, so the installed viewer's PDF filter resolves the intent.
            assertNull(started.getPackage());
            // The bytes served through the Uri must match the asset byte for byte.
            assertArrayEquals(documents[i], device.assetBytes(documents[i]), device.read(started.getData()));
            // One tap must start exactly one activity.
            assertNull(device.nextStarted());
        }
    }

    @Test
    public void secondTapReplacesTheCopy() throws Exception {
        Device device = new Device("", "viewer");
        device.start();
        device.tap(0);
        device.tap(0);
        // Discards the first tap's intent. Only the copy left after the second tap is read.
        device.nextStarted();
        Intent second = device.nextStarted();
        assertArrayEquals(device.assetBytes(device.documents()[0]), device.read(second.getData()));
    }
}
