/*
 * Copies a PDF bundled in the app's assets into internal storage and asks the system to open it.
 * runIntent reads the asset name from a string resource, ensures a folder exists, copies the
 * asset, wraps the copy in a FileProvider content URI and checks whether any activity handles
 * PDFs. If one does, openUsingGenericViewer launches it. If none does, or if that launch fails,
 * openUsingAdobe targets one fixed viewer package and, when that package is absent, offers a store
 * listing through IntentHelper.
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

public class Pdf14851
{
    /**
     * Closes quietly and accepts null, so the finally block in createProviderFile closes both
     * streams even if one was never opened or one close fails.
     */
    private void close (Closeable closeable) {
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
     * True when the Pdf14851 folder under the files directory exists or mkdirs creates it; false
     * stops runIntent. The PDF itself is written to the files directory root.
     */
    private boolean createActivityFolder (Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf14851");
        return folder.exists() || folder.mkdirs();
    }

    // Copies the named asset into the given file, replacing any existing copy
    private boolean createProviderFile (Context context, String fileName, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The delete result is ignored; FileOutputStream truncates an existing file anyway.
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            // Asset path and target file name are the same string; a missing asset throws
            // IOException here and the method returns false.
            inputStream = context.getAssets().open(fileName);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int size;
            // read returns -1 at end of stream, which ends the loop; a 2500-byte asset is copied
            // in chunks of 1024, 1024 and 452 bytes.
            while ((size = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, size);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return false;
    }

    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the FileProvider URI, which it
     * could not open otherwise; the query intent above omits it because nothing is launched with
     * it.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones an implicit
     * startActivity can reach; a null context yields false.
     */
    boolean isPDFReaderInstalled (Context context, Uri uri) {
        boolean isPDFReaderInstalled = false;
        if (context != null)
        {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            isPDFReaderInstalled = (list != null && !list.isEmpty());
        }
        return isPDFReaderInstalled;
    }

    void openUsingAdobe (final Context context, Uri uri)
    {
        if ((context != null) || (uri != null))
        {
            Intent intent = getDataAndTypePDFIntent(uri);
            // setPackage limits resolution to this one package, so startActivity throws
            // ActivityNotFoundException when it is absent even if other viewers exist, which leads
            // to the install dialog.
            intent.setPackage("com.adobe.reader");
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true).setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int id)
                        {
                            // Checked in order: isAmazonDevice, then isSamsungDevice, else the
                            // default market; each branch passes openMarket a store-app URI and a
                            // web URL.
                            if (IntentHelper.isAmazonDevice()) {
                                IntentHelper.openMarket(context,"amzn://apps/android?p=com.adobe.reader","http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (IntentHelper.isSamsungDevice()) {
                                String uri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                IntentHelper.openMarket(context,uri,"http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                IntentHelper.openMarket(context,"market://details?id=com.adobe.reader","https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new android.content.DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                catch (ActivityNotFoundException ae)
                {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            uri.toString();
        }
    }

    /**
     * Any matching viewer may answer; if none resolves, openUsingAdobe tries the fixed package and
     * then the install prompt.
     */
    void openUsingGenericViewer (Context context, Uri uri)
    {
        if ((context != null) || (uri != null))
        {
            Intent intent = getDataAndTypePDFIntent(uri);
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                openUsingAdobe(context, uri);
            }
        }
    }

    /**
     * Recopies the asset on every call; an empty resource string or a folder that cannot be
     * created ends the call with no message.
     */
    public void runIntent (Context context)
    {
        Resources res = context.getApplicationContext().getResources();
        String pdfName = res.getString(R.string.Pdf14851_pdf);
        if (!"".equals(pdfName) && createActivityFolder(context)) {
            // A name with a subdirectory, such as docs/a.pdf, needs that subdirectory to exist
            // under the files directory, or FileOutputStream fails and the copy returns false.
            File providerFile = new File(context.getFilesDir(), pdfName);
            if (createProviderFile(context, pdfName, providerFile)) {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover this file; otherwise getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", providerFile);
                if (isPDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer (context, uri);
                } else {
                    openUsingAdobe (context, uri);
                }
            }
        }
    }
}
