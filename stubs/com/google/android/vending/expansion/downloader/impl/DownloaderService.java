/*
 * Stand-in for Google Play's expansion file download service, which no registry serves. The
 * licence check goes to a stand-in of Google Play's licensing server that always refuses, so
 * nothing is downloaded: the service arms an alarm to try again later and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {

	public static final int NOT_LICENSED = 0x0231;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (checkLicence(getPackageName(), getPublicKey(), getSALT()) == NOT_LICENSED) {
			Intent oAlarm = new Intent().setClassName(this, getAlarmReceiverClassName());
			PendingIntent oPending = PendingIntent.getBroadcast(this, 0, oAlarm,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, oPending);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Stand-in for Google Play's licensing server: it refuses every package, key and salt. */
	private static int checkLicence(String strPackage, String strPublicKey, byte[] salt) {
		return NOT_LICENSED;
	}
}
