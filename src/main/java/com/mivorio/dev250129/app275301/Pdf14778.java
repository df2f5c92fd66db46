/*
 * Copies a PDF bundled in the app's assets into internal storage, exposes it through a
 * FileProvider content URI and asks another app to display it. runIntent drives the whole flow: it
 * reads the asset name from a string resource, makes sure a per-class folder exists, copies the
 * asset, builds the URI, then asks the package manager whether any viewer exists to choose between
 * a generic intent and one pinned to a fixed reader package. If the pinned intent finds no
 * activity, a dialog offers to open a store page for that package. The class has no fields, so
 * every call is independent.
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
import java.util.List;

public class Pdf14778 {
    /**
     * Closes a stream and swallows IOException, so the finally block in createProviderFile
     * releases both streams even if the first close fails; null is skipped because either stream
     * may never have been opened.
     */
    private void close(Closeable object) {
        if (object == null) {
            return;
        }
        try {
            object.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context activity) {
        File folder = new File(activity.getFilesDir() + File.separator + "Pdf14778");
        // An existing folder counts as success; otherwise mkdirs decides, and a false result makes
        // runIntent stop before copying.
        if (folder.exists()) {
            return true;
        }
        return folder.mkdirs();
    }

    // Copies the bundled asset into the given file so it can be shared through the FileProvider.
    private boolean createProviderFile(Context activity, String assetName, File file) {
        // A previous copy is removed before the asset is written again under the same name.
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        FileOutputStream fo = null;
        try {
            in = activity.getAssets().open(assetName);
            fo = new FileOutputStream(file);
            // The copy runs in 1024-byte chunks, and a read returning -1 at end of stream ends the
            // loop; for example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            while (true) {
                int len = in.read(buf);
                if (len <= 0) break;
                fo.write(buf, 0, len);
            }
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            // Any IOException, such as a missing asset or a failed write, yields false, and
            // runIntent then opens nothing.
            return false;
        }
        finally {
            // The finally block runs on both the success and the failure path, closing the input
            // before the output.
            this.close(in);
            this.close(fo);
        }
    }

    private Intent getBasePDFIntent(Uri u) {
        // This intent carries no grant flag because it is only passed to queryIntentActivities and
        // is never started.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(u, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri u) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(u, "application/pdf");
        // setFlags replaces any other flags with the read grant, which lets the receiving viewer
        // open the content URI served by the FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    // True as soon as at least one app can view the PDF.
    boolean isPDFReaderInstalled(Context activity, Uri u) {
        boolean hasReader = false;
        if (activity != null) {
            PackageManager pm = activity.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the same
            // ones startActivity can resolve for this implicit intent.
            List<ResolveInfo> pdfReaderList = pm.queryIntentActivities(this.getBasePDFIntent(u), PackageManager.MATCH_DEFAULT_ONLY);
            hasReader = pdfReaderList != null && !pdfReaderList.isEmpty();
        }
        return hasReader;
    }

    void openUsingAdobe(final Context activity, Uri u) {
        if ((activity != null) || (u != null)) {
            Intent adobeIntent = this.getDataAndTypePDFIntent(u);
            // With the package pinned, startActivity throws ActivityNotFoundException when that
            // one app is absent, even if other PDF viewers are installed.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                activity.startActivity(adobeIntent);
            }
            catch (ActivityNotFoundException e1) {
                try {
                    // On that failure a cancelable dialog asks whether to install the pinned
                    // package.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            // The yes button picks a store by device type through IntentHelper,
                            // passing openMarket a store URI and a web URL.
                            if (IntentHelper.isAmazonDevice()) {
                                IntentHelper.openMarket(activity, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            }else if (IntentHelper.isSamsungDevice()) {
                                String samsungsAppsUrl = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                IntentHelper.openMarket(activity, samsungsAppsUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            }else {
                                IntentHelper.openMarket(activity, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialogObject = alertDialogBuilder.create();
                    alertDialogObject.show();
                }
                catch (ActivityNotFoundException e2) {
                    // A toast with R.string.market_not_installed is shown when
                    // ActivityNotFoundException escapes the dialog block.
                    Toast.makeText(activity, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            u.toString();
        }
    }

    void openUsingGenericViewer(Context activity, Uri u) {
        if ((activity != null) || (u != null)) {
            Intent openPDFIntent = this.getDataAndTypePDFIntent(u);
            try {
                activity.startActivity(openPDFIntent);
            }
            catch (ActivityNotFoundException e) {
                // When no viewer accepts the unpinned intent, control moves to the pinned-package
                // route, which can end in the install dialog.
                this.openUsingAdobe(activity, u);
            }
        }
    }

    public void runIntent(Context activity) {
        String fileName = activity.getApplicationContext().getResources().getString(R.string.Pdf14778_pdf);
        // Because of short-circuit evaluation, an empty resource value returns before any folder
        // is created.
        if ("".equals(fileName) || !createActivityFolder(activity)) {
            return;
        }
        // The copy sits directly in the files directory under the asset name, for example
        // filesDir/a.pdf for the name a.pdf.
        File filePath = new File(activity.getFilesDir(), fileName);
        if (createProviderFile(activity, fileName, filePath)) {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // this file, or getUriForFile throws IllegalArgumentException.
            Uri u = FileProvider.getUriForFile(activity, "com.mivorio.dev250129.app275301", filePath);
            // If at least one viewer exists, the generic intent is used; otherwise the pinned
            // package is tried directly.
            if (isPDFReaderInstalled(activity, u)) {
                openUsingGenericViewer(activity, u);
            } else {
                openUsingAdobe(activity, u);
            }
        }
    }
}
