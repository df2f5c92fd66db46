/*
 * Copies a PDF asset, named by a string resource, into internal storage and opens it in an
 * external viewer through a FileProvider content URI. runIntent runs the steps in order: read the
 * name, ensure a subfolder, copy the asset, build the URI, then choose a viewer. A generic view
 * intent is used when any activity resolves it. Otherwise, or if starting it fails, an intent
 * pinned to one reader package is tried, and failing that a dialog offering store pages is shown.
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

public class Pdf14877 {

    /**
     * Skips a null stream and only logs a close failure, so cleanup in a finally block cannot
     * throw over the copy's result.
     */
    private void close(Closeable res) {
        if (res == null) return;
        try {
            res.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the Pdf14877 folder under getFilesDir already exists or mkdirs creates it;
     * runIntent stops before copying on false.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf14877");
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Streams the named asset into providerFile, returning false on any IOException from opening,
     * reading or writing, and true otherwise.
     */
    private boolean createProviderFile(Context context, String assetFileName, File providerFile) {
        if (providerFile.exists()) {
            providerFile.delete();
        }

        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = context.getAssets().open(assetFileName);
            fos = new FileOutputStream(providerFile);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, ending the loop; a 2500-byte asset is copied in
            // chunks of 1024, 1024 and 452 bytes, and an empty asset leaves an empty file.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike; fos is still null and skipped when opening the
            // asset threw.
            close(fis);
            close(fos);
        }

        return true;
    }

    /**
     * Action, PDF MIME type and default category are all that activity resolution matches on, so
     * no flags are set here.
     */
    private Intent getBasePDFIntent(Uri path) {
        final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri path) {
        Intent pdfIntent = getBasePDFIntent(path);
        // setFlags replaces any earlier flags, leaving only the read grant the receiving viewer
        // needs to open the content URI.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    /**
     * True when one or more activities resolve with MATCH_DEFAULT_ONLY.
     * False for a null context.
     */
    boolean isPDFReaderInstalled(Context context, Uri path) {
        if (context != null) {
            final Intent pdfIntent = getBasePDFIntent(path);
            final PackageManager manager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities declaring the default category, the ones
            // startActivity with this intent can reach.
            List<ResolveInfo> resolvedActivities = manager.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return (resolvedActivities != null && !resolvedActivities.isEmpty());
        }
        return false;
    }

    /**
     * Starts the read-granting intent restricted to one fixed reader package; reached from
     * runIntent when nothing resolves, or from openUsingGenericViewer after its start fails.
     */
    void openUsingAdobe(final Context context, Uri path) {
        if (context != null || path != null) {
            // As on the generic path, the read grant flag is set. A missing package leads to
            // a dialog, or to a toast if that throws ActivityNotFoundException.
            final Intent pdfAdobeIntent = getDataAndTypePDFIntent(path);
            pdfAdobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(pdfAdobeIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader")
                            .setMessage(R.string.install_pdf)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Device checks in IntentHelper, tried in order with the last
                                    // branch as default, pick the two URIs passed with the context
                                    // to IntentHelper.openMarket.
                                    if (IntentHelper.isAmazonDevice()) {
                                        IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (IntentHelper.isSamsungDevice()) {
                                        String samsungUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                        IntentHelper.openMarket(context, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        IntentHelper.openMarket(context, "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (ActivityNotFoundException ee) {
                    Toast toast = Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            path.toString();
        }
    }

    /**
     * Leaves the intent without a package so the system or the user picks the viewer; returns at
     * once when the start succeeds.
     */
    void openUsingGenericViewer(final Context context, Uri path) {
        if (context != null || path != null) {
            final Intent pdfIntent = getDataAndTypePDFIntent(path);

            try {
                context.startActivity(pdfIntent);
                return;
            } catch (ActivityNotFoundException e) {
                // fall back to Adobe Reader
                openUsingAdobe(context, path);
            }
        }
    }

    /**
     * Each guard below returns silently, so nothing is shown when the name is empty, the folder
     * cannot be made or the copy fails.
     */
    public void runIntent(Context context) {
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf14877_pdf);
        if ("".equals(pdfName)) {
            return;
        }

        if (!createActivityFolder(context)) {
            return;
        }

        final File newFile = new File(context.getFilesDir(), pdfName);
        if (!createProviderFile(context, pdfName, newFile)) {
            return;
        }

        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider authority.
        final Uri path = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", newFile);
        if (isPDFReaderInstalled(context, path)) {
            openUsingGenericViewer(context, path);
        } else {
            openUsingAdobe(context, path);
        }
    }
}
