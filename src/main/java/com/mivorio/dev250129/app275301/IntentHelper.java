/*
 * Reads Build.MANUFACTURER to tell which app store the device has, builds the samsungapps link for
 * a package, and starts a VIEW intent for a store link. When nothing on the device handles that
 * link, it opens the web link instead.
 */
package com.mivorio.dev250129.app275301;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Picks the app store of the device and opens a listing in it.
 */
public class IntentHelper {

    public static boolean isAmazonDevice() {
        // The match ignores case, so "AMAZON" and "amazon" count as well.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getSamsungAppsUri(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    /**
     * Opens the store link; when no app takes it, opens the web link instead.
     */
    public static void openMarket(Context context, String storeUri, String webUri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            // Only the first start is guarded. If no activity handles the web link either, that
            // second ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}
