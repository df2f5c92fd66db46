/*
 * Extracts a PDF asset named by a string resource into the app's private files directory and opens
 * it through an external viewer. runIntent validates the name, ensures a folder named after the
 * class exists, writes a fresh copy and turns it into a FileProvider content URI. A resolver query
 * then decides the path: a generic view intent, with the fixed-package reader as fallback, or that
 * reader directly. If the reader package is missing, the user is offered a store listing through a
 * dialog. Nothing is stored between calls.
 */
package com.mivorio.dev250129.app275301;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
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

@SuppressWarnings("ALL")
public class Pdf14813 {
    /**
     * Null-tolerant close that prints and swallows IOException, so closing inside finally cannot
     * mask the copy's return value.
     */
    private void close(Closeable closable) {
        // Don't do anything if no closable supplied
        if (closable == null) return;

        try {
            closable.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Yields true if the folder exists or is created now. A false result, when mkdirs fails,
     * aborts runIntent without feedback.
     */
    private boolean createActivityFolder(Context pContext) {
        // Folder for the activity
        File folder = new File(pContext.getFilesDir() + File.separator + "Pdf14813");
        if (!folder.exists()) {
            return folder.mkdirs();
        }

        return true;
    }

    /**
     * Deletes any earlier copy, then streams the named asset into the file. It returns false on
     * any IOException so runIntent never builds a URI for a partial or missing file.
     */
    private boolean createProviderFile(Context context, String resourceName, File file) {

        // Delete existing file
        if (file.exists()) file.delete();

        // Create new file
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Copy the asset into the output file
            AssetManager assetManager = context.getAssets();

            inputStream = assetManager.open(resourceName);
            outputStream = new FileOutputStream(file);

            // Each read fills up to 1024 bytes. For example, a 3000-byte asset takes reads of
            // 1024, 1024 and 952 bytes before read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on every exit from the try. An open or constructor failure leaves a stream
            // null, which close ignores.
            close(inputStream);
            close(outputStream);
        }

        return true;
    }


    /**
     * Plain view intent for the PackageManager query. No URI grant is needed just to resolve.
     */
    private Intent getBasePDFIntent(Uri file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        // The read-URI grant lets the launched viewer read the content URI served by this app's
        // FileProvider. setFlags overwrites all flags, not just this bit.
        intent.setFlags(Intent. FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true only when the query finds at least one matching activity. A null context skips
     * the query and returns false.
     */
    boolean isPDFReaderInstalled(Context context, Uri file){
        boolean result = false;
        if(context != null){
            Intent i = getBasePDFIntent(file);
            // Only activities declaring CATEGORY_DEFAULT are listed, matching what an implicit
            // startActivity would consider.
            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            result = activities != null && !activities.isEmpty();
        }
        return result;
    }
    /**
     * Targets one reader package explicitly. If it is not installed, a cancelable yes/no dialog
     * offers to open a store page for it. A null context or URI makes this a no-op.
     */
    void openUsingAdobe(final Context context, final Uri file){
        if(context != null && file != null){
            Intent intent = getDataAndTypePDFIntent(file);
            // With a package set, a missing app surfaces as ActivityNotFoundException from
            // startActivity instead of the system picking another viewer.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader");
                    builder.setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // IntentHelper's device checks pick one of three store URI and web URL
                            // pairs, which are passed to IntentHelper.openMarket.
                            if(IntentHelper.isAmazonDevice())
                                IntentHelper.openMarket(context,"amzn://apps/android?p=com.adobe.reader","http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            else if(IntentHelper.isSamsungDevice())
                                IntentHelper.openMarket(context,IntentHelper.getSamsungAppsUri("com.adobe.reader"),"http://www.samsungapps.com/topApps/search.as?q=PDF");
                            else
                                IntentHelper.openMarket(context,"market://details?id=com.adobe.reader","https://play.google.com/store/apps/details?id=com.adobe.reader");

                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining just dismisses the dialog.
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (ActivityNotFoundException anfe2) {
                    // Catches ActivityNotFoundException thrown while creating or showing the
                    // dialog and shows a short toast with the market_not_installed string instead.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            file.toString();
        }

    }

    /**
     * Launches whatever viewer the system resolves. On ActivityNotFoundException it defers to
     * openUsingAdobe, which may end in the store dialog.
     */
    void openUsingGenericViewer(Context context, Uri file){
        if(context != null && file !=null){
            Intent intent = getDataAndTypePDFIntent(file);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                openUsingAdobe(context,file);
            }
        }
    }


    /**
     * The asset name is read from resources via the application context. Each early exit, whether
     * an empty name, folder failure or copy failure, is silent.
     */
    public void runIntent(Context context) {

        Context appContext = context.getApplicationContext();
        Resources res = appContext.getResources();
        String resourceName = res.getString(R.string.Pdf14813_pdf);
        Uri uri;
        if (!resourceName.isEmpty()) {
            if (createActivityFolder(context)) {
                File file;
                // The file sits directly in getFilesDir under the asset's name, so repeated runs
                // overwrite one copy.
                file = new File(context.getFilesDir(), resourceName);

                if (!createProviderFile(context, resourceName, file)) return;

                // This authority must equal that of a manifest-declared FileProvider whose paths
                // include this file, or getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", file);

                // A resolvable viewer leads to the generic path. With no match, the fixed-package
                // attempt runs straight away.
                if(isPDFReaderInstalled(context,uri))
                    openUsingGenericViewer(context,uri);
                else    
                    openUsingAdobe(context,uri);

            }
        }
    }
}
