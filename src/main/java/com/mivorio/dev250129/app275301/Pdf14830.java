/*
 * Copies a PDF asset, whose file name comes from a string resource, into the app's internal files
 * directory and opens it in an external viewer through a content URI. runIntent drives the
 * sequence: it resolves the name, makes sure a per-class folder exists, copies the asset, builds
 * the URI, and then opens the file with whatever reader the package manager reports or goes
 * straight to the fixed reader package. When no activity accepts the view intent, the user gets a
 * dialog that leads to an app store page chosen by device type. No state is kept between calls;
 * every step works from the passed Context.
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
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf14830 {

    /**
     * Null is ignored and an IOException on close is only printed, so the finally block in
     * createProviderFile can close both streams even when one was never opened.
     */
    private void close(Closeable closeable) {
        if (null == closeable) {
            return;
        }

        try {
            closeable.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Succeeds when the folder under getFilesDir() already exists or mkdirs creates it; runIntent
     * stops on false.
     */
    private boolean createActivityFolder(Context context) {
        final File folder = new File(context.getFilesDir() + File.separator + "Pdf14830");
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Returns true only when the whole asset was copied; any IOException while opening or copying
     * yields false.
     */
    private boolean createProviderFile(Context context, String filename, File providerFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Any earlier copy is removed first so each run writes a fresh file from the asset.
            if (providerFile.exists())
                providerFile.delete();
            inputStream = context.getAssets().open(filename);
            outputStream = new FileOutputStream(providerFile);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; for a 2500-byte asset the
            // loop writes 1024, 1024 and 452 bytes, writing only the count read each time so a
            // partly filled last buffer adds no stale bytes.
            int readBytes = inputStream.read(buffer);
            while (readBytes > 0) {
                outputStream.write(buffer, 0, readBytes);
                readBytes = inputStream.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure; a stream whose open failed is still null here, which
            // close tolerates.
            close(inputStream);
            close(outputStream);
        }
        return true;
    }

    /**
     * Used only for the package-manager query, so it carries no permission flag.
     */
    private Intent getBasePDFIntent(Uri local) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(local, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri local) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(local, "application/pdf");
        // setFlags replaces any existing flags with the read grant, letting the receiving viewer
        // read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Method for testing if one (or more) PDF Readers are installed
     *
     * @param local the file to query
     */
    boolean isPDFReaderInstalled(final Context context, final Uri local) {
        // Stays false when context is null, so a missing context reads as no reader installed.
        boolean foundReader = false;
        if (null != context) {
            final Intent intent = getBasePDFIntent(local);
            final PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, the
            // ones an implicit startActivity can resolve.
            List<ResolveInfo> list = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (null != list && !list.isEmpty()) {
                foundReader = true;
            }
        }
        return foundReader;
    }

    /**
     * Method for spawning Adobe Reader.
     *
     * @param local   the file to open
     */
    void openUsingAdobe(final Context context, final Uri local) {
        if (null != context || null != local) {
            // Launch Adobe Reader if Available
            final Intent intent = getDataAndTypePDFIntent(local);
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is absent, which is what leads to the
            // install dialog below.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ae) {
                try {
                    // Ask the user for downloading Adobe Reader
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader");
                    builder.setMessage(R.string.install_pdf).setCancelable(true);
                    // The positive button picks a store through two IntentHelper device checks and
                    // passes a primary and a backup address to IntentHelper.openMarket; each
                    // branch returns, so only one store is opened.
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (IntentHelper.isAmazonDevice()) {
                                String url = "amzn://apps/android?p=com.adobe.reader";
                                String BackUpUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
                                IntentHelper.openMarket(context, url, BackUpUrl);
                                return;
                            } else if (IntentHelper.isSamsungDevice()) {
                                String url = "";
                                String backupUrl = "";
                                String searchTerm = "PDF";
                                // The primary address comes from IntentHelper, and the backup is a
                                // search URL built from searchTerm, ending in "?q=PDF".
                                url = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                backupUrl = "http://www.samsungapps.com/topApps/search.as?q=" + searchTerm;
                                IntentHelper.openMarket(context, url, backupUrl);
                                return;
                            }
                            // Reached only when neither device check matched.
                            String url = "market://details?id=com.adobe.reader";
                            String BackUpUrl = "https://play.google.com/store/apps/details?id=com.adobe.reader";
                            IntentHelper.openMarket(context, url, BackUpUrl);
                        }
                    });
                    // Declining only dismisses the dialog, and the copied file stays in the files
                    // directory.
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (final ActivityNotFoundException _ae) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            local.toString();
        }
    }

    /**
     * Leaves the package unset, so the system chooses the user's default PDF handler or shows a
     * chooser.
     */
    void openUsingGenericViewer(final Context context, final Uri path) {
        if (null != context || null != path) {
            // Open using the user default/installed pdf reader
            final Intent intent = getDataAndTypePDFIntent(path);
            try {
                context.startActivity(intent);
            } catch (final ActivityNotFoundException ae) {
                // If no handler resolves after all, this falls back to the fixed-package path,
                // which ends in the install dialog.
                openUsingAdobe(context, path);
            }
        }
    }


    /**
     * Entry point: each step returns early on failure, so a later step runs only after the one
     * before it succeeded, and the caller is never told of a failure.
     */
    public void runIntent(Context context) {
        final String filename = context.getApplicationContext().getResources().getString(R.string.Pdf14830_pdf);
        // An empty resource value means no asset is configured, so nothing is copied or opened.
        if ("".equals(filename)) {
            return;
        }
        if (!createActivityFolder(context)) {
            return;
        }
        // The copy goes directly into getFilesDir() under the asset's own name, so a name
        // "guide.pdf" becomes files/guide.pdf.
        final File providerFile = new File(context.getFilesDir(), filename);
        if (!createProviderFile(context, filename, providerFile)) {
            return;
        }
        // The authority must match a FileProvider declared for the app and the file must lie under
        // one of its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        final Uri local = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", providerFile);
        // Uses the generic viewer when at least one default activity handles PDFs; otherwise the
        // fixed reader package is tried directly.
        if(isPDFReaderInstalled(context, local)){
            openUsingGenericViewer(context, local);
        } else {
            openUsingAdobe(context, local);
        }
    }

}
