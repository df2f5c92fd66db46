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

/**
 * Open a PDF document.<br/><br/>
 * Requires no permission.
 */
public class Pdf14816 {

    /**
     * Cleanly close any opened file.
     * @param c file or stream to close
     */
    private void close(Closeable c)
    {
        // Null is accepted because createProviderFile closes both streams in finally, and either
        // one may still be null if opening failed.
        if (c == null)
        {
            return;
        }
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            // The exception is only logged, so a failed close of the input stream does not skip
            // closing the output stream.
            e.printStackTrace();
        }
    }

    /**
     * Create folder for activity.<br/>
     * Creates the folder if doesn't exist.
     * @param context application context
     */
    private boolean createActivityFolder(Context context)
    {
        // Returns true when the folder already exists; a false result from mkdirs makes runIntent
        // stop before copying anything.
        File activityDirectory = new File(context.getFilesDir() + File.separator + "Pdf14816");
        if (activityDirectory.exists()) {
            return true;
        } else {
            return activityDirectory.mkdirs();
        }
    }

    /**
     * Copies the named asset into the given file.
     * @param context application context
     * @param fileName asset file name
     * @param returnFile destination file
     */
    private boolean createProviderFile(Context context, String fileName, File returnFile) {
        // Any earlier copy is removed first, so each run rewrites the file from the asset.
        if (returnFile.exists()) {returnFile.delete();}

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(returnFile);
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at the end of the asset, which ends the loop; a 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            while((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            // True only after the whole asset has been written; runIntent builds no URI when this
            // returns false.
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on success and on failure; a stream that was never opened is
            // null and is skipped by close.
            close(in);
            close(out);
        }
    }

    /**
     * Get a base PDF intent.
     *
     * @param uri File provider file uri
     */
    private Intent getBasePDFIntent(Uri uri)
    {
        // Carries no URI grant flag; it serves the activity query.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Get PDF intent including data and type.
     *
     * @param uri File provider file uri
     * @return Intent to launch pdf activity
     */
    private Intent getDataAndTypePDFIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces any other flags with the read grant, so the chosen viewer may read the
        // content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Query installed apps and check if any pdf reader is installed.
     * @param context Application context
     * @param uri File provider file uri
     * @return true or false
     */
    boolean isPDFReaderInstalled(Context context, Uri uri)
    {
        boolean pdfReaderInstalled = false;
        if (context != null)
        {
            Intent intent = getBasePDFIntent(uri);
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones an
            // implicit startActivity can reach.
            List<ResolveInfo> info = pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
            // One matching activity is enough to return true; a null context returns false.
            if (info!=null && !info.isEmpty())
            {
                pdfReaderInstalled = true;
            }
        }

        return pdfReaderInstalled;
    }

    /**
     * Open pdf documents using Adobe PDF reader.
     * If it is not installed, offers to install it from an app store.
     *
     * @param context Application context
     * @param uri    Uri with pdf path
     */
    void openUsingAdobe(final Context context, Uri uri)
    {
        if (context == null && uri == null)
        {
            return;
        }

        Intent pdfIntent = getDataAndTypePDFIntent(uri);
        // Limiting the intent to one package makes startActivity throw ActivityNotFoundException
        // when that package is absent, which leads to the dialog below.
        pdfIntent.setPackage("com.adobe.reader");
        try {
            context.startActivity(pdfIntent);
        } catch(ActivityNotFoundException e) {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The store URI and web URL passed to IntentHelper.openMarket depend on
                                // isAmazonDevice() and then isSamsungDevice(), checked in that order.
                                if (IntentHelper.isAmazonDevice())
                                {
                                    IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                }
                                else if (IntentHelper.isSamsungDevice())
                                {
                                    String uri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
                                    IntentHelper.openMarket(context, uri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                }
                                else
                                {
                                    IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // The negative button only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int id) {                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            catch (ActivityNotFoundException activityNotFoundException)
            {
                // Shown when an ActivityNotFoundException escapes the dialog code.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        uri.toString();
    }

    /**
     * Open pdf document using a generic pdf viewer.
     * @param context Application context
     * @param uri    Uri with pdf path
     */
    void openUsingGenericViewer(final Context context, Uri uri)
    {
        if (context == null && uri == null)
        {
            return;
        }
        Intent pdfIntent = getDataAndTypePDFIntent(uri);
        try
        {
            context.startActivity(pdfIntent);
        }
        catch (ActivityNotFoundException e)
        {
            // If no viewer accepts the granted intent, the package-targeted path is tried instead.
            openUsingAdobe(context, uri);
        }
    }

    /**
     * This will open the configured PDF file.<br/>
     * If a PDF reader is installed it opens with a generic viewer, otherwise with Adobe Reader.
     *
     * @param context application context
     */
    public void runIntent(Context context)
    {
        // The resource value is used both as the asset path and as the file name under the files
        // directory.
        String selection = context.getApplicationContext().getResources().getString(R.string.Pdf14816_pdf);
        // The copy happens only when the resource name is set and the folder check passed.
        if (!"".equals(selection) && createActivityFolder(context))
        {
            // create a file provider file object
            File providerFile = new File(context.getFilesDir(), selection);

            // create the file provider file
            if (createProviderFile(context, selection, providerFile))
            {
                // define uri
                Uri uri = FileProvider.getUriForFile(
                        context,
                        "com.mivorio.dev250129.app275301",
                        providerFile
                );

                // run query
                if (isPDFReaderInstalled(context, uri))
                {
                    // Any viewer found by the query selects the generic path; otherwise the
                    // package-targeted path runs directly.
                    openUsingGenericViewer(context, uri);
                }
                else
                {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }
}
