/*
 * Reads the setup from system properties, builds a Device and prints each step. It lists the
 * documents, then, only if the matching property is set, taps a row, prints the intents started
 * and the dialog, and answers it. Each step stops the run when its property or dialog is missing.
 * Any intent with a content Uri is read back to show what a viewer would get.
 */
package com.mivorio.dev250129.app275301;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Runs the app in Robolectric as a device would: mvn -q test -Dtest=Launch -Dapps=viewer,store
 * -Dmaker=samsung -Dtap=0 -Danswer=yes. Not named like a test, so the suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        String apps = System.getProperty("apps", "");
        Device device = new Device(System.getProperty("maker", ""),
                apps.isEmpty() ? new String[0] : apps.split(","));
        ListAdapter list = device.start().getListView().getAdapter();
        System.out.println("MainActivity lists " + list.getCount() + " documents:");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + i + ": " + list.getItem(i));
        }
        String tap = System.getProperty("tap");
        if (tap == null) {
            return;
        }
        // The tap value must be a decimal row index. Anything else makes parseInt throw.
        System.out.println("tap " + tap + ": " + list.getItem(Integer.parseInt(tap)));
        device.tap(Integer.parseInt(tap));
        printStarted(device);
        AlertDialog dialog = device.dialog();
        // No dialog means the tap started something directly, and its intent was already printed.
        if (dialog == null) {
            return;
        }
        System.out.println("dialog: title \"" + shadowOf(dialog).getTitle() + "\", message \""
                + shadowOf(dialog).getMessage() + "\"");
        String answer = System.getProperty("answer");
        if (answer == null) {
            return;
        }
        System.out.println("answer " + answer);
        // Any answer other than exactly "yes" presses no.
        device.answer(dialog, "yes".equals(answer));
        printStarted(device);
        System.out.println(dialog.isShowing() ? "the dialog is still open" : "the dialog closed");
    }

    private static void printStarted(Device device) throws Exception {
        // Drains the whole queue of started intents, so nothing is left over for the next step.
        for (Intent intent = device.nextStarted(); intent != null; intent = device.nextStarted()) {
            System.out.println("started: action " + intent.getAction() + ", data " + intent.getData()
                    + ", type " + intent.getType() + ", flags 0x" + Integer.toHexString(intent.getFlags())
                    + ", package " + intent.getPackage());
            if ("content".equals(intent.getData().getScheme())) {
                byte[] bytes = device.read(intent.getData());
                System.out.println("  the viewer reads " + bytes.length + " bytes: "
                        + new String(Arrays.copyOf(bytes, Math.min(bytes.length, 60)), StandardCharsets.ISO_8859_1)
                                .replace("\n", "\\n") + "...");
            }
        }
    }
}
