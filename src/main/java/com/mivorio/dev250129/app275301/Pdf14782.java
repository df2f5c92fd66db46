/*
 * Moves a bundled PDF asset into private app files and requests a viewer for it. runIntent orders
 * the work: it fetches the file name from a string resource, verifies or creates a subfolder of
 * getFilesDir(), copies the asset, derives a FileProvider content URI, then decides on an opener.
 * An open view intent is sent whenever some installed activity handles PDFs. Otherwise the Adobe
 * Reader package is targeted, and a dialog offers to install it if it is absent. A false result
 * from the name check, the folder step or the copy aborts without telling the user.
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

public class Pdf14782 {

    private static final String ADOBE_READER_APP = "com.adobe.reader";

    public void runIntent(Context context) {
        // The resource value serves as both the asset path and the output file name; an empty
        // value stops everything here.
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf14782_pdf);
        if (!"".equals(fileName)) {
            // Continues only when the folder check passes; note the PDF lands directly in
            // getFilesDir().
            if (createActivityFolder(context)) {
                File tmpFile = new File(context.getFilesDir(), fileName);
                if (createProviderFile(context, fileName, tmpFile)) {
                    // IllegalArgumentException, not caught here, results unless the authority
                    // matches a declared FileProvider with a path covering tmpFile.
                    Uri tmpUri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", tmpFile);
                    // A found reader leads to the open intent; none leads directly to the
                    // Adobe-targeted intent.
                    boolean pdfReaderInstalled = isPDFReaderInstalled(context, tmpUri);
                    if (pdfReaderInstalled)  openUsingGenericViewer(context, tmpUri);
                    else                                openUsingAdobe(context, tmpUri);
                }
            }
        }
    }

    /**
     * Reports true when the folder is present already or mkdirs creates it.
     */
    private boolean createActivityFolder(final Context context) {
        File pdfFolder = new File(context.getFilesDir() + File.separator + "Pdf14782");
        boolean folderExists = pdfFolder.exists();
        if (!folderExists) {
            folderExists = pdfFolder.mkdirs();
        }
        return folderExists;
    }

    /**
     * Returns true only after the full copy completes without IOException; a nonexistent asset
     * fails at open and gives false.
     */
    private boolean createProviderFile(Context context, String fileName, File tmpFile) {
        boolean providerFileCreated = false;

        // Clearing any previous copy first leaves no outdated file if opening the asset fails.
        if (tmpFile.exists()) tmpFile.delete();

        InputStream  in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(tmpFile);

            byte[] buffer = new byte[1024];
            int read;
            // The loop ends when read returns -1; a 2500-byte asset becomes writes of 1024, 1024
            // and 452 bytes.
            while((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            providerFileCreated = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Executed on both paths; close does nothing for null, so unopened streams are fine.
            close(in);
            close(out);
        }
        return providerFileCreated;
    }

    private Intent getBasePDFIntent(final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * setFlags discards other flags and sets only the read grant, so the target app can read the
     * content URI.
     */
    private Intent getDataAndTypePDFIntent(final Uri uri) {
        final Intent intent = getBasePDFIntent(uri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }


    boolean isPDFReaderInstalled(final Context context, final Uri uri) {
        boolean pdfReaderInstalled = false;
        if (context != null) {
            final Intent intent = getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY restricts matches to activities declaring CATEGORY_DEFAULT, which
            // an implicit startActivity would actually use.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Both a null and an empty list mean no reader; with a null context the result is
            // false too.
            pdfReaderInstalled = list != null && !list.isEmpty();
        }
        return pdfReaderInstalled;
    }

    /**
     * A null context or path makes this a no-op.
     */
    void openUsingAdobe(Context context, Uri path) {
        if ((context != null) && (path != null)) {
            final Intent target = getDataAndTypePDFIntent(path);
            // Once bound to a single package, startActivity throws ActivityNotFoundException if it
            // is missing, and that path shows the install prompt.
            target.setPackage(ADOBE_READER_APP);
            try {
                context.startActivity(target);
            }
            catch (ActivityNotFoundException e) {
                try {
                    // Offer to install Adobe Reader from the device's app store
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Showing this dialog requires a context that owns a window, such as an
                    // Activity.
                    builder.setTitle("Adobe Reader")
                            .setMessage(R.string.install_pdf)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // IntentHelper's device checks select which store to use; each
                                    // openMarket call passes a store URI and a web URL for the
                                    // same package.
                                    if (IntentHelper.isAmazonDevice()) {
                                        IntentHelper.openMarket(context, "amzn://apps/android?p=" + ADOBE_READER_APP, "http://www.amazon.com/gp/mas/dl/android?p=" + ADOBE_READER_APP);
                                    }
                                    else if (IntentHelper.isSamsungDevice()) {
                                        String samsungUri = IntentHelper.getSamsungAppsUri(ADOBE_READER_APP);
                                        IntentHelper.openMarket(context, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    }
                                    else {
                                        IntentHelper.openMarket(context, "market://details?id=" + ADOBE_READER_APP, "https://play.google.com/store/apps/details?id=" + ADOBE_READER_APP);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Closes the prompt; the cancelable setting also lets the back
                                    // key close it.
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
                catch (ActivityNotFoundException x) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            path.toString();
        }
    }

    /**
     * If no activity handles the open intent, control moves to openUsingAdobe and possibly its
     * install prompt.
     */
    void openUsingGenericViewer(Context context, Uri path) {
        if ((context != null) && (path != null)) {
            final Intent target = getDataAndTypePDFIntent(path);
            try {
                context.startActivity(target);
            }
            catch (ActivityNotFoundException e) {
                openUsingAdobe(context, path);
            }
        }
    }

    /**
     * Prints and swallows IOException so a failed close of the input stream does not block closing
     * the output stream.
     */
    private void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
