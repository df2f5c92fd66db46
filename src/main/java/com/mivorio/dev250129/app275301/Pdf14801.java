/*
 * Copies a PDF named by a string resource from the app's assets into internal storage, wraps it in
 * a FileProvider content URI and hands it to a viewer. runIntent drives every step in order: read
 * the name, check the folder, copy, build the URI, then open it in any installed PDF viewer or
 * else in one fixed reader package, which offers an install prompt when that package is absent. A
 * failed copy step ends the call silently.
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

public class Pdf14801 {

    /**
     * Accepts a stream that was never opened and swallows IOException, so the finally block in
     * createProviderFile still reaches the second close when the first one fails.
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

    /**
     * Succeeds when the folder already exists or mkdirs creates it; false only when creation
     * fails, and runIntent then stops before copying.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf14801");
        if (folder.exists())
            return true;
        return folder.mkdirs();
    }

    // Copies the named asset into filePath, replacing any existing file.
    private boolean createProviderFile(Context context, String assetName, File filePath) {
        if (filePath.exists())
            filePath.delete();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(filePath);
            byte buffer[] = new byte[1024];
            int length;
            // read returns -1 at end of stream, ending the loop; data moves in chunks of at most
            // 1024 bytes, so a 2500-byte asset could arrive as 1024, 1024 and 452.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            // A missing asset or a write error yields false, and runIntent returns without opening
            // anything; a partly written file may remain.
            e.printStackTrace();
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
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
        // setFlags replaces any earlier flags; the read grant lets the receiving viewer open the
        // content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the set an implicit
     * startActivity can reach; a null context counts as no reader.
     */
    boolean isPDFReaderInstalled(Context context, Uri uri) {
        if (context == null)
            return false;
        Intent intent = getBasePDFIntent(uri);
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos != null && !infos.isEmpty();
    }

    /**
     * Opens the PDF in Adobe Reader, or offers to install it from the app store.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context == null || uri == null)
            return;
        Intent intent = getDataAndTypePDFIntent(uri);
        // Pinning the package makes the intent reach only that reader; if it is absent,
        // startActivity throws and the install dialog below is shown.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException unused) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Adobe Reader")
                        .setMessage(R.string.install_pdf)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int i) {


                                // Exactly one openMarket call runs, since each store-specific
                                // branch returns and the last call covers devices matching neither
                                // check; each passes a store URI and then a web URI.
                                if (IntentHelper.isAmazonDevice()) {
                                    IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    return;
                                } else if (IntentHelper.isSamsungDevice()) {
                                    String storeUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                    IntentHelper.openMarket(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    return;
                                }

                                IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

                builder.create().show();

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        uri.toString();
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if (context == null || uri == null)
            return;
        Intent intent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            openUsingAdobe(context, uri);
        }

    }

    public void runIntent(Context context) {
        String assetPdfName = context.getApplicationContext().getResources().getString(R.string.Pdf14801_pdf);
        // An empty resource value means there is no PDF to show, so nothing is created or
        // launched.
        if (assetPdfName.isEmpty()) {
            return;
        }
        if (!createActivityFolder(context))
            return;
        File activityPdf = new File(context.getFilesDir(), assetPdfName);
        if (!createProviderFile(context, assetPdfName, activityPdf))
            return;
        // The authority must match a FileProvider declared in the manifest; getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", activityPdf);

        // With no resolvable viewer the fixed reader is tried directly, leading to the install
        // prompt if it is missing too.
        if (isPDFReaderInstalled(context, uri))
            openUsingGenericViewer(context, uri);
        else
            openUsingAdobe(context, uri);
    }
}
