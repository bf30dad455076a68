package uk.co.velrelix.bzb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.android.gms.games.GamesClient;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class Main extends Activity {

	static
	{
		System.loadLibrary("bzb");
	}

	/** InputDevice reports the joystick source from Honeycomb MR1 on. */
	public static boolean m_bJoystickSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

	public static final int ENABLE_APK_EXPANSION = 1;

	private static final int RC_GOOGLE_PLAY = 9001;

	GLSurfaceView m_oView;
	GERenderer m_oRenderer;
	GamesClient m_oGames = new GamesClient();

	/** Set when a Play screen signed the player out, until the engine has been told. */
	volatile boolean m_bSignedOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (ENABLE_APK_EXPANSION != 0)
		{
			try {
				DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), GEDownloaderService.class);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		DisplayMetrics oMetrics = getResources().getDisplayMetrics();
		m_oRenderer = new GERenderer(this,
				oMetrics.widthPixels, oMetrics.heightPixels,
				oMetrics.widthPixels, oMetrics.heightPixels);

		m_oView = new GLSurfaceView(this);
		m_oView.setRenderer(m_oRenderer);
		setContentView(m_oView);

		GooglePlaySignIn(true, -1);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_oView.onPause();
		m_oRenderer.OnPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_oView.onResume();
		m_oRenderer.OnResume();
	}

	@Override
	public void onBackPressed()
	{
		// The engine answers 0 when it does not handle the key itself.
		if (m_oRenderer.OnBack() == 0)
			super.onBackPressed();
	}

	/** Tells the engine on the GL thread. nType is the Play action that asked for it, or -1. */
	private void GooglePlaySignIn(final boolean bSilent, final int nType)
	{
		m_oGames.signIn();
		m_oView.queueEvent(new Runnable(){
			public void run(){
				m_oRenderer.nativeGooglePlaySignIn(bSilent, nType);
			}
		});
	}

	/** Opens the leaderboards (0) or achievements (1) screen. */
	public void GooglePlayAction(int nAction)
	{
		if (!m_oGames.isSignedIn())
			GooglePlaySignIn(false, nAction);

		startActivityForResult(
				nAction == 0 ? m_oGames.getLeaderboardsIntent() : m_oGames.getAchievementsIntent(),
				RC_GOOGLE_PLAY);
	}

	public void GooglePlayUnlockAchievement(String strID)
	{
		if (m_oGames.isSignedIn())
			m_oGames.unlockAchievement(strID);
	}

	public void GooglePlaySetLeaderboardScore(String strID, int nScore)
	{
		if (m_oGames.isSignedIn())
			m_oGames.submitScore(strID, nScore);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_GOOGLE_PLAY && resultCode == GamesClient.RESULT_RECONNECT_REQUIRED)
		{
			m_oGames.signOut();
			m_bSignedOut = true;
		}
	}

	/** Polled each frame on the GL thread. */
	public void GooglePlaySignOut()
	{
		if (m_bSignedOut)
		{
			m_bSignedOut = false;
			m_oRenderer.nativeGooglePlaySignOut();
		}
	}
}
