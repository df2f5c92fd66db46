/*
 * Copies a PDF asset, named by a string resource, into the app's files directory and opens it in
 * an external viewer through a FileProvider content URI. runIntent drives the whole flow: it
 * ensures a folder named Pdf14798 exists, copies the asset, builds the URI and asks the package
 * manager whether any activity views PDFs. A match goes to openUsingGenericViewer, anything else
 * to openUsingAdobe. The folder and copy steps end the flow without any message when they fail,
 * and the class holds no fields.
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

public class Pdf14798 {
	/**
	 * Prints rather than rethrows an IOException, so the second close in createProviderFile's
	 * finally block still runs.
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
	 * Returns true if the folder under the files directory already exists or mkdirs creates it;
	 * runIntent goes on only on true.
	 */
	private boolean createActivityFolder(Context context) {
		boolean result = false;
		File folder = new File(
				context.getFilesDir() + File.separator + "Pdf14798");
		if (folder.exists()) {
			return true;
		} else {
			result = folder.mkdirs();
		}
		return result;
	}

	/**
	 * Returns true only when the whole copy ends without an IOException; a 2500-byte asset is
	 * written as 1024, 1024 and 452 bytes before read returns -1 and ends the loop.
	 */
	private boolean createProviderFile(Context context, String fileName,
									   File file) {
		boolean result = false;
		if (file.exists()) {
			file.delete();
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			AssetManager assetManager = context.getAssets();
			inputStream = assetManager.open(fileName);
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read = -1;
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}
			result = true;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			close(inputStream);
			close(outputStream);
		}
		return result;
	}

	/**
	 * Only passed to queryIntentActivities and never started, so it needs no read-permission flag.
	 */
	private Intent getBasePDFIntent(Uri uri) {
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setDataAndType(uri, "application/pdf");
		openIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return openIntent;
	}

	private Intent getDataAndTypePDFIntent(Uri uri) {
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setDataAndType(uri, "application/pdf");
		// Lets the started viewer read the FileProvider content URI, which it has no access to
		// otherwise.
		openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		openIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return openIntent;
	}

	boolean isPDFReaderInstalled(Context context, Uri uri) {
		boolean result = false;
		if (context != null) {
			Intent openIntent = getBasePDFIntent(uri);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
					openIntent, PackageManager.MATCH_DEFAULT_ONLY);

			if (list != null && !list.isEmpty()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Tries the com.adobe.reader package only. If no activity there takes the intent, a yes/no
	 * dialog is shown, and yes picks one of three link pairs by IntentHelper.isAmazonDevice()
	 * and isSamsungDevice().
	 */
	void openUsingAdobe(final Context context, Uri uri) {
		if (context == null || uri == null) {
			return;
		}
		Intent openIntent = getDataAndTypePDFIntent(uri);
		// Limits resolution to this one package, so startActivity throws ActivityNotFoundException
		// when that package is absent and the dialog path runs.
		openIntent.setPackage("com.adobe.reader");

		try {
			context.startActivity(openIntent);
		} catch (ActivityNotFoundException ex) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Adobe Reader");
				builder.setMessage(R.string.install_pdf).setCancelable(true)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public final void onClick(
											DialogInterface dialog, int which) {
										if (IntentHelper.isAmazonDevice()) {
											IntentHelper.openMarket(
													context,
													"amzn://apps/android?p=com.adobe.reader",
													"http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
										} else if (IntentHelper.isSamsungDevice()) {
											// This local uri holds the store link and shadows the
											// PDF uri parameter inside the listener.
											String uri = IntentHelper
													.getSamsungAppsUri("com.adobe.reader");
											IntentHelper.openMarket(
													context,
													uri,
													"http://www.samsungapps.com/topApps/search.as?q=PDF");
										} else {
											IntentHelper.openMarket(
													context,
													"market://details?id=com.adobe.reader",
													"https://play.google.com/store/apps/details?id=com.adobe.reader");
										}
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public final void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
				builder.create().show();
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, R.string.market_not_installed,
						Toast.LENGTH_SHORT).show();
			}
		}
		uri.toString();
	}

	/**
	 * Falls back to openUsingAdobe when no activity accepts the intent, so the install dialog is
	 * still offered even after the query found a reader.
	 */
	void openUsingGenericViewer(Context context, Uri uri) {
		if (context == null || uri == null) {
			return;
		}
		Intent openIntent = getDataAndTypePDFIntent(uri);
		try {
			context.startActivity(openIntent);
		} catch (ActivityNotFoundException ex) {
			openUsingAdobe(context, uri);
		}
	}

	public void runIntent(Context context) {
		// The same string names the asset to read and the file written under the files directory;
		// an empty string skips every step.
		String fileName = context.getApplicationContext().getResources()
				.getString(R.string.Pdf14798_pdf);
		if (!"".equals(fileName)) {
			if (createActivityFolder(context)) {
				File file = new File(context.getFilesDir(), fileName);
				if (createProviderFile(context, fileName, file)) {
					// getUriForFile throws IllegalArgumentException unless this authority has a
					// registered FileProvider exposing the files directory.
					Uri uri = FileProvider.getUriForFile(context,
							"com.mivorio.dev250129.app275301", file);
					if (isPDFReaderInstalled(context, uri)) {
						openUsingGenericViewer(context, uri);
					} else {
						openUsingAdobe(context, uri);
					}
				}
			}
		}
	}
}
