/*
 * Copies a PDF named by a string resource from the app's assets into internal storage and hands it
 * to a viewer app through a FileProvider content URI. runIntent drives the flow: it ensures a
 * working folder exists, rewrites the copy, builds the URI, then asks the package manager whether
 * any default activity views PDFs. With a match it launches a view intent that grants read access.
 * Without one, or if that launch throws, it targets one fixed reader package, and if that is
 * absent a dialog offers an app store page.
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
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf14765 {
	/**
	 * Each step gates the next, so an empty resource value, a folder that cannot be made or a
	 * failed copy ends the call with nothing opened and no message.
	 */
	public void runIntent(final Context context)
	{
		String strPdfFile = context.getApplicationContext().getResources().getString(R.string.Pdf14765_pdf);
		if (!"".equals(strPdfFile))
		{
			if (createActivityFolder(context))
			{
				File pdfFile = new File(context.getFilesDir(), strPdfFile);
				if (createProviderFile(context, strPdfFile, pdfFile))
				{
					// The authority must match a FileProvider declared for this app and the file
					// must lie under one of its configured paths, or getUriForFile throws
					// IllegalArgumentException.
					Uri pdfUri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", pdfFile);
					if (isPDFReaderInstalled(context, pdfUri))
					{
						openUsingGenericViewer(context, pdfUri);
					}
					else
					{
						openUsingAdobe(context, pdfUri);
                    }
					
				}
			}
		}
	}

	private boolean createActivityFolder(final Context context)
	{
				// True if the "Pdf14765" folder already exists or mkdirs creates it; false stops
				// runIntent.
				File dir = new File(context.getFilesDir() + File.separator + "Pdf14765");
				return dir.exists() || dir.mkdirs();
	}
	
	/**
	 * Returns true only after the whole asset has been streamed into f; an IOException from open,
	 * read or write is printed and gives false.
	 */
	private boolean createProviderFile(final Context context, String filename, final File f)
	{
				InputStream in = null;
				OutputStream out = null;
				try
				{
					if (f.exists())
					{
						f.delete();
					}
					
					in = context.getAssets().open(filename);
					out = new FileOutputStream(f);
					
					byte buf[] = new byte[1024];
					
					int len;
					
					// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is
					// written as 1024, 1024 and 452 bytes.
					while ((len = in.read(buf)) > 0) 
					{
						out.write(buf, 0, len);
					}
					return true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return false;
				}
				finally
				{
					// Runs on success and failure alike; either stream may still be null if
					// opening the asset or creating the output threw.
					close(in);
					close(out);
				}
	}
	
	/**
	 * Safely close a possibly-null stream, swallowing any
	 * exceptions thrown while doing so (they're logged, but
	 * not rethrown.)
	 */
	private void close(Closeable cl) {
		if (cl == null) {
			return;
		}
		try {
			cl.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Intent getBasePDFIntent(Uri pdfUri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfUri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * Used for real launches; the receiving app needs the read grant because the file sits in
	 * private storage.
	 */
	private Intent getDataAndTypePDFIntent(Uri pdfUri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfUri, "application/pdf");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // this sets the permission
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
	
	boolean isPDFReaderInstalled(Context context, Uri pdfUri)
	{
		if (context != null)
		{
			Intent intent = getBasePDFIntent(pdfUri);
			final PackageManager pm = context.getPackageManager();
			List<ResolveInfo> lri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// An empty list means no activity accepting CATEGORY_DEFAULT can view PDFs.
			return lri != null && !lri.isEmpty();
		}
		return false;
	}

	void openUsingAdobe(final Context context, final Uri pdfUri)
	{
		if ((context != null) && (pdfUri != null))
		{
			Intent intent = getDataAndTypePDFIntent(pdfUri);
			// Pinning the package means only that app can receive the intent, so its absence
			// throws ActivityNotFoundException.
			intent.setPackage("com.adobe.reader");
			try
			{
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException ex1)
			{
				try
				{
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

					builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(
						true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which)
							{
								// Chooses store URIs by device kind; each branch passes a
								// store-scheme URI and a web URI to IntentHelper.openMarket.
								if (IntentHelper.isAmazonDevice())
								{
									IntentHelper.openMarket(context,
											"amzn://apps/android?p=com.adobe.reader",
											"http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
								}
								else if (IntentHelper.isSamsungDevice())
								{
									String uri = IntentHelper.getSamsungAppsUri("com.adobe.reader");
									IntentHelper.openMarket(context, uri,
											"http://www.samsungapps.com/topApps/search.as?q=PDF");
								}
								else
								{
									IntentHelper.openMarket(context,
											"market://details?id=com.adobe.reader",
											"https://play.google.com/store/apps/details?id=com.adobe.reader");
								}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});

					builder.create().show();
				}
				catch (ActivityNotFoundException ex2)
				{
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
			pdfUri.toString();
		}
	}

	void openUsingGenericViewer(final Context context, final Uri pdfUri)
	{
		if ((context != null) && (pdfUri != null))
		{	
			Intent intent = getDataAndTypePDFIntent(pdfUri);
			try
			{
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException ex1)
			{
				// A launch that throws here falls back to the pinned reader path.
				openUsingAdobe(context, pdfUri);
			}
		}
	}
}
