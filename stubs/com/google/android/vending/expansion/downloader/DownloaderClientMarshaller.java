/*
 * Stand-in for the client side of Google Play's expansion file downloader, which no registry
 * serves: only what this project calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * Starts serviceClass, with the intent's extras, when the main expansion file of this
	 * version is not on external storage.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		String strPackage = context.getPackageName();
		int nVersion = context.getPackageManager().getPackageInfo(strPackage, 0).versionCode;
		File oFile = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + strPackage + "/main." + nVersion + "." + strPackage + ".obb");
		if (oFile.exists())
			return NO_DOWNLOAD_REQUIRED;

		context.startService(new Intent(context, serviceClass).putExtras(intent));
		return DOWNLOAD_REQUIRED;
	}
}
