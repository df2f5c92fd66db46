/*
 * Shares a PDF asset with an external viewer: the asset, named by a string resource, is copied
 * into the app's files directory and exposed through a FileProvider content URI. runIntent runs
 * the steps in order and stops quietly at the first failure. A package-manager query then decides
 * between openUsingGenericViewer, which lets the system choose a viewer, and openUsingAdobe, which
 * targets a fixed reader package. If that package is missing, a dialog offers to open an app store
 * selected by device type.
 */
package com.mivorio.dev250129.app275301;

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

public class Pdf14847 {

	/**
	 * Logs and swallows IOException so that closing one stream in finally never prevents closing
	 * the next.
	 */
	private void close(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean createActivityFolder(Context context) {
		//We create a folder  where save our file to share
		String activityFolderName = "Pdf14847";
		File activityFolder = new File(context.getFilesDir() + File.separator + activityFolderName);
		// Returns false only when the folder is absent and mkdirs fails, which stops runIntent.
		return activityFolder.exists() || activityFolder.mkdirs();
	}

	private boolean createProviderFile(Context context, String asset, File providerFile) {
		//We will copy base file asset into provider file in order to share it
		if (providerFile.exists()) {
			// Any previous copy is removed first; the boolean from delete is not used.
			providerFile.delete();
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// Opening the asset may throw IOException for an unknown name, caught below as a
			// failed copy.
			inputStream = context.getAssets().open(asset);
			outputStream = new FileOutputStream(providerFile);

			byte[] buf = new byte[1024];
			int len;
			// Copies 1024-byte chunks until read returns -1; an empty asset leaves an empty file
			// and still returns true.
			while ((len = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Returning false makes runIntent skip URI creation and viewer launch.
			return false;
		} finally {
			close(inputStream);
			close(outputStream);
		}
	}

	/**
	 * A plain query intent; it is never launched, so no permission flag is set.
	 */
	private Intent getBasePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	private Intent getDataAndTypePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// Without the read grant, the viewer cannot open content served by the FileProvider.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	boolean isPDFReaderInstalled(Context context, Uri uri){
		boolean ret=false;
		if(context!=null){
			Intent intent = getBasePDFIntent(uri);
			// Only activities with CATEGORY_DEFAULT count, matching what an implicit startActivity
			// can reach.
			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resInfo != null && !resInfo.isEmpty()){
				ret = true;
			}
		}
		return ret;
	}

	void openUsingAdobe(final Context context, Uri uri) {
		if(context==null && uri == null){
			return;
		}
		Intent adobeIntent = getDataAndTypePDFIntent(uri);
		adobeIntent.setPackage("com.adobe.reader");
		try {
			// Missing reader package triggers ActivityNotFoundException, which leads to the store
			// dialog.
			context.startActivity(adobeIntent);
		}catch (android.content.ActivityNotFoundException ignored){
			try {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle("Adobe Reader").setCancelable(true)
					.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Each branch passes openMarket a store URI and a web URL,
								// selected by the device checks in this order.
								if(IntentHelper.isAmazonDevice()){
									IntentHelper.openMarket(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
								} else if(IntentHelper.isSamsungDevice()){
									String packageName = "com.adobe.reader";
									IntentHelper.openMarket(context, IntentHelper.getSamsungAppsUri(packageName), "http://www.samsungapps.com/topApps/search.as?q=PDF");
								} else {
									IntentHelper.openMarket(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
								}
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();					
					}
				});
					// show() does not block; the listeners run after this method has returned.
					alertDialogBuilder.create().show();
			} catch(android.content.ActivityNotFoundException anfe){
				Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
			}
		}
		uri.toString();
	}

	void openUsingGenericViewer(Context context, Uri uri){
		if(context==null && uri == null){
			return;
		}
		Intent genericIntent = getDataAndTypePDFIntent(uri);
		try {
			context.startActivity(genericIntent);
		}catch (android.content.ActivityNotFoundException e){
			// Handles viewers that vanish between the query and the launch.
			openUsingAdobe(context, uri);
		}
	}

	public void runIntent(Context context) {
		String pdfFile = context.getApplicationContext().getResources().getString(R.string.Pdf14847_pdf);
		if (!"".equals(pdfFile)) {
			if (createActivityFolder(context)) {
				File file = new File(context.getFilesDir(), pdfFile);
				if(createProviderFile(context, pdfFile, file)){
					// Getting a URI requires a FileProvider with this authority in the manifest
					// covering the file's directory; otherwise IllegalArgumentException is thrown.
					Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev250129.app275301", file);
					if (!isPDFReaderInstalled(context, uri)) {
						openUsingAdobe(context, uri);
					} else {
						openUsingGenericViewer(context, uri);
					}
				}
			}
		}
	}
}
