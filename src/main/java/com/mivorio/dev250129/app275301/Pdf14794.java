/*
 * Copies one PDF from the app's assets into internal storage and hands it to an external viewer.
 * runIntent runs the sequence: it reads the asset name from a string resource, ensures a folder
 * exists, copies the asset into getFilesDir, wraps the copy in a FileProvider content URI, and
 * checks through PackageManager whether any activity views PDFs. When such an activity exists,
 * openUsingGenericViewer starts a view intent granting read access and falls back to
 * openUsingAdobe if that fails. openUsingAdobe targets one fixed reader package and, when it is
 * missing, shows a dialog that leads to an app store.
 */
package com.mivorio.dev250129.app275301;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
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

// Run the required pdf file for this menu.
public class Pdf14794 {
    private boolean createActivityFolder(Context context) {
        // Yields true for an existing or newly created folder; runIntent performs no copy when it
        // is false.
        File folder = new File(context.getFilesDir() + File.separator + "Pdf14794");
        return folder.exists() || folder.mkdirs();
    }

    private void close(Closeable closeable) {
        // Null is allowed because the copy's finally block may run before a stream was opened.
        // Close errors are logged only, so the remaining stream still gets closed.
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Create a temporary file in internal storage for sharing to FileProvider
    private boolean createProviderFile(Context context, String fileName , File file) {
        // An old copy is removed first so every run rewrites the asset; the delete outcome is
        // ignored.
        if (file.exists()) {
            file.delete();
        }
        AssetManager am = context.getAssets();
        OutputStream out = null;
        InputStream in = null;

        try {
            in = am.open(fileName);
            out = new FileOutputStream(file);

            // Copy the bits from asset manager to our internal
            byte[] buffer = new byte[1024];
            int read;
            // read gives -1 at end of stream, which stops the loop. A 2048-byte asset, say, is
            // written as two 1024-byte chunks.
            while((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // By the time this block runs the return value is set, so closing cannot alter it.
            // After an IOException a partly written file can remain.
            close(in);
            close(out);
        }
    }


    // Bring up PDF Document view
    // Intent for the external PDF Reader only
    private Intent getBasePDFIntent(Uri localURI) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(localURI, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    // Intent for the generic PDF Reader chooser, also, we need to grant temporary read access to the document
    private Intent getDataAndTypePDFIntent(Uri localURI) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(localURI, "application/pdf");
        // setFlags replaces every flag already on the intent. The grant allows the receiving app
        // to read the FileProvider URI, which it could not open without it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isPDFReaderInstalled(Context context, Uri localURI) {
        boolean state = false;
        if (context != null) {
            // Check that there is one app at least
            Intent intent = getBasePDFIntent(localURI);
            PackageManager manager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps just the activities declaring CATEGORY_DEFAULT, which are
            // the ones an implicit startActivity reaches.
            List<ResolveInfo> resolveInfo = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && !resolveInfo.isEmpty()) {
                state = true;
            }
        }
        return state;
    }

    void openUsingAdobe(Context context, Uri localURI) {
        // Open PDF document with Adobe Reader Mobile
        if (context == null && localURI == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(localURI);
        // Pinning the intent to one package makes startActivity throw ActivityNotFoundException
        // when that package is missing, which triggers the install dialog.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle("Adobe Reader")
                        .setCancelable(true);

                adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // IntentHelper's device checks choose the store link; each branch gives
                        // openMarket a store URI first and a web URL second.
                        if (IntentHelper.isAmazonDevice()) {
                            IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                        } else if (IntentHelper.isSamsungDevice()) {
                            String samsungUri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                            IntentHelper.openMarket(context, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                        } else {
                            IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    }
                });
                adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog adbChoose = adb.create();
                adbChoose.show();

            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        localURI.toString();
    }

    void openUsingGenericViewer(Context context, Uri localURI) {
        if (context == null && localURI == null) {
            return;
        }

        // Open PDF document with generic PDF reader
        Intent intent = getDataAndTypePDFIntent(localURI);
        try {
            // If no activity takes the intent, the fixed-package path is tried and may end in the
            // install dialog.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUsingAdobe(context, localURI);
        }

    }

    public void runIntent(Context context) {
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf14794_pdf);
        if (!fileName.isEmpty()) {
            if (createActivityFolder(context)) {
                // The copy goes to the files directory root under the asset's own name, so an
                // asset named intro.pdf becomes filesDir/intro.pdf.
                File pdfFile = new File(context.getFilesDir(),fileName);
                // Create the temporary file through the Provider
                if (createProviderFile(context, fileName, pdfFile)) {
                    // The authority must equal that of a FileProvider declared in the manifest
                    // whose paths cover this file, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri localURI = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", pdfFile);
                    // This check builds the intent without a grant flag. If no handler turns up,
                    // the generic viewer is skipped and the fixed reader package is tried
                    // directly.
                    if (isPDFReaderInstalled(context, localURI)) {
                        openUsingGenericViewer(context, localURI);
                    } else {
                        openUsingAdobe(context, localURI);
                    }
                }
            }
        }
    }
}
