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

public class Pdf14822 {

    /*
     * closes an object if it is closable
     */
    private void close(Closeable c) {

        // nothing to close if the object passed is null
        if (c == null)
            return;

        try {
            // A failed close is only logged, so the second close in the finally block still runs.
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * creates the folder of this activity inside the application's files directory
     */
    private boolean createActivityFolder(Context context) {
        File startingDir = new File(context.getFilesDir() + File.separator + "Pdf14822");
        // Returns true when the folder already exists, and mkdirs runs only otherwise. runIntent
        // goes no further if this returns false.
        return startingDir.exists() || startingDir.mkdirs();
    }

    /*
     * copies the pdf file inside the application's assets folder to the device memory
     */
    private boolean createProviderFile(Context context, String fileAssetName, File providerFile) {
        if (providerFile.exists())
            providerFile.delete();

        InputStream fis = null;
        OutputStream fos = null;

        try {
            // prepares the streams
            fis = context.getAssets().open(fileAssetName);
            fos = new FileOutputStream(providerFile);

            // actually copies the files
            byte[] buf = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Only the first length bytes
            // of buf are written, so a 2500-byte asset goes out as 1024, 1024 and 452 bytes.
            while ((length = fis.read(buf)) > 0) {
                fos.write(buf, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even after a failure. close skips whichever one is still
            // null because opening it never happened.
            close(fis);
            close(fos);
        }

        return true;
    }

    /*
     * creates the base PDF intent to share with other viewers
     */
    private Intent getBasePDFIntent(Uri pdfFileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfFileUri, "application/pdf");
        // startActivity adds CATEGORY_DEFAULT anyway. Setting it here keeps the MATCH_DEFAULT_ONLY
        // query and the launch matching the same activities.
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /*
     * creates an PDF intent for generic PDF viewers
     */
    private Intent getDataAndTypePDFIntent(Uri pdfFileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfFileUri, "application/pdf");
        // setFlags replaces any earlier flags. The read grant lets the receiving viewer open this
        // app's FileProvider content Uri, which it has no access to otherwise.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /*
     * checks if the user's device already has a PDF viewer installed
     */
    boolean isPDFReaderInstalled(Context context, Uri pdfFileUri) {
        if (context != null) {
            List<ResolveInfo> launchables;
            Intent intent = getBasePDFIntent(pdfFileUri);

            // gets the list of activities that can be used to see the PDF file
            launchables = context.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            // true as soon as at least one viewer can handle the PDF file
            return (launchables != null && !launchables.isEmpty());
        }
        return false;
    }

    /*
     * opens the PDF file using Adobe Reader
     */
    void openUsingAdobe(final Context context, Uri pdfFileUri) {
        // A null context or Uri makes this a no-op.
        if (context != null && pdfFileUri != null) {
            Intent intent = getDataAndTypePDFIntent(pdfFileUri);
            // Limiting the intent to the com.adobe.reader package makes startActivity throw
            // ActivityNotFoundException when that package is absent, which leads to the install
            // dialog below.
            intent.setPackage("com.adobe.reader");

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Adobe Reader is missing, offers to install it from the store
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(DialogInterface dialog, int whichButton) {
                                    // The first matching store check wins. Each openMarket call
                                    // gets a store-scheme URI and a web URI for the same listing.
                                    if (IntentHelper.isAmazonDevice()) {
                                        IntentHelper.openMarket(context,
                                                "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else {
                                        if (IntentHelper.isSamsungDevice()) {
                                            String samsungUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                            IntentHelper.openMarket(context,
                                                    samsungUri,
                                                    "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                        } else
                                            IntentHelper.openMarket(context, "market://details?id=com.adobe.reader",
                                                    "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            pdfFileUri.toString();
        }
    }

    /*
     * opens the PDF file using a generic PDF viewer
     */
    void openUsingGenericViewer(Context context, Uri pdfFileUri) {
        if (context != null && pdfFileUri != null) {
            Intent intent = getDataAndTypePDFIntent(pdfFileUri);

            // tries to start the generic PDF viewer
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no viewer took the intent, falls back to Adobe Reader
                openUsingAdobe(context, pdfFileUri);
            }
        }
    }

    /*
     * gets the asset that has the pdf file to open and runs the intent
     */
    public void runIntent(Context context) {
        // gets the asset file that has the PDF to open
        String fileAssetName = context.getApplicationContext().getResources().getString(R.string.Pdf14822_pdf);

        // An empty resource value means no PDF is set up, so nothing is copied or opened.
        if (!fileAssetName.isEmpty()) {
            if (createActivityFolder(context)) {
                File providerFile = new File(context.getFilesDir(), fileAssetName);
                // Once the copy succeeds, the file is exposed through FileProvider. The authority
                // string must equal the provider's declared authority, and getUriForFile throws
                // IllegalArgumentException for a file outside its configured paths.
                if (createProviderFile(context, fileAssetName, providerFile))
                {
                    // makes a Uri out of the converted provider file
                    Uri pdfFileUri = FileProvider.getUriForFile(
                            context,
                            "com.mivorio.dev250129.app275301",
                            providerFile);

                    // checks if the user has a PDF viewer
                    if (isPDFReaderInstalled(context, pdfFileUri))
                        openUsingGenericViewer(context, pdfFileUri);
                    else
                        openUsingAdobe(context, pdfFileUri);
                }
            }
        }
    }
}
