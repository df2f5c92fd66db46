/*
 * Copies one PDF bundled in the app's assets into internal storage and opens it with an Android
 * view intent. runIntent drives the flow: it reads the asset name from a string resource, makes
 * sure a folder under the files directory exists, copies the asset, wraps the copy in a
 * FileProvider content URI, then picks a viewer. If the package manager reports any default PDF
 * viewer, the generic intent is tried first. Otherwise, or when that launch fails, an explicit
 * launch of one reader package is tried, and its failure leads to a dialog offering that package's
 * store page. No state is kept between calls, so each run copies the file again.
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

/**
 * Holds no fields; every method takes the Context it needs, so a fresh instance per use behaves
 * the same as a shared one.
 */
public class Pdf14785 {

    /**
     * Tolerates null because a stream that failed to open is still null in createProviderFile's
     * finally block. It swallows the IOException so that a failed close of the input still lets
     * the output be closed and does not replace that method's return value.
     */
    private void close(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        // The path is built by string concatenation as <filesDir>/Pdf14785. The copied PDF itself
        // goes straight into filesDir, so this folder only decides whether runIntent goes on.
        final File sourcedir = new File(context.getFilesDir() + File.separator + "Pdf14785");
        // A folder that already exists counts as success. A new one succeeds only if mkdirs
        // creates it, and false stops runIntent before any copy.
        if (!sourcedir.exists()) {
            if (sourcedir.mkdirs()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns true only after the whole asset has been written. Any IOException, such as no asset
     * named filename or a write error, is printed and yields false, so runIntent opens nothing.
     */
    private boolean createProviderFile(Context context, String filename, File destfile) {
        // Removes a copy left by an earlier run so each call writes the file afresh.
        if (destfile.exists())
            destfile.delete();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(filename);
            outputStream = new FileOutputStream(destfile);
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the asset, which ends the loop; a 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            while ((n = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, n);
            // The finally block still runs after this return, closing both streams before the
            // caller sees true.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Input is closed before output; close skips whichever stream was never opened.
            close(inputStream);
            close(outputStream);
        }
        return false;
    }

    /**
     * Carries no read-grant flag. It is used for the package query.
     */
    private Intent getBasePDFIntent(final Uri uri) {
        // CATEGORY_DEFAULT is needed because isPDFReaderInstalled queries with MATCH_DEFAULT_ONLY,
        // which matches only activities that accept that category.
        final Intent pdfintent = new Intent(Intent.ACTION_VIEW);
        pdfintent.setDataAndType(uri, "application/pdf");
        pdfintent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfintent;
    }

    /**
     * Same view intent as getBasePDFIntent plus the read grant; every real launch uses this one.
     */
    private Intent getDataAndTypePDFIntent(final Uri uri) {
        final Intent pdfintent = new Intent(Intent.ACTION_VIEW);
        pdfintent.setDataAndType(uri, "application/pdf");
        // setFlags replaces all flags, leaving only the read grant, which lets the chosen viewer
        // read the FileProvider content URI it could not open otherwise.
        pdfintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfintent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfintent;
    }

    /**
     * Reports whether at least one activity can view a PDF at uri. A null context gives false
     * without a query, and only whether the list is empty matters, not which apps are in it.
     */
    boolean isPDFReaderInstalled(final Context context, final Uri uri) {
        boolean foundapps = false;
        if(context != null) {
            final Intent pdfIntent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(pdfIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (apps != null && !apps.isEmpty())
                foundapps = true;
        }
        return foundapps;
    }

    /**
     * With a null context or uri nothing happens; otherwise a launch limited to one reader package
     * is tried, and the install dialog appears if it fails.
     */
    void openUsingAdobe(final Context context, final Uri uri) {
        if(context != null && uri != null) {
            final Intent pdfintent = getDataAndTypePDFIntent(uri);
            // setPackage makes the intent explicit, so startActivity throws
            // ActivityNotFoundException when that package is absent, and that is what leads to the
            // dialog.
            pdfintent.setPackage("com.adobe.reader");
            //try to launch adobe explicitly
            try {
                context.startActivity(pdfintent);
            } catch (ActivityNotFoundException ex) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    // The message comes from R.string.install_pdf, and because the dialog is
                    // cancelable, back dismisses it like the negative button.
                    builder.setTitle("Adobe Reader")
                            .setMessage(R.string.install_pdf).setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // The store is chosen by the order of these checks: the first
                                    // IntentHelper device test that matches wins, and the last
                                    // branch covers every other device. Each call passes a
                                    // store-specific link and a web link for the same listing.
                                    if (IntentHelper.isAmazonDevice()) {
                                        //amazon app store
                                        IntentHelper.openMarket(
                                                context,
                                                "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader"
                                        );
                                    } else if (IntentHelper.isSamsungDevice()) {
                                        // The store link comes from IntentHelper.getSamsungAppsUri with
                                        // the package name, not from a literal.
                                        String samsungUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                        IntentHelper.openMarket(
                                                context,
                                                samsungUri,
                                                "http://www.samsungapps.com/topApps/search.as?q=PDF"
                                        );
                                    } else {
                                        IntentHelper.openMarket(
                                                context,
                                                "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader"
                                        );
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Declining only closes the dialog; the PDF stays unopened.
                                    dialog.cancel();
                                }
                            });
                    android.support.v7.app.AlertDialog dlg = builder.create();
                    dlg.show();
                } catch (ActivityNotFoundException e) {
                    // If an ActivityNotFoundException is raised while the dialog is built or
                    // shown, a short toast with R.string.market_not_installed is shown instead.
                    Toast toast = Toast.makeText(context,
                            R.string.market_not_installed, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            uri.toString();
        }
    }

    /**
     * Lets the system pick any PDF viewer. When none accepts the intent, it falls back to
     * openUsingAdobe with the same uri, and null arguments do nothing.
     */
    void openUsingGenericViewer(final Context context, final Uri uri) {
        if(context != null && uri != null) {
            final Intent pdfintent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(pdfintent);
            } catch(ActivityNotFoundException ex) {
                openUsingAdobe(context, uri);
            }
        }
    }

    /**
     * Each step must succeed before the next one runs, and any failure stops silently without a
     * message to the user.
     */
    public void runIntent(Context context) {
        //Copy the pdf to local filesystem
        String filename = context.getApplicationContext().getResources().getString(R.string.Pdf14785_pdf);
        // An empty resource value means no PDF is set, so nothing happens. A value of guide.pdf,
        // for example, reads the asset guide.pdf and writes <filesDir>/guide.pdf.
        if(!"".equals(filename)) {
            if (createActivityFolder(context)) {
                final File destfile = new File(context.getFilesDir(), filename);
                if (createProviderFile(context, filename, destfile)) {
                    // The authority must match a provider declared in the manifest, and the file's
                    // directory must be among that provider's paths, or getUriForFile throws
                    // IllegalArgumentException.
                    final Uri uri = FileProvider.getUriForFile(
                            context,
                            "com.mivorio.dev250129.app275301",
                            destfile);
                    // When no viewer is found, the explicit reader launch and its install dialog
                    // are used directly.
                    if(isPDFReaderInstalled(context, uri)) {
                        openUsingGenericViewer(context, uri);
                    } else {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }

}
