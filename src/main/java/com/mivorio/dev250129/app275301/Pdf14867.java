/*
 * Copies a PDF from the app's assets into internal storage and asks another app to show it.
 * runIntent drives the whole flow. It reads the asset name from a string resource, checks a
 * subfolder, copies the asset into the files directory and wraps the copy in a FileProvider
 * content URI. It then launches any viewer that resolves, or else targets one fixed reader
 * package. If that package cannot start, a dialog offers to open a store page for it. No fields
 * are kept, so runs share nothing but the copied file on disk.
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

public class Pdf14867 {
    /**
     * Null-tolerant close, so the finally block can pass streams that were never opened; a close
     * failure is only printed, not propagated.
     */
    private void close(Closeable resourceToClose) {
        if (resourceToClose == null)
            return;
        try {
            resourceToClose.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context ctx) {
        // Builds the folder path under getFilesDir by string concatenation; only its existence
        // matters to runIntent, which stops when the folder is missing and cannot be created.
        File dir = new File(ctx.getFilesDir() + File.separator + "Pdf14867");
        return dir.exists() || dir.mkdirs();
    }

    private boolean createProviderFile(Context ctx, String fileName, File destinationFile) {
        // Any earlier copy is deleted first, so the file is rewritten from the asset on every
        // successful run.
        if (destinationFile.exists())
            destinationFile.delete();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getAssets().open(fileName);
            out = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; for example, a
            // 2500-byte asset is written as 1024, 1024 and 452 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // An IOException, for instance from an asset name that does not exist, falls through
            // to return false, so runIntent stops before building a URI.
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return false;
    }

    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces any existing flags; this one lets the receiving viewer read the
        // FileProvider content URI, which it could not open otherwise.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isPDFReaderInstalled(Context ctx, Uri uri) {
        boolean appFound = false;
        if (ctx != null) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = ctx.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // A null or empty result means no viewer resolves the intent; a null ctx also yields
            // false, which routes callers to the package-targeted path.
            appFound = (list != null && !list.isEmpty());
        }
        return appFound;
    }

    void openUsingAdobe(final Context ctx, Uri uri) {
        if (ctx == null && uri == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(uri);
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that app is absent, which leads to the install dialog.
        intent.setPackage("com.adobe.reader");
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ctx);
                builder.setTitle("Adobe Reader")
                        .setMessage(R.string.install_pdf)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The pair of store URIs depends on IntentHelper's device checks;
                                // each call passes a store-scheme URI together with a web URL.
                                if (IntentHelper.isAmazonDevice()) {
                                    IntentHelper.openMarket(ctx,
                                            "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (IntentHelper.isSamsungDevice()) {
                                    String url = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                    IntentHelper.openMarket(ctx,
                                            url,
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    IntentHelper.openMarket(ctx,
                                            "market://details?id=com.adobe.reader",
                                            "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(ctx, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        uri.toString();
    }

    void openUsingGenericViewer(Context ctx, Uri uri) {
        if (ctx == null && uri == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(uri);
        try {
            // Launches whatever viewer the system picks; if none resolves, it falls back to the
            // package-targeted path and its install prompt.
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUsingAdobe(ctx, uri);
        }
    }

    public void runIntent(Context ctx) {
        String assetFileName = ctx.getApplicationContext().getResources().getString(R.string.Pdf14867_pdf);
        if (assetFileName.isEmpty())
            return;
        if (!createActivityFolder(ctx))
            return;
        File providerFile = new File(ctx.getFilesDir(), assetFileName);
        if (!createProviderFile(ctx, assetFileName, providerFile))
            return;
        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // file, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(ctx, "com.mivorio.dev250129.app275301", providerFile);
        if (isPDFReaderInstalled(ctx, uri))
            openUsingGenericViewer(ctx, uri);
        else
            openUsingAdobe(ctx, uri);
    }
}
