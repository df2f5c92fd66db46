/*
 * Copies a PDF asset, chosen by a string resource, into the app's files directory, shares it
 * through a FileProvider content URI, and opens it in a PDF viewer. runIntent orders the steps. It
 * ensures a folder exists, copies the asset with createProviderFile, builds the URI, and then asks
 * the package manager whether any default activity handles PDFs. When one does,
 * openUsingGenericViewer launches it and falls back to openUsingAdobe if that launch throws.
 * Otherwise openUsingAdobe targets one fixed reader package and, if it is missing, offers a dialog
 * that opens a store page through IntentHelper. Nothing persists in fields, so each call repeats
 * the flow.
 */
package com.mivorio.dev250129.app275301;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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

public class Pdf14859 {

    /**
     * Returns true if the class-named folder under the files directory exists or mkdirs makes it,
     * and false only when creation fails, so runIntent stops before copying.
     */
    private boolean createActivityFolder(Context context) {
        File pdfFolder = new File(context.getFilesDir() + File.separator + "Pdf14859");
        if (!pdfFolder.exists())
        {
            return pdfFolder.mkdirs();
        }
        return true;
    }

    /**
     * Copies asset externalPdf into file and returns true only if no IOException arises. An older
     * copy is deleted first so the new one replaces it. A missing asset makes open throw, so the
     * method returns false.
     */
    private boolean createProviderFile(Context context, String externalPdf, File file) {
        if (file.exists()) {
            file.delete();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(externalPdf);
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];

            int bytesRead;
            // The loop stops when read returns -1 at end of stream. A 2048-byte asset reads as
            // 1024 and 1024 bytes, then -1, so there are two writes.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Executes on both outcomes; close skips any stream left null, such as the output
            // stream when opening the asset threw.
            close(inputStream);
            close(outputStream);
        }
    }

    /**
     * Swallows an IOException from close so it cannot change the copy's result; a null argument
     * returns at once.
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
     * Used only to query the package manager and never launched, so no read-grant flag is set.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the target app read the content URI, and both launch
     * paths use this intent. setFlags overwrites any earlier flags.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True if at least one MATCH_DEFAULT_ONLY activity can view a PDF at this URI; a null context
     * returns false with no query.
     */
    boolean isPDFReaderInstalled(Context context, Uri uri) {
        if (context != null)
        {
            Intent intent = getBasePDFIntent(uri);
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            return resolveInfo != null && !resolveInfo.isEmpty();
        }
        return false;
    }

    /**
     * Starts the view intent restricted to one package. If unresolved, ActivityNotFoundException
     * opens a cancelable yes/no dialog; yes launches a store link, and no cancels the dialog.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null || uri != null)
        {
            Intent intent = getDataAndTypePDFIntent(uri);

            // With a package set, only that app may resolve the intent, so the launch fails
            // instead of choosing another viewer.
            intent.setPackage("com.adobe.reader");

            try {
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                // If building or showing the dialog throws ActivityNotFoundException, a short
                // market_not_installed toast is displayed.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // The device checks run in order and the first true one wins,
                                    // with the last branch as the default. Each branch gives
                                    // openMarket an app-scheme URI and a web URL.
                                    if (IntentHelper.isAmazonDevice() == true) {
                                        final String amazonName = "amzn://apps/android?p=com.adobe.reader";
                                        final String amazonWeb = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
                                        IntentHelper.openMarket(context, amazonName, amazonWeb);
                                    } else if (IntentHelper.isSamsungDevice() == true) {
                                        final String samsungName = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                        final String samsungWeb = "http://www.samsungapps.com/topApps/search.as?q=PDF";

                                        IntentHelper.openMarket(context, samsungName, samsungWeb);
                                    } else {
                                        final String googleName = "market://details?id=com.adobe.reader";
                                        final String googleWeb = "https://play.google.com/store/apps/details?id=com.adobe.reader";

                                        IntentHelper.openMarket(context, googleName, googleWeb);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (ActivityNotFoundException ex) { Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show(); }
            }
            uri.toString();
        }
    }

    /**
     * Tries the default viewer first. On ActivityNotFoundException it defers to openUsingAdobe,
     * which adds the fixed-package attempt and the install prompt.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null || uri != null)
        {
            Intent intent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, uri);
            }
        }
    }

    /**
     * Entry point. The asset name is read from the string resource Pdf14859_pdf, and an empty
     * value means nothing is done.
     */
    public void runIntent(Context context) { Resources res = context.getApplicationContext().getResources();
        String externalPdf = res.getString(R.string.Pdf14859_pdf);
		if(!"".equals(externalPdf))
        {
            if (createActivityFolder(context))
            {
                // The copy goes directly into the files directory under the asset's own name.
                File file = new File(context.getFilesDir(), externalPdf);
                if (createProviderFile(context, externalPdf, file))
                {
                    // getUriForFile throws IllegalArgumentException unless a provider with this
                    // authority has a path covering this file.
                    Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", file);
                    // A resolvable viewer takes the generic path; otherwise the code goes straight
                    // to the fixed-package path with its install prompt.
                    if (isPDFReaderInstalled(context, uri) == true)
                    {
                        openUsingGenericViewer(context, uri);
                    }
                    else
                    {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        } }
}
