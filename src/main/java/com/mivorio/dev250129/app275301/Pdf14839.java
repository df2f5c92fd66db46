/*
 * Places a PDF from the app's assets in internal storage and launches a viewer on it with a
 * FileProvider content URI. runIntent reads the asset name, checks a folder, copies the asset,
 * creates the URI, then checks whether the package manager resolves any PDF viewer. With a viewer
 * present the generic launch is used; otherwise, or when that launch throws, an intent locked to
 * one reader package is tried, and when that fails a dialog offers a store page picked by device
 * vendor checks.
 */
package com.mivorio.dev250129.app275301;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf14839 {

    /**
     * Skips never-opened null streams and logs close errors, so a failing first close cannot block
     * the second.
     */
    private void close(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(final Context context) {
        File path = new File(context.getFilesDir() + File.separator + "Pdf14839");
        // Passes for an existing folder or a successful mkdirs; false halts runIntent.
        if (!(path.exists() || path.mkdirs()))
            return false;
        return true;
    }

    private boolean createProviderFile(final Context context, final String fileName, File file) {
        boolean result = false;
        InputStream inputStream = null;
        OutputStream output = null;
        try {
            // Removes any earlier copy before rewriting it from the asset.
            if (file.exists())
                file.delete();
            inputStream = context.getAssets().open(fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // read gives -1 at end; a 2100-byte asset goes out as 1024, 1024 and 52 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            // Set only once the copy finishes cleanly; an IOException anywhere leaves false.
            result = true;
        } catch (final IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            close(inputStream);
            close(output);
        }
        return result;
    }

    /**
     * Only resolved by the installed-viewer check, so no URI grant is attached.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, "application/pdf");
        target.addCategory(Intent.CATEGORY_DEFAULT);
        return target;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, "application/pdf");
        // setFlags replaces all flags with the read grant the viewer needs for the provider URI.
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.addCategory(Intent.CATEGORY_DEFAULT);
        return target;
    }

    boolean isPDFReaderInstalled(final Context context, Uri uri) {
        boolean result = false;
        if (context != null) {
            Intent baseIntent = getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY returns activities that accept CATEGORY_DEFAULT, as an implicit
            // launch requires.
            final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
            result = ((list != null) && (!list.isEmpty()));
        }
        return result;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if ((context != null) || (uri != null)) {
            Intent target = getDataAndTypePDFIntent(uri);
            // Restricting the package targets one reader only; if absent,
            // ActivityNotFoundException is thrown.
            target.setPackage("com.adobe.reader");
            try {
                context.startActivity(target);
            } catch (final ActivityNotFoundException e) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Vendor checks in IntentHelper select the store; each openMarket call
                            // has a store-app URI plus web fallback.
                            if (IntentHelper.isAmazonDevice())
                                IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            else if (IntentHelper.isSamsungDevice()) {
                                final String uriString = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                IntentHelper.openMarket(context, uriString, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else
                                IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (final ActivityNotFoundException innerException) {
                    // Covers ActivityNotFoundException thrown while building or showing the
                    // dialog.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            uri.toString();
        }
    }

    void openUsingGenericViewer(final Context context, Uri uri) {
        if ((context != null) || (uri != null)) {
            Intent target = getDataAndTypePDFIntent(uri);
            try {
                // Any matching viewer can take the intent; if none does, the pinned-package route
                // follows.
                context.startActivity(target);
            } catch (final ActivityNotFoundException e) {
                openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(final Context context) {
        File path;
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf14839_pdf);
        // An empty asset name or failed folder check ends the run with no file written.
        if ((!"".equals(fileName)) && (createActivityFolder(context))) {
            path = new File(context.getFilesDir(), fileName);
            if (createProviderFile(context, fileName, path)) {
                // Throws IllegalArgumentException if no provider with this authority covers the
                // file's location.
                Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", path);
                // Generic viewing is preferred; the pinned reader is tried directly only when no
                // viewer resolves.
                if (isPDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }
}
