/*
 * Copies a bundled PDF asset into internal storage and opens it in another app through a
 * FileProvider content URI. runIntent runs the steps in order: it gets the asset name from a
 * string resource, ensures a folder exists, copies the file, builds the URI, and then picks a
 * viewer. If any PDF handler is found, openUsingGenericViewer launches it and falls back to
 * openUsingAdobe on failure; without a handler, openUsingAdobe is used directly. A missing reader
 * package leads to a dialog offering a store page that IntentHelper's device checks choose.
 * Nothing is stored between calls.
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

public class Pdf14871 {


	/**
	 *  close any closeable
	 * @param closeable
	 */
	private void close(Closeable closeable) {

		// Null is allowed so the finally block can pass streams that never opened.
		if (closeable == null) {
			return;
		}

		try {
			closeable.close();
		} catch (IOException e) {
			// A close failure is logged and ignored.
			e.printStackTrace();
		}

	}

	/**
	 * create activity folder in this app
	 * @param context
	 * @return true if created or exists already false is failed to create folder
	 */
	private boolean createActivityFolder(Context context) {

		boolean success = false;
		File folder = new File(context.getFilesDir() + File.separator + "Pdf14871");
		// Because mkdirs returns false for an existing directory, exists() is tested first so that
		// case still succeeds.
		if (folder.exists() || folder.mkdirs()) {
			success = true;
		}

		return success;
	}

	/**
	 * copy an asset into the given output file
	 * @param context
	 * @param filename
	 * @param outputFile
	 * @return true - sucessful / false - failed.
	 */
	private boolean createProviderFile(Context context, String filename, File outputFile) {

		boolean success = false;
		// The old file is removed so the copy is fresh. The delete result is unchecked, and
		// FileOutputStream truncates the file anyway.
		if (outputFile.exists()) {
			outputFile.delete();
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			// A missing asset throws IOException here, and the method returns false.
			inputStream = context.getAssets().open(filename);
			outputStream = new FileOutputStream(outputFile);

			byte buffer[] = new byte[1024];
			int length = 0;

			// Copying stops when read returns -1. For example, a 2500-byte asset goes out as 1024,
			// 1024 and 452 bytes.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			// This is set only after a complete copy, so an IOException part way through returns
			// false and may leave a partial file.
			success = true;

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			// Both streams are closed on every path; either may be null.
			close(inputStream);
			close(outputStream);

		}// end of finally

		return success;
	}

	/**
	 * This intent is only for the handler query and is never launched, so it has no grant flag.
	 */
	private Intent getBasePDFIntent(Uri pdfUri) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfUri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		return intent;
	}

	private Intent getDataAndTypePDFIntent(Uri pdfUri) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfUri, "application/pdf");
		// setFlags overwrites all flags. The read grant lets the viewer open the FileProvider URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		return intent;
	}

	boolean isPDFReaderInstalled(Context activity, Uri pdfUri) {

		boolean yes = false;
		if (activity != null) {

			Intent intent = getBasePDFIntent(pdfUri);

			PackageManager packageManager = activity.getPackageManager();
			// MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, matching
			// implicit startActivity resolution.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (list != null && !list.isEmpty()) {
				yes = true;
			}

		}

		return yes;
	}

	void openUsingAdobe(final Context context, Uri pdfUri) {

		if (context != null || pdfUri != null) {

			Intent intent = getDataAndTypePDFIntent(pdfUri);
			// With the package pinned, an absent app raises ActivityNotFoundException, which leads
			// to the install dialog.
			intent.setPackage("com.adobe.reader");
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						/*
						 * (non-Javadoc)
						 *
						 * @see android.content.DialogInterface.OnClickListener#
						 * onClick(android.content.DialogInterface, int)
						 */
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// The first device check that returns true selects the store. The
							// default branch builds a market details URI with the package id as
							// its query parameter.
							if (IntentHelper.isAmazonDevice()) {
								String packageName = "com.adobe.reader";
								String referrer = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
								String url = "amzn://apps/android?p=" + packageName;
								IntentHelper.openMarket(context, url, referrer);
							} else if (IntentHelper.isSamsungDevice()) {
								String packageName = "com.adobe.reader";
								// The package name is replaced by IntentHelper's URI, which is
								// passed as the url argument.
								packageName = IntentHelper.getSamsungAppsUri(packageName);
								String referrer = "http://www.samsungapps.com/topApps/search.as?q=PDF";
								IntentHelper.openMarket(context, packageName, referrer);
							} else {
								String packageName = "com.adobe.reader";
								String referrer = "https://play.google.com/store/apps/details?id=" + packageName;
								String url = "market://details";
								url = url + "?id=" + packageName;
								IntentHelper.openMarket(context, url, referrer);
							}
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

						/*
						 * (non-Javadoc)
						 *
						 * @see android.content.DialogInterface.OnClickListener#
						 * onClick(android.content.DialogInterface, int)
						 */
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
				} catch (ActivityNotFoundException e) {
					// Only this try block is covered. Click handlers run later, so exceptions
					// thrown by openMarket are not caught here.
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}

			pdfUri.toString();
		} // end of if

	} // end of open using adobe method


	void openUsingGenericViewer(final Context context, Uri pdfUri) {

		if (context != null || pdfUri != null) {

			Intent intent = getDataAndTypePDFIntent(pdfUri);
			try {

				// If no activity accepts the intent, openUsingAdobe is tried instead.
				context.startActivity(intent);

			} catch (ActivityNotFoundException e) {

				openUsingAdobe(context, pdfUri);
			}

		}// end of if
	}

	public void runIntent(Context context) {
		Context appContext = context.getApplicationContext();
		// An empty resource value ends the run early.
		String filename = appContext.getResources().getString(R.string.Pdf14871_pdf);
		if (!"".equals(filename) && createActivityFolder(context)) {
			// The copy goes directly into the files directory under the asset name, not into the
			// class folder.
			File file = new File(context.getFilesDir(), filename);
			if (createProviderFile(context, filename, file)) {

				// The authority must match this app's provider declaration, and the file's path
				// must be one that provider shares; otherwise getUriForFile throws
				// IllegalArgumentException.
				Uri pdfUri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", file);


				// The query result only chooses which opener is tried first.
				if (isPDFReaderInstalled(context, pdfUri)) {
				openUsingGenericViewer(context, pdfUri);
				} else {
				openUsingAdobe(context, pdfUri);
				}

			}
		}
	}
}
