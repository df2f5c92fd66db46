/*
 * Copies a PDF asset, named by a string resource, into internal storage and opens it in a PDF
 * viewer through a FileProvider content URI. runIntent calls the steps in order: resolve the asset
 * name, ensure a folder under the files directory, copy the asset, build the URI, then query for
 * activities that view PDFs. If any are found, the generic view intent is tried, falling back to
 * the fixed reader package. If none are found, that package is tried directly, with a dialog
 * offering its store page when missing. The class holds no fields.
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

public class Pdf14791 {

    /**
     * Null-safe, so the finally block can hand over a stream that was never opened. A failing
     * close is printed only.
     */
    private void close(Closeable closeable) {
        if (null == closeable)
            return;

        try {
            closeable.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Returns true if the folder exists, else whatever mkdirs reports. On false, runIntent returns
     * before copying.
     */
    private boolean createActivityFolder(Context context) {

        File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf14791");

        if (activityFolder.exists()) {
            return true;
        }

        return activityFolder.mkdirs();
    }

    /**
     * Reports true only after a complete copy with no IOException. A missing asset or an
     * unwritable destination reports false.
     */
    private boolean createProviderFile(Context context, String sourceFileFullPath, File destinationFile) {

        // Removes the previous copy so each run writes the asset again. The delete outcome is not
        // checked.
        if (destinationFile.exists()) {
            destinationFile.delete();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {

            inputStream = context.getAssets().open(sourceFileFullPath);
            outputStream = new FileOutputStream(destinationFile);

            int read;
            // Data moves in 1024-byte blocks. For example, a 2048-byte asset takes two full
            // writes, and the third read returns -1 to end the loop.
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
            }

            // The finally block closes both streams before this true is returned.
            return true;

        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            close(inputStream);
            close(outputStream);
        }

        return false;
    }

    /**
     * Has no URI read grant; serves the package query.
     */
    private Intent getBasePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    /**
     * The launch intent: the view intent plus a read grant, letting the chosen app open the
     * private file's content URI.
     */
    private Intent getDataAndTypePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        // setFlags replaces all flags, so only the read grant remains.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when at least one default-category activity handles the PDF view intent. A null context
     * gives false, so runIntent calls openUsingAdobe.
     */
    boolean isPDFReaderInstalled(Context context, Uri fileUri) {
        if (null != context) {

            Intent intent = getBasePDFIntent(fileUri);
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY returns only activities with CATEGORY_DEFAULT, the set
            // startActivity draws on for an implicit intent.
            final List<ResolveInfo> lri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            return lri != null && !lri.isEmpty();
        }
        return false;
    }

    /**
     * Targets a single named reader package. When it cannot start, a dialog's positive button
     * opens the store listing for it.
     */
    void openUsingAdobe(final Context context, Uri fileUri) {
        if (null == context && null == fileUri)
            return;

        Intent intent = getDataAndTypePDFIntent(fileUri);

        // Binding the intent to one package makes ActivityNotFoundException mean that package is
        // missing or cannot view the file.
        intent.setPackage("com.adobe.reader");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noActivity) {
            try {

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The store is chosen by the first matching device check. Every openMarket
                        // call gets a store-scheme URI and an http(s) URL for the listing.
                        if (IntentHelper.isAmazonDevice()) {

                            IntentHelper.openMarket(
                                    context,
                                    "amzn://apps/android?p=com.adobe.reader",
                                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader"
                            );

                        } else if (IntentHelper.isSamsungDevice()) {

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
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancels the dialog. The cancelable setting also lets back or an outside
                        // tap close it.
                        dialogInterface.cancel();
                    }
                });

                builder.create().show();

            } catch (android.content.ActivityNotFoundException noActivityAgain) {
                // Executes only when an ActivityNotFoundException comes out of the dialog code in
                // this try block.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        fileUri.toString();
    }

    /**
     * Lets any viewer take the file, with the read grant. With no match, openUsingAdobe runs, so
     * the user still gets the install prompt.
     */
    void openUsingGenericViewer(final Context context, Uri fileUri) {
        if (null == context && null == fileUri) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(fileUri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noActivity) {
            openUsingAdobe(context, fileUri);
        }
    }

    /**
     * Entry point. An empty resource, a folder failure or a copy failure ends it without any
     * signal to the caller.
     */
    public void runIntent(final Context context) {

        // One value is both the asset path and the target file name. For example, report.pdf is
        // read from assets and written to filesDir/report.pdf.
        String sourceFileFullPath = context.getApplicationContext().getResources().getString(R.string.Pdf14791_pdf);

        if (sourceFileFullPath.isEmpty())
            return;

        if (!createActivityFolder(context))
            return;

        File providerFile = new File(context.getFilesDir(), sourceFileFullPath);

        if (!createProviderFile(context, sourceFileFullPath, providerFile))
            return;

        // The authority must equal a declared FileProvider's authority with paths covering the
        // files directory, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", providerFile);

        // The query uses the intent without the grant flag. The generic path runs only when a
        // handler was reported.
        if (isPDFReaderInstalled(context, fileUri)) {
            openUsingGenericViewer(context, fileUri);
        } else {
            openUsingAdobe(context, fileUri);
        }
    }
}
