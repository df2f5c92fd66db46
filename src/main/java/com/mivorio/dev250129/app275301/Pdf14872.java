/*
 * Copies a PDF asset into internal storage and hands it to an external viewer through a
 * FileProvider content URI. runIntent reads the asset name from a string resource, makes a folder,
 * copies the asset, builds the URI, then picks a launch path. A resolvable default PDF handler is
 * opened by openUsingGenericViewer. Otherwise, or if that launch fails, openUsingAdobe targets one
 * fixed package and, when it is missing, shows a dialog that opens an app store through
 * IntentHelper.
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

public class Pdf14872 {
    /**
     * Closes quietly: null is skipped because a stream may never have been assigned if opening
     * failed, and an IOException is only logged so the second close in the finally block still
     * runs.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        }
        catch (IOException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * True when the per-class folder under getFilesDir() already exists or mkdirs creates it;
     * false only when creation fails.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf14872");
        
        return folder.exists() || folder.mkdirs();
    }
    
    /**
     * Copies the named asset byte for byte into providerFile; returns false on any IOException,
     * such as a missing asset or a write error, and true otherwise.
     */
    private boolean createProviderFile(Context context, String filename, File providerFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // An older copy is removed first so the file holds only this asset's bytes.
            if (providerFile.exists()) {
                providerFile.delete();
            }
            
            inputStream = context.getAssets()
                                 .open(filename);
            outputStream = new FileOutputStream(providerFile);
            
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, ending the loop; a 2500-byte asset is written as
            // 1024, 1024 and 452 bytes.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }
        finally {
            // Runs on success and failure alike, so both streams are released even when the method
            // returns false.
            close(inputStream);
            close(outputStream);
        }
        
        return true;
    }
    
    /**
     * Used only to ask which activities can view the PDF, so it needs no permission flag.
     */
    private Intent getBasePDFIntent(Uri providerPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(providerPath, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        return intent;
    }
    
    private Intent getDataAndTypePDFIntent(Uri providerPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(providerPath, "application/pdf");
        // setFlags replaces any flags with the read grant, which the receiving viewer needs to
        // open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        return intent;
    }
    
    boolean isPDFReaderInstalled(Context context, Uri providerPath) {
        if(context != null) {
            Intent pdfIntent = getBasePDFIntent(providerPath);
            // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, the ones an
            // implicit startActivity can reach; a null or empty list yields false.
            List<ResolveInfo> activities = context.getPackageManager()
                    .queryIntentActivities(pdfIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            
            return activities != null && !activities.isEmpty();
        }
        
        return false;
    }
    
    void openUsingAdobe(final Context context, Uri providerPath) {
        if(context != null || providerPath != null) {
            final Intent pdfIntent = getDataAndTypePDFIntent(providerPath);
            // Pins the launch to one package, so startActivity throws ActivityNotFoundException
            // when that package is not installed.
            pdfIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(pdfIntent);
            }
            catch (ActivityNotFoundException e) {
                try {
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setTitle("Adobe Reader")
                         .setCancelable(true)
                         .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                                 // IntentHelper's device checks pick the store; each branch passes
                                 // a store URI and a web URL for the same package.
                                 if (IntentHelper.isAmazonDevice()){
                                     IntentHelper.openMarket(context,"amzn://apps/android?p=com.adobe.reader",
                                             "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                 }else if (IntentHelper.isSamsungDevice()) {
                                     String link = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                     IntentHelper.openMarket(context, link,
                                             "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                 }else{
                                     IntentHelper.openMarket(context,"market://details?id=com.adobe.reader",
                                             "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                 }
                             }
                         })
                         .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                                 dialog.cancel();
                             }
                         });
                    AlertDialog alertDialog = build.create();
                    alertDialog.show();
                }
                catch (ActivityNotFoundException e2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Result is not used
            providerPath.toString();
        }
    }
    
    void openUsingGenericViewer(Context context, Uri providerPath) {
        if(context != null || providerPath != null) {
            Intent pdfIntent = getDataAndTypePDFIntent(providerPath);
            try {
                context.startActivity(pdfIntent);
            }
            catch (ActivityNotFoundException e) {
                // No handler took the generic intent, so the fixed package and then the store
                // dialog are tried.
                openUsingAdobe(context, providerPath);
            }
        }
    }
    
    public void runIntent(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        // The value names both the asset to read and the file written directly under
        // getFilesDir().
        String pdfFile = resources.getString(R.string.Pdf14872_pdf);
        
        // Validate resource string
        if("".equals(pdfFile)) {
            return;
        }
        
        if(!createActivityFolder(context)) {
            return;
        }
        File file = new File(context.getFilesDir(), pdfFile);
        if(!createProviderFile(context, pdfFile, file)) {
            return;
        }
        
        // getUriForFile throws IllegalArgumentException unless this authority and the file's
        // directory are declared for a FileProvider in the manifest.
        Uri providerPath = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", file);
        if(isPDFReaderInstalled(context, providerPath)) {
            openUsingGenericViewer(context, providerPath);
        }
        else {
            openUsingAdobe(context, providerPath);
        }
    }
}
