/*
 * Copies a PDF bundled in the app's assets into internal storage and asks another app to display
 * it. runIntent drives the flow: it reads the asset name from a string resource, makes sure a
 * Pdf14808 subfolder exists under the files directory, copies the asset to a file of the same
 * name, and wraps that file in a FileProvider content URI. It then asks the package manager
 * whether any PDF viewer is installed. A found viewer is tried first, and its failure falls back
 * to openUsingAdobe; with no viewer, openUsingAdobe is called directly and targets one fixed
 * package, offering an app-store dialog when that package is missing.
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

public class Pdf14808 {

    /**
     * Close helper for the finally block of createProviderFile, where either stream may still be
     * null if opening failed; close errors are only printed, so they never replace the copy
     * result.
     */
    private void close(Closeable obj) {
        if (obj == null) return;
        try {
            obj.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        // Builds the path filesDir/Pdf14808; runIntent stops before copying when this folder can
        // neither be found nor created.
        String activityDir = context.getFilesDir() + File.separator  + "Pdf14808";
        File folder = new File(activityDir);
        if (!folder.exists()) {

            // mkdirs also creates missing parent directories and returns false on failure, which
            // makes this method report false.
            if (!folder.mkdirs()) {

                return false;
            }
        }
        return true;
    }

    private boolean createProviderFile(Context context, String srcFileName, File dstFile) {
        // An earlier copy is removed first so each run writes the asset afresh; the result of
        // delete is not checked.
        if (dstFile.exists()) dstFile.delete();

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(srcFileName);
            // If the asset cannot be opened, the IOException comes before this line, so os stays
            // null and the finally block skips it.
            os = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte asset
            // is written as 1024, 1024 and 452 bytes.
            while((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(is);
            close(os);
        }
    }


    /**
     * Used for the installed-viewer query; it carries no read grant because nothing is launched
     * with it.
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
        // setFlags replaces any existing flags with the read grant, which lets the receiving
        // viewer open the FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);



        return intent;
    }

    boolean isPDFReaderInstalled(Context context, Uri uri) {

        boolean isPDFReaderInstalled = false;

        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, the
            // category an implicit startActivity call requires.
            final List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            // True when at least one activity can handle a PDF view; a null context yields false
            // without any query.
            isPDFReaderInstalled = (apps != null && !apps.isEmpty());
        }

        return isPDFReaderInstalled;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context == null && uri == null) return;


        Intent i = getDataAndTypePDFIntent(uri);
        // Restricting the intent to this package makes startActivity throw
        // ActivityNotFoundException when that app is absent, which leads to the install dialog
        // below.
        i.setPackage( "com.adobe.reader" );


        try {
            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            try {


                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                final android.support.v7.app.AlertDialog mDialog = builder.setTitle("Adobe Reader")
                        .setMessage(R.string.install_pdf)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // Yes picks a store through the IntentHelper device checks and passes
                            // openMarket a store URI plus a web URI.
                            public void onClick(DialogInterface dialog, int id) {
                                // Send the user to whichever app store is available
                                if (IntentHelper.isAmazonDevice()) {
                                    IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (IntentHelper.isSamsungDevice()) {
                                    String samsungUrl = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                    IntentHelper.openMarket(context, samsungUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");

                                } else {
                                    IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No just dismisses the dialog, and the PDF stays unopened.
                                dialog.cancel();

                            }
                        })
                        .create();
                mDialog.show();
            } catch (ActivityNotFoundException e2) {
                // Reached if an ActivityNotFoundException escapes building or showing the dialog;
                // the user gets a short toast instead.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();

            }
        }
        uri.toString();
    }

    void openUsingGenericViewer(final Context context, Uri uri) {
        if (context == null && uri == null) return;
        Intent intent = getDataAndTypePDFIntent(uri);


        try {

            // Launches whichever viewer the system resolves; if none accepts the intent, control
            // moves to the package-specific attempt.
            context.startActivity(intent);


        } catch (ActivityNotFoundException anfe) {

            openUsingAdobe(context, uri);
        }

    }

    public void runIntent(Context context) {
        // The resource value serves both as the asset name and as the name of the copy under
        // filesDir.
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf14808_pdf);
        // An empty name means no PDF is configured, so nothing is copied or opened.
        if ("".equals(fileName)) return;
        if (!createActivityFolder(context)) return;

        File providerFile = new File(context.getFilesDir(), fileName);
        if (createProviderFile(context, fileName, providerFile)) {
            // getUriForFile needs this authority to match a declared FileProvider and the file to
            // fall under one of its configured paths.
            Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", providerFile);
            // A viewer found by the query gets the generic intent; otherwise the code goes
            // straight to the package-specific attempt and its install dialog.
            if (isPDFReaderInstalled(context, uri)) {
                openUsingGenericViewer(context, uri);
            } else {
                openUsingAdobe(context, uri);
            }
        }
    }
}
