/*
 * Copies the PDF asset named by R.string.Pdf14861_pdf into internal storage and asks the system to
 * show it. runIntent runs the steps in a fixed order: it validates the name, ensures a folder,
 * copies the bytes, makes a FileProvider content URI, then chooses a viewer. When some viewer
 * resolves, a generic view launch is tried. Otherwise, or on failure, a launch pinned to one
 * reader package follows, and if that fails a dialog offers an app store. Nothing is kept between
 * calls.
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

public class Pdf14861 {
    /**
     * Swallows any IOException after printing it, so a close in a finally block cannot change the
     * copy result; null means the stream was never opened.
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

    /**
     * True if the subfolder was already there or mkdirs created it; false stops runIntent.
     */
    private boolean createActivityFolder(Context context) {
        File f = new File(context.getFilesDir() + File.separator + "Pdf14861");
        return f.exists() || f.mkdirs();
    }

    /**
     * Returns true only once the entire asset was read and written with no IOException; a missing
     * asset or a failed write yields false.
     */
    private boolean createProviderFile(Context context, String assetFileName, File outFile) {
        if (outFile.exists()) {
            outFile.delete();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetFileName);
            os = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; for example, a 2500-byte asset is written as 1024,
            // 1024 and 452 bytes.
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // This block also runs after the return true above, so both streams are closed on
            // every path.
            close(is);
            close(os);
        }
        return false;
    }

    /**
     * This intent is a probe that is never launched, so it carries no grant flag. It has the same
     * action, type and category as the launched intent, so both match the same viewers.
     */
    private Intent getBasePDFIntent(Uri contentUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri contentUri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(contentUri, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // lets the viewer read the FileProvider URI
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    boolean isPDFReaderInstalled(Context context, Uri contentUri) {
        if (context != null) {
            // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which are those
            // an implicit startActivity can reach; any non-empty list counts as a reader.
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(getBasePDFIntent(contentUri), PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    void openUsingAdobe(final Context context, final Uri contentUri) {
        if (context != null && contentUri != null) {
            Intent externalIntent = getDataAndTypePDFIntent(contentUri);
            // With an explicit package, startActivity throws ActivityNotFoundException when that
            // package is missing, rather than choosing another viewer.
            externalIntent.setPackage("com.adobe.reader");
            try {
                // No FLAG_ACTIVITY_NEW_TASK is set and the dialog below needs an Activity window,
                // so context needs to be an Activity.
                context.startActivity(externalIntent);
            } catch (ActivityNotFoundException ex) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            // Each branch passes openMarket a store-specific URI and a web URI;
                            // devices matching neither check take the last branch.
                            if (IntentHelper.isAmazonDevice()) {
                                IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (IntentHelper.isSamsungDevice()) {
                                String samsungUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                IntentHelper.openMarket(context, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    // This only shows the dialog; the store launch happens later in onClick, after
                    // this method has returned.
                    builder.create().show();
                } catch (ActivityNotFoundException noMarket) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            contentUri.toString();
        }
    }

    void openUsingGenericViewer(Context context, Uri contentUri) {
        if (context != null && contentUri != null) {
            Intent pdfIntent = getDataAndTypePDFIntent(contentUri);
            try {
                context.startActivity(pdfIntent);
            } catch (ActivityNotFoundException ex) {
                openUsingAdobe(context, contentUri);
            }
        }
    }

    /**
     * context must be non-null, because it is dereferenced before any null check in the helpers.
     */
    public void runIntent(Context context) {
        String assetFileName = context.getApplicationContext().getResources().getString(R.string.Pdf14861_pdf);
        // Short-circuit evaluation means an empty name ends the flow before mkdirs or any copy
        // runs.
        if (!"".equals(assetFileName) && createActivityFolder(context)) {
            File providerFile = new File(context.getFilesDir(), assetFileName);
            if (createProviderFile(context, assetFileName, providerFile)) {
                // getUriForFile throws IllegalArgumentException if the file is outside the paths
                // configured for this authority, and that exception is not caught here.
                Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", providerFile);
                if (isPDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }
}
