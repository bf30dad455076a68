/*
 * Supplies the downloader service with the public key and salt it asks for, and names
 * GEAlarmReceiver as the receiver whose alarms restart the download service.
 */
package uk.co.velrelix.bzb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GEDownloaderService extends DownloaderService {
	
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return GEAlarmReceiver.class.getName();
	}
}
