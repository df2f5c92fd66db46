/*
 * Copies one bundled asset, named by a string resource, into the app's internal files directory
 * and asks another app to show it as a PDF. runIntent sets the order: check the name, ensure a
 * class-named folder exists, extract the asset through createProviderFile, wrap the file in a
 * FileProvider content URI, then query for a viewer. If a viewer is found, openUsingGenericViewer
 * tries it and falls back to openUsingAdobe. Otherwise openUsingAdobe runs directly and, if its
 * fixed package is missing, offers an app store page. The class keeps no fields, so each call
 * repeats every step and rewrites the file.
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

public class Pdf14832 {
    /**
     * Null is ignored and an IOException from close is printed rather than thrown, so the finally
     * block in createProviderFile still reaches the second close when the first one fails.
     */
    private void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true when the class-named directory under getFilesDir already exists or mkdirs
     * creates it; runIntent returns before extracting anything when this is false.
     */
    private boolean createActivityFolder(Context context) {
        File file = new File(context.getFilesDir() + File.separator + "Pdf14832");
        return file.exists() || file.mkdirs();
    }

    private boolean createProviderFile(Context context, String fileName, File file) {
        // Remove any previous copy before extracting the asset
        if (file.exists()) {
            // The result of delete is ignored; if it fails, the FileOutputStream opened below
            // still truncates the old file to zero length before writing.
            file.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);
            // Copies in 1024-byte chunks: a 2500-byte asset is read as 1024, 1024 and 452 bytes,
            // then read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return false;
    }

    /*
    * Generate a base Android intent for PDF file viewing
    */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The default category matters because isPDFReaderInstalled queries with
        // MATCH_DEFAULT_ONLY, which only returns activities that accept CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /*
 * Generate a base Android intent for PDF file viewing (Intent.FLAG_GRANT_READ_URI_PERMISSION flag set)
 */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces any other flags with just the read grant, which lets the launched
        // viewer read the FileProvider content URI it receives.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Checks whether at least one installed PDF reader can handle the PDF file URI given<br>
     * Returns true if there is one and false if there is not<br>
     */
    boolean isPDFReaderInstalled(Context context, Uri uri){
        boolean result = false;
        if(context!=null){
            Intent intent = getBasePDFIntent(uri);
            PackageManager pm = context.getPackageManager();
            // The query uses the intent without the grant flag; flags do not change which
            // activities match, so a non-empty list means the flagged intent started later can
            // resolve too.
            List<ResolveInfo> viewers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(viewers!=null && !viewers.isEmpty()){
                result = true;
            }
        }
        return result;
    }

    /**
     * Opens the PDF file using the Adobe Reader. If the Adobe Reader is not installed then a dialog
     * offers to open an app store page in order for it to be installed.
     */
    void openUsingAdobe(final Context context, Uri uri){
        if(context!=null || uri!=null){
            Intent intent = getDataAndTypePDFIntent(uri);
            // setPackage restricts resolution to that one package, so when it is not installed
            // startActivity throws ActivityNotFoundException and the install dialog below is built
            // instead.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                // Check whether market installed
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The two IntentHelper device checks are tried in order, and the first
                            // match picks the store URI and web URL passed to
                            // IntentHelper.openMarket; when neither matches, the market details
                            // URI and its web page are used.
                            if (IntentHelper.isAmazonDevice()){
                                String applicationName = "com.adobe.reader";
                                String amazonLink =  "amzn://apps/android?p=" + applicationName;
                                String html = "http://www.amazon.com/gp/mas/dl/android?p=" + applicationName;
                                IntentHelper.openMarket(context, amazonLink, html);
                            }else if (IntentHelper.isSamsungDevice()) {
                                String applicationName = "com.adobe.reader";
                                String uri = IntentHelper.getSamsungAppsUri(applicationName);
                                String html = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                IntentHelper.openMarket(context, uri, html);
                            } else {
                                String applicationName = "com.adobe.reader";
                                String uri = "market://details?id=" + applicationName;
                                String html = "https://play.google.com/store/apps/details?id=" + applicationName;
                                IntentHelper.openMarket(context, uri, html);
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            uri.toString();
        }
    }

    /**
     * Open the PDF file using a generic PDF reader. If no generic PDF reader installed then the
     * user will be prompted to install the Adobe PDF Reader.
     */
    void openUsingGenericViewer(Context context, Uri uri){
        if(context!=null || uri!=null){
            // No package is set, so any matching viewer can take the intent; if none does,
            // startActivity throws and openUsingAdobe retries with the fixed package and its
            // install prompt.
            Intent intent = getDataAndTypePDFIntent(uri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                this.openUsingAdobe(context, uri);
            }
        }
    }
    public void runIntent(Context context){
        // The resource value names both the asset to copy and the output file in getFilesDir; an
        // empty value returns before any disk access.
        String filename = context.getApplicationContext().getResources().getString(R.string.Pdf14832_pdf);
        if("".equals(filename) ||
                !createActivityFolder(context)){
            return;
        }
        File file = new File(context.getFilesDir(), filename);
        if(!createProviderFile(context, filename, file)){
            return;
        }
        // The authority must match a FileProvider declared for this app whose paths cover the
        // files directory, or FileProvider.getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", file);
        if(this.isPDFReaderInstalled(context, uri)){
            this.openUsingGenericViewer(context, uri);
        }else{
            this.openUsingAdobe(context, uri);
        }
    }
}
