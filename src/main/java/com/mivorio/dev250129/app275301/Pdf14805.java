/*
 * Copies one PDF asset into internal storage, exposes it through a FileProvider content URI and
 * asks the system to show it. runIntent runs the steps in order, each only if the last succeeded:
 * read the asset name from a string resource, ensure a folder, copy the asset, build the URI, then
 * pick a viewer. If a default PDF viewer is found, it gets an implicit intent. Otherwise a fixed
 * reader package is tried, and if that is missing a dialog offers a store page chosen by device
 * type.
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

/**
 * Opens a bundled PDF asset with Intents through a FileProvider uri.
 */
public class Pdf14805 {

    /**
     * Closes without throwing and only logs a failure, so the finally block in createProviderFile
     * still reaches the second stream when the first close fails.
     */
    private void close(Closeable closable) {
        if (closable == null) return;
        try {
            closable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds filesDir plus separator plus this class's simple name. Returns true when the
     * directory already exists or mkdirs creates it; runIntent stops on false.
     */
    private boolean createActivityFolder(Context ctx) {
        File folder = new File(ctx.getFilesDir() + File.separator + Pdf14805.class.getSimpleName());
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Returns true only after the whole asset stream is written. A missing asset or write error is
     * logged and yields false, after both streams are closed.
     */
    private boolean createProviderFile(Context ctx, String assetName, File destFile) {
        // Delete if exists
        if (destFile.exists()) destFile.delete();

        // Copy the asset into the destination file
        InputStream is = null;
        OutputStream os = null;
        try {
            is = ctx.getAssets().open(assetName);
            os = new FileOutputStream(destFile);
            byte[] buff = new byte[1024];
            int bytesRead = 0;
            // read returns -1 at end of stream, which ends the loop. A 2500-byte asset could
            // arrive as 1024, 1024 and 452 bytes, each written with its exact count so stale
            // buffer bytes never reach the file.
            while ((bytesRead = is.read(buff)) > 0) {
                os.write(buff, 0, bytesRead);
            }
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            close(is);
            close(os);
        }

        return false;
    }

    /**
     * Has no grant flag because it is only used to ask the package manager which activities could
     * view a PDF.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * setFlags replaces any flags with the read grant, which lets the receiving viewer open this
     * app's FileProvider content URI.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the set an implicit
     * startActivity can reach. A null context yields false.
     */
    boolean isPDFReaderInstalled(Context ctx, Uri uri) {
        boolean result = false;
        if (ctx != null) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            result = ((list != null) && (!list.isEmpty()));
        }
        return result;
    }

    /**
     * Sends the granted intent to one fixed reader package. If the system finds no such activity,
     * a cancelable yes/no dialog asks whether to install it.
     */
    void openUsingAdobe(final Context ctx, Uri uri) {
        if (ctx != null || uri != null) {
            // Make the granted view intent explicit for Adobe Reader
            Intent intent = getDataAndTypePDFIntent(uri);
            intent.setPackage("com.adobe.reader");

            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Adobe Reader not installed, offer market-based installation
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf)
                            .setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The first matching device check wins. Each branch hands
                            // IntentHelper.openMarket a store-specific URI plus a web URL.
                            if (IntentHelper.isAmazonDevice()) {
                                // Amazon device, open the Amazon store
                                IntentHelper.openMarket(ctx, "amzn://apps/android?p=com.adobe.reader",
                                        "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (IntentHelper.isSamsungDevice()) {
                                String samsungUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                IntentHelper.openMarket(ctx, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                // Otherwise open the Play Store
                                IntentHelper.openMarket(ctx, "market://details?id=com.adobe.reader",
                                        "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException anf) {
                    // The click handlers run after show() returns, so this catch only covers
                    // building and showing the dialog.
                    Toast.makeText(ctx, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            uri.toString();
        }
    }

    /**
     * Leaves the package unset so the system may resolve any PDF viewer. If none resolves, control
     * falls to openUsingAdobe.
     */
    void openUsingGenericViewer(Context ctx, Uri uri) {
        if (ctx != null || uri != null) {
            // Make the base view intent, WITHOUT explicit package, so any viewer can take the intent
            Intent intent = getDataAndTypePDFIntent(uri);

            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                // Fall back to Adobe Reader
                openUsingAdobe(ctx, uri);
            }
        }
    }

    /**
     * Entry point. An empty resource value, a folder failure or a copy failure ends the run with
     * no feedback.
     */
    public void runIntent(Context ctx) {
        String pdfResource = ctx.getApplicationContext().getResources().getString(R.string.Pdf14805_pdf);
        if (!"".equals(pdfResource)) {
            if (createActivityFolder(ctx)) {
                File file = new File(ctx.getFilesDir(), pdfResource);
                if (createProviderFile(ctx, pdfResource, file)) {

                    // The authority must match a provider declared in the manifest. getUriForFile
                    // throws IllegalArgumentException when the file lies outside that provider's
                    // configured paths.
                    Uri pdfUri = FileProvider.getUriForFile(ctx,
                            "com.mivorio.dev250129.app275301",
                            file
                    );

                    if (isPDFReaderInstalled(ctx, pdfUri)) {
                        openUsingGenericViewer(ctx, pdfUri);
                    } else {
                        openUsingAdobe(ctx, pdfUri);
                    }
                }
            }
        }
    }
}
