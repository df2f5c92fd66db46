/*
 * Copies a PDF asset, named by a string resource, into internal storage, wraps the copy in a
 * FileProvider content URI and asks another app to display it. runIntent drives the flow, and each
 * step returns a boolean; a false result ends the run without telling the user. A package-manager
 * probe picks the first attempt. When any default activity accepts PDFs, a generic view intent is
 * started; otherwise an intent bound to one fixed reader package is tried, and if that package is
 * absent the user gets a store prompt.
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

public class Pdf14840 {

    /**
     * A failure on close is only printed, so the finally blocks that call this never throw from
     * it.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        // Returns true when the folder already exists or mkdirs creates it; false stops runIntent
        // before any copy.
        File folder = new File(context.getFilesDir() + File.separator + "Pdf14840");
        return folder.exists() || folder.mkdirs();
    }

    private boolean createProviderFile(Context context, String assetName, File providerFile) {
        if (providerFile.exists()) {
            providerFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;

        // An asset that cannot be opened or a failed write lands in the catch and yields false.
        // The finally closes whichever streams were opened, and close skips the null ones.
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(providerFile);

            int read;
            // Copies in 1 KB chunks: a 2500-byte asset takes reads of 1024, 1024 and 452 bytes,
            // then read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * No grant flag; used for the resolve query.
     */
    private Intent getBasePDFIntent(Uri pdfUri) {
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setDataAndType(pdfUri, "application/pdf");
        testIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return testIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri pdfUri) {
        Intent dataAndTypeIntent = new Intent(Intent.ACTION_VIEW);
        dataAndTypeIntent.setDataAndType(pdfUri, "application/pdf");
        // The read grant lets the receiving app open this FileProvider URI; setFlags replaces any
        // flags already on the intent rather than adding to them.
        dataAndTypeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        dataAndTypeIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return dataAndTypeIntent;
    }

    boolean isPDFReaderInstalled(Context context, Uri pdfUri) {
        if (context != null) {
            Intent testIntent = getBasePDFIntent(pdfUri);
            // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones an
            // implicit startActivity can reach, so a non-empty list means the generic intent
            // should find a handler.
            List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

            return infoList != null && !infoList.isEmpty();
        }

        return false;
    }

    void openUsingAdobe(final Context context, Uri pdfUri) {
        if(context == null && pdfUri == null)
            return;
        Intent intent = getDataAndTypePDFIntent(pdfUri);
        // Binding the intent to one package makes startActivity throw ActivityNotFoundException
        // when that package is not installed, which leads to the install prompt below.
        intent.setPackage("com.adobe.reader");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int id) {
                                // IntentHelper's device checks are tried in order; each branch
                                // hands IntentHelper.openMarket a store-scheme URI and a web URI
                                // for the same package.
                                if (IntentHelper.isAmazonDevice()) {
                                    IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (IntentHelper.isSamsungDevice()) {
                                    IntentHelper.openMarket(context, IntentHelper.getSamsungAppsUri("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } catch (android.content.ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        pdfUri.toString();
    }

    void openUsingGenericViewer(Context context, Uri pdfUri) {
        if(context == null && pdfUri == null)
            return;
        Intent intent = getDataAndTypePDFIntent(pdfUri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity accepts the generic intent, the fixed reader package is tried next.
            openUsingAdobe(context, pdfUri);
        }
    }

    public void runIntent(Context context) {
        // An empty resource value skips every step, so nothing is copied or opened.
        String pdfFilename = context.getApplicationContext().getResources().getString(R.string.Pdf14840_pdf);
        if (!"".equals(pdfFilename)) {
            if (createActivityFolder(context)) {
                File providerFile = new File(context.getFilesDir(), pdfFilename);

                if (createProviderFile(context, pdfFilename, providerFile)) {
                    // getUriForFile throws IllegalArgumentException if the file lies outside the
                    // paths configured for this authority in the app's FileProvider setup.
                    Uri pdfUri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", providerFile);

                    if (isPDFReaderInstalled(context, pdfUri)) {
                        openUsingGenericViewer(context, pdfUri);
                    } else {
                        openUsingAdobe(context, pdfUri);
                    }
                }
            }
        }
    }
}
