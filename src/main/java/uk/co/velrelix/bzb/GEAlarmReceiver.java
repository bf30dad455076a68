package uk.co.velrelix.bzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the expansion download service when the downloader's alarm fires.
 */
public class GEAlarmReceiver extends BroadcastReceiver {

	/**
	 * Handles alarms sent from the alarm manager by starting the
	 * download service if it is required.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A package lookup failure is only logged, so the alarm broadcast does not crash the
		// receiver.
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired( context, intent, GEDownloaderService.class);
		} catch ( PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
