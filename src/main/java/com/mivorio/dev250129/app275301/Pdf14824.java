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
 * Copies one bundled PDF asset into internal storage and opens it in a viewer.
 */
public class Pdf14824
{
	/**
	 * Null-safe, so the finally block can close streams that never opened.
	 */
	private void close( Closeable closeable )
	{
		if( closeable == null ) return;
		try
		{
			closeable.close( );
		}
		catch( IOException e )
		{
			e.printStackTrace( );
		}
	}

	private boolean createActivityFolder(Context context)
	{
		// exists() is also true for a plain file of this name.
		File folder = new File( context.getFilesDir( ) + File.separator
				+ "Pdf14824" );

		boolean success;

		if(!folder.exists( ))
			success = folder.mkdirs( );
		else
			success = true;

		return success;
	}

	/**
	 * Returns false on any IOException while opening, reading or writing.
	 */
	private boolean	createProviderFile(Context context, String strFileNameWithExtension, File f)
	{
		InputStream	is = null;
		OutputStream os = null;

		try
		{
			if(f.exists( ))
				f.delete( );

			is = context.getAssets( ).open( strFileNameWithExtension );
			os = new FileOutputStream( f );
			// Copies in 1024-byte chunks, so a 2500-byte asset is written as 1024, 1024 and 452
			// bytes.
			byte[]	b = new byte[1024];
			int		count;
			// read returns -1 at the end of the stream, which ends the loop.
			while( ( count = is.read( b ) ) > 0 )
			{
				os.write( b, 0, count );
			}

			return true;
		}
		catch( IOException e )
		{
			e.printStackTrace( );
			return false;
		}
		finally
		{

			// Runs on every path, and close errors never change the returned value.
			close( is );
			close( os );
		}
	}

	/*-------------------------------------------------------*/
	private Intent getBasePDFIntent( Uri PDFUri ) 
	{
	// This code creates an intent as a normal PDF intent, but it does not add
	// FLAG_GRANT_READ_URI_PERMISSION.
	// It is used to search for applications that can handle PDF files.
		
	Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
	pdfIntent.setDataAndType(PDFUri, "application/pdf");
	pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
	return pdfIntent;
	} 

	/*-------------------------------------------------------*/
	private Intent getDataAndTypePDFIntent( Uri PDFUri ) 
	{
	// This code creates an intent, but it is not directly starting the
	// intent. Note that this method uses setFlags function and sets the
	// FLAG_GRANT_READ_URI_PERMISSION permission 
	
	Intent intentPDF = new Intent(Intent.ACTION_VIEW);
	intentPDF.setDataAndType(PDFUri, "application/pdf");
	// setFlags replaces all flags, so anything set earlier would be lost. The grant lets the
	// viewer read PDFUri.
	intentPDF.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	intentPDF.addCategory(Intent.CATEGORY_DEFAULT);
	return intentPDF;
	} 

	/*-------------------------------------------------------*/
	boolean isPDFReaderInstalled(Context context, Uri PDFUri) {
		// A null context sends runIntent to the Adobe-only path.
		if(context == null) return false;
		//
		//REMARKS:
		// PDF Reader: 
		// 		There is no system default PDF application in Android therefore
		//		there could be a case that you have more than one PDF viewer.
		//		Android will show you an application chooser dialog enabling
		//		users to choose which application to view the PDF file with.
		//
		//RETURNS: 
		//TRUE if at least one PDF reader is installed on the device.
		//
		Intent pdfIntent = getBasePDFIntent(PDFUri);
		// MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which
		// getBasePDFIntent adds.
		List<ResolveInfo> resolveInfo = context.getPackageManager()
		.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// True as soon as a single viewer matches.
		if (resolveInfo != null && !resolveInfo.isEmpty() ) return true;
		else return false;
	}

	/*-------------------------------------------------------*/
	void openUsingAdobe(final Context context, final Uri PDFUri)
	{
		if(context == null && PDFUri == null) return;
		//
		//REMARKS:
		// This method creates a normal PDF intent, with the grant access flag.
		// The intent tries to open the PDF file with com.adobe.reader presuming
		// Adobe Reader is the default activity.
		// The app is ignoring any other PDF viewer and using Adobe Reader as
		// your default PDF viewer.
		//
		Intent targetIntent = getDataAndTypePDFIntent(PDFUri);

		// Only that package may receive the intent. If it is absent, startActivity throws and the
		// store dialog is shown.
		targetIntent.setPackage("com.adobe.reader");
		
		try {
			context.startActivity(targetIntent);
		} catch (ActivityNotFoundException e) {

			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( context );
				builder.setTitle( "Adobe Reader" )
						.setMessage( R.string.install_pdf )
						.setCancelable( true )
						.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener( )
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Opens the Adobe Reader page of the store available on the device.
								if(IntentHelper.isAmazonDevice())
									IntentHelper.openMarket( context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader" );
								else if(IntentHelper.isSamsungDevice())
								{
									String samsungUri = IntentHelper.getSamsungAppsUri( "com.adobe.reader" );
									IntentHelper.openMarket( context, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF" );
								}
								else
									IntentHelper.openMarket( context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader" );
							}
						} )
						.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener( )
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Declining only closes the dialog.
								dialog.cancel( );
							}
						} );
				AlertDialog alert = builder.create( );
				alert.show( );
			}
			catch( ActivityNotFoundException e2 )
			{
				Toast.makeText( context, R.string.market_not_installed, Toast.LENGTH_SHORT ).show( );
			}

			
		}
		
		PDFUri.toString();
	}

	/*-------------------------------------------------------*/
	void openUsingGenericViewer( Context context, Uri PDFUri)
	{
		if(context == null && PDFUri == null) return;
		// This method creates a normal PDF intent, and adds grant access flag
		// to that intent.
		//
		// The intent tries to open the PDF file asking Android who can open
		// the PDF
		// file.
		Intent intentPDF = getDataAndTypePDFIntent(PDFUri);

		try
		{
			context.startActivity( intentPDF );
		}
		catch( ActivityNotFoundException e )
		{
			// Nothing accepted the granted intent, so this falls back to the Adobe-only path.
			openUsingAdobe( context, PDFUri );
			return;
		}
	}

	/*-------------------------------------------------------*/
	public void runIntent( Context context)
	{
		String		strFileNameWithExtension;
		// An empty name means nothing is copied or shown.
		strFileNameWithExtension = context.getApplicationContext( ).getResources( ).getString( R.string.Pdf14824_pdf );
		if( strFileNameWithExtension.isEmpty( ) )
			return; //pdf attached not set in screen properties
		// Only the folder is checked here. The PDF is written to the root of getFilesDir.
		if( createActivityFolder( context ) )
		{
			File file = new File( context.getFilesDir( ),
					strFileNameWithExtension );
			if( createProviderFile( context, strFileNameWithExtension, file ) )
			{

				Uri PDFUri = FileProvider.getUriForFile( context, "com.mivorio.dev250129.app275301", file );

				// Any matching viewer leads to the generic viewer path, and none leads to the
				// Adobe-only path.
				if(isPDFReaderInstalled(context, PDFUri))
					openUsingGenericViewer(context, PDFUri);
				else
					// Adobe Reader will be used if it's installed.
					// If Adobe Reader is not installed on the device,
					// this method will open the application store so that
					// user can install the app manually.
					// This method limits opening PDF files only with Adobe Reader.
					openUsingAdobe(context, PDFUri);
			}
		}
	}
}
