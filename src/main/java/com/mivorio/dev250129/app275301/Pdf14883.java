/*
 * Copies a PDF asset, named by a string resource, into the app's internal files directory and
 * opens it in a viewer through a FileProvider content URI. runIntent drives the steps in order: it
 * resolves the name, ensures a subfolder exists, copies the asset, builds the URI, then asks the
 * PackageManager whether any activity handles application/pdf. If one does, openUsingGenericViewer
 * launches a VIEW intent and falls back to openUsingAdobe on ActivityNotFoundException; if none
 * does, openUsingAdobe runs directly. The class holds no fields, so each call works only from its
 * arguments.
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

public class Pdf14883 {

    /**
     * Prints and swallows any IOException so a failing close cannot break the finally block that
     * calls it; null is skipped, which covers a stream that never opened.
     */
    private void close(Closeable object) {
        if (object == null) return;
        try {
            object.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        // Returns true if the Pdf14883 folder already exists or mkdirs() creates it; runIntent
        // silently stops on false.
        File activityFolder = new File(context.getFilesDir() + File.separator
                + "Pdf14883");
        if (!activityFolder.exists()) {
            return activityFolder.mkdirs();
        }
        return true;
    }

    /**
     * Returns false on any IOException, including a missing asset at open(); an existing file at
     * the target path is deleted before the copy.
     */
    private boolean createProviderFile(Context context, String document,
                                       File providerFile) {
        if (providerFile.exists()) {
            providerFile.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(document);
            outputStream = null;
            outputStream = new FileOutputStream(providerFile);
            // Copies in 1024-byte chunks until read() returns -1; for example, a 2500-byte asset
            // is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure, including after the catch's return false.
            close(inputStream);
            close(outputStream);
        }
        return true;
    }

    /**
     * Carries no read-grant flag. It is used for the resolver query.
     */
    private Intent getBasePDFIntent(Uri pUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the FileProvider URI without its
     * own permission; setFlags replaces earlier flags, so later ones need addFlags.
     */
    private Intent getDataAndTypePDFIntent(Uri pUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one activity handles the PDF view intent.
     * A null context yields false.
     */
    boolean isPDFReaderInstalled(final Context context, Uri pUri) {
        boolean bResult = false;
        if (context != null) {
            Intent intentPDF = getBasePDFIntent(pUri);
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which is how
            // startActivity resolves implicit intents.
            List<ResolveInfo> infosPDF = pm.queryIntentActivities(intentPDF,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (infosPDF != null && !infosPDF.isEmpty()) {
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * If the fixed target package is missing, startActivity throws ActivityNotFoundException and a
     * cancelable yes/no dialog is shown instead; if that path also throws it, a short toast
     * appears.
     */
    void openUsingAdobe(final Context context, Uri pUri) {
        if (!(context == null && pUri == null)) {
            Intent adobeIntent = getDataAndTypePDFIntent(pUri);
            // setPackage makes the intent go to that one package, even when other PDF apps are
            // installed.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(adobeIntent);
            } catch (ActivityNotFoundException anfe1) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The positive button passes a primary link and a fallback web
                                    // link to IntentHelper.openMarket, and isAmazonDevice() and
                                    // isSamsungDevice() decide which pair is used.
                                    if (IntentHelper.isAmazonDevice()) {
                                        String urlString = "amzn://apps/android?p=com.adobe.reader";
                                        String webUrlString = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
                                        IntentHelper.openMarket(context, urlString,
                                                webUrlString);
                                    } else if (IntentHelper.isSamsungDevice()) {
                                        String packageName = "com.adobe.reader";
                                        String webUrlString = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                        String urlString = IntentHelper.getSamsungAppsUri(packageName);
                                        IntentHelper.openMarket(context, urlString, webUrlString);
                                    } else {
                                        String urlString = "market://details?id=com.adobe.reader";
                                        String webUrlString = "https://play.google.com/store/apps/details?id=com.adobe.reader";
                                        IntentHelper.openMarket(context, urlString,
                                                webUrlString);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog marketAlert = builder.create();
                    marketAlert.show();
                } catch (ActivityNotFoundException anfe2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            pUri.toString();
        }
    }

    /**
     * No package is set, so the system picks the handler; a launch failure falls through to
     * openUsingAdobe.
     */
    void openUsingGenericViewer(final Context context, Uri pUri) {
        if (!(context == null && pUri == null)) {
            Intent intentPDF = getDataAndTypePDFIntent(pUri);
            try {
                context.startActivity(intentPDF);
            } catch (ActivityNotFoundException anfe3) {
                openUsingAdobe(context, pUri);
            }
        }
    }

    public void runIntent(Context context) {
        // The name is read through the application context; an empty name ends the method with no
        // action.
        String document = context
                .getApplicationContext()
                .getResources()
                .getString(R.string.Pdf14883_pdf);
        if (!"".equals(document)) {
            if (createActivityFolder(context)) {
                // The copy sits directly in getFilesDir() under the asset's name, replacing the
                // previous copy on each run.
                File providerFile = new File(context.getFilesDir(), document);
                if (createProviderFile(context, document,
                        providerFile)) {
                    // The authority must match a FileProvider declared in the manifest that
                    // exposes this path, or getUriForFile throws IllegalArgumentException.
                    Uri pUri = FileProvider.getUriForFile(context,
                            "com.mivorio.dev250129.app275301", providerFile);
                    // The query uses the ungranted intent because the grant flag does not change
                    // which activities match.
                    boolean thereIsAReader = isPDFReaderInstalled(
                            context, pUri);
                    if (thereIsAReader == true) {
                        openUsingGenericViewer(context, pUri);
                    } else {
                        openUsingAdobe(context, pUri);
                    }
                }
            }
        }
    }
}
