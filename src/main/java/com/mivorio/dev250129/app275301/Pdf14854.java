/*
 * Opens a PDF bundled in the app's assets: runIntent reads the asset name from a string resource,
 * copies the asset into internal storage, wraps the copy in a FileProvider content URI and hands
 * it to a viewer. A package-manager query picks the route, either an implicit view intent or a
 * launch aimed at one fixed reader package. If that package is missing, a dialog offers a store
 * page chosen by IntentHelper's device checks. An empty name or a failed folder or copy step ends
 * runIntent without feedback.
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

public class Pdf14854 {

    /**
     * Logs an IOException instead of rethrowing it, so a failure closing the input cannot stop the
     * output from being closed in createProviderFile's finally block.
     */
    private void close(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True if the class-named folder under getFilesDir() already exists or mkdirs creates it;
     * runIntent stops when this is false.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf14854");
        return folder.exists() || folder.mkdirs();
    }

    // Copies the bundled asset into the given file so it can be shared through the FileProvider.
    private boolean createProviderFile(Context context, String assetName, File file) {
        // Any earlier copy is removed first so each call writes the asset afresh; the delete
        // result is not checked.
        if (file.exists()) {
            file.delete();
        }

        InputStream input = null;
        OutputStream output = null;

        try {
            input = context.getAssets().open(assetName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1, so a 2500-byte asset is written as
            // 1024, 1024, then 452 bytes. A missing asset throws IOException and the method
            // returns false.
            while(true) {
                int read = input.read(buffer);
                if(read <= 0) {
                    break;
                }

                output.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            this.close(input);
            this.close(output);
        }
    }

    /**
     * Intent used only for the resolver query, so it needs no read grant; CATEGORY_DEFAULT matches
     * the MATCH_DEFAULT_ONLY flag used there.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The read grant lets the chosen viewer read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when at least one default activity handles application/pdf for this URI; a null context
     * yields false, which sends runIntent to openUsingAdobe.
     */
    boolean isPDFReaderInstalled(Context context, Uri uri) {
        boolean installed = false;
        if (context != null) {
            Intent intent = this.getBasePDFIntent(uri);
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                installed = true;
            } else {
                installed = false;
            }
        }

        return installed;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);
            // Naming the package limits the intent to that app, so startActivity throws
            // ActivityNotFoundException when it is absent, and that exception opens the install
            // dialog.
            intent.setPackage("com.adobe.reader");

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Offer to install Adobe Reader from the store matching the device
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if(IntentHelper.isAmazonDevice()) {
                                IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if(IntentHelper.isSamsungDevice()) {
                                String storeUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                IntentHelper.openMarket(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }

                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException e1) {
                    // Shown when the dialog step throws ActivityNotFoundException.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }

            uri.toString();
        }
    }

    /**
     * Falls back to openUsingAdobe when no viewer accepts the implicit intent, so a failed launch
     * still reaches the install prompt. A null context or URI does nothing.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                this.openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(Context context) {
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf14854_pdf);
        // An empty resource value means no PDF is configured, so nothing is copied or opened.
        if (!"".equals(pdfName)) {
            if (this.createActivityFolder(context)) {
                File file = new File(context.getFilesDir(), pdfName);
                if (this.createProviderFile(context, pdfName, file)) {
                    // The authority must match this app's declared FileProvider and the file must
                    // lie under one of its paths, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", file);
                    // A resolvable viewer takes the generic path; otherwise the fixed reader
                    // package is tried, which leads to the install prompt if it is missing too.
                    if (this.isPDFReaderInstalled(context, uri)) {
                        this.openUsingGenericViewer(context, uri);
                    } else {
                        this.openUsingAdobe(context, uri);
                    }
                }
            }
        }

    }
}
