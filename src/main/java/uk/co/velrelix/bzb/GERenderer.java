/*
 * Connects a GLSurfaceView to native game code. The constructor picks a supported language and
 * reports the screen size, the GL-thread callbacks open the native side, forward resizes and run
 * one native frame per draw, and the other methods provide asset reads, filesystem paths, a
 * browser launch and Google Play calls. The context is cast to Main throughout, and Google Play
 * requests are posted to its UI thread because renderer callbacks run on the GL thread.
 */
package uk.co.velrelix.bzb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.InputDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GERenderer implements GLSurfaceView.Renderer {

	public GERenderer(
		Context context, 
		int nWidth, int nHeight,
		int nFramebufferWidth, int nFramebufferHeight
		)
	{
		m_context = context;

		m_nScreenWidth = nWidth;
		m_nScreenHeight = nHeight;

		m_nFramebufferWidth = nFramebufferWidth;
		m_nFramebufferHeight = nFramebufferHeight;

		mDisplayRotation = 0;

		m_strLocale = Locale.getDefault().getLanguage();

		// Any language outside the five handled ones falls back to English; for example "pt"
		// becomes "en" before it reaches SysOpen.
		if (
				!m_strLocale.equals("en") &&
				!m_strLocale.equals("fr") &&
				!m_strLocale.equals("de") &&
				!m_strLocale.equals("it") &&
				!m_strLocale.equals("es")
			)
			m_strLocale = "en";

		// Reports the initial screen size before any surface exists, so it comes ahead of the
		// SysOpen call in onSurfaceCreated.
		SysUserInput(
				SYSINPUT_SCREENXY,
				0,
				m_nScreenWidth, 
				m_nScreenHeight,
				0.0f 
				);
	}

	/**
	 * The native pause flag is 1 while paused and 0 after resume.
	 */
	public void OnPause()
	{
		nativePauseGame(1);
	}

	public void OnResume()
	{
		nativePauseGame(0);
	}

	public int OnBack()
	{
		return SysOnBack();
	}

	/**
	 * Sends the activity to the background instead of finishing it, so the process and native
	 * state survive.
	 */
	public void Quit()
	{
		((Main) m_context).moveTaskToBack(true);
	}

	public void Destroy()
	{ }

    /**
     * Called on every frame from onDrawFrame, so it returns 0 straight away when Main reports no
     * joystick support.
     */
    public int getJoysticksConnected()
    {
    	int nJoysticksConnected = 0;

    	if (!Main.m_bJoystickSupported) return nJoysticksConnected;

    	int[] anIDs = InputDevice.getDeviceIds();

    	for (int nIndex = 0; nIndex < anIDs.length; nIndex++)
    	{
    		InputDevice oDev = InputDevice.getDevice(anIDs[nIndex]);
    		
    		if (oDev == null) continue;

    		// A device whose sources combine the gamepad and joystick bits is still counted only
    		// once.
    		int nSources = oDev.getSources();

    		// Count devices whose source bits (ignoring the class) include the joystick source
    		if (((nSources & ~InputDevice.SOURCE_CLASS_MASK) & InputDevice.SOURCE_JOYSTICK) != 0)
    			nJoysticksConnected++;
    	}

    	return nJoysticksConnected;
    }

	/**
	 * GLSurfaceView calls this again whenever the EGL context is recreated, so native GL objects
	 * are rebound each time, not only at start-up.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		SysOpen(m_strLocale, 0);

		nativeRebindEverything();

		SysUserInput(
				SYSINPUT_FRAMEBUFFERXY,
				0,
				m_nScreenWidth, 
				m_nScreenHeight,
				0.0f 
				);

		Invoked = true;
	}

	/**
	 * Keeps the stored size in step with the surface so GetScreenWidth and GetScreenHeight report
	 * the latest size.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		m_nScreenWidth = w;
		m_nScreenHeight = h;

		SysUserInput(
				SYSINPUT_FRAMEBUFFERXY,
				0,
				w, h,
				0.0f 
				);
	}

	public void onDrawFrame(GL10 gl) {
		((Main)m_context).GooglePlaySignOut();

		int nGfxMode = SysUserFrame(
				0,
				getJoysticksConnected()
				);

		if ((nGfxMode & 1) != 0)
		{
		}
	} 
	
	public int GetScreenWidth()
	{
		return m_nScreenWidth;
	}
	
	public int GetScreenHeight()
	{
		return m_nScreenHeight;
	}
	
	/**
	 * Returns 0 when the asset can't be opened as a descriptor, which also happens for assets
	 * stored compressed.
	 */
	long FileSize(String strFilename)
	{
		AssetManager assman = m_context.getAssets();
		
		long length = 0; 
		
		try (AssetFileDescriptor assdesc = assman.openFd(strFilename)) {
			length = assdesc.getLength();
		} catch (IOException e) { }

		return length;
	}
	
	/**
	 * Uses a single read call, so the count can be less than data.length. An empty asset gives -1,
	 * and a failure to open or read gives 0.
	 */
	int LoadFile(String strFilename, byte[] data)
	{
		AssetManager assman = m_context.getAssets();
		int bytesread = 0;
		try (InputStream instr = assman.open(strFilename, AssetManager.ACCESS_BUFFER))
		{
			bytesread = instr.read(data);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return bytesread;
	}
	
	/**
	 * Looks up the package by this class's own package name and caches its source directory in
	 * m_strAPKPath. It throws if that package can't be found.
	 */
	public String GetAPKPath()
	{
		ApplicationInfo applicationInfo;
		PackageManager packMgmr = m_context.getPackageManager();

		try 
		{
			applicationInfo = packMgmr.getApplicationInfo(getClass().getPackage().getName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		m_strAPKPath = applicationInfo.sourceDir;

		return m_strAPKPath;
	}
	
	public String GetExpansionPath()
	{
		if (Main.ENABLE_APK_EXPANSION == 0)
			return "";

		// Builds a fixed path inside the obb directory on external storage.
		return Environment.getExternalStorageDirectory() + "/Android/obb/uk.co.velrelix.bzb/main.9.uk.co.velrelix.bzb.obb";
	}

	public String GetPatchPath()
	{
		if (Main.ENABLE_APK_EXPANSION == 0)
		{
		}

		return "";
	}

	/**
	 * Both this method and GetAppPath return the same app-private files directory.
	 */
	public String GetSDCardPath()
	{
		return m_context.getFilesDir().toString();
	}
	
	public String GetAppPath()
	{
		return m_context.getFilesDir().toString();
	}

	public void LaunchBrowser(String url)
	{
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		m_context.startActivity(launchBrowser);
	}
	
	private void GooglePlayLeaderboards()
	{
		((Main)m_context).runOnUiThread(new Runnable(){
			public void run(){
				((Main) m_context).GooglePlayAction(0);
			}
		});
	}
	
	private void GooglePlayAchievements()
	{
		((Main)m_context).runOnUiThread(new Runnable(){
			public void run(){
				((Main) m_context).GooglePlayAction(1);
			}
		});
	}

	private int isAchievementUnlocked(final int nAchievement)
	{
		return 0;
	}
	
	/**
	 * Index 1 has no resource (-1) and does nothing. An index outside the array throws on the UI
	 * thread.
	 */
	private void unlockAchievement(final int nAchievement)
	{
		((Main)m_context).runOnUiThread(new Runnable(){
			public void run(){
				if (m_anAchievementIDs[nAchievement] != -1)
				((Main) m_context).GooglePlayUnlockAchievement(m_context.getString(m_anAchievementIDs[nAchievement]));
			}
		});
	}

	private void setScoreForLeaderboard(final int nScore, final String strLeaderboard)
	{
		((Main)m_context).runOnUiThread(new Runnable(){
			public void run(){
				Main oMain = (Main) m_context;
				// If no string resource has that name, the id is 0 and getString throws.
				int nResID = oMain.getResources().getIdentifier(strLeaderboard, "string", oMain.getPackageName());
				oMain.GooglePlaySetLeaderboardScore(oMain.getString(nResID), nScore);
			}
		});
	}

	/**
	 * These methods are implemented in the loaded native library.
	 */
	private native int SysOnBack();
	private native int SysOpen(String strLocale, int nFlags);	
	private native int SysUserFrame(int nFrameFlags, int nJoysticks);
	private native void nativePauseGame(int nPaused);
	private native void nativeRebindEverything();
	public native boolean SysIsQuitRequested();
	public native void SysUserInput(int nInputType, int nIndex, float fX, float fY, float fValue);
	public native void nativeGooglePlaySignIn(boolean bSilent, int nType);
	public native void nativeGooglePlaySignOut();
	
	/**
	 * The SYSINPUT_ values are type codes for the first argument of SysUserInput; this code passes
	 * only SCREENXY and FRAMEBUFFERXY.
	 */
	private final int SYSINPUT_ACCEL = 131072;
	private final int SYSINPUT_SCREENXY = -268435455;
	private final int SYSINPUT_FRAMEBUFFERXY = -268435452;
	private final int SYSINPUT_AUDIOWRITE = -268435454;

	private final int SYSSTATE_AUDIOON = 1;
	private final int SYSSTATE_AUDIOOFF = -1;
	private final int SYSSTATE_UDPON = 2;
	private final int SYSSTATE_UDPOFF = -2;
	private final int SYSSTATE_TITLE = 3;

	private final int SYSAUDIO_STEREO = 1;
	
	/**
	 * This must be the Main activity, or the casts in Quit, onDrawFrame and the Google Play
	 * helpers throw ClassCastException.
	 */
	private Context m_context;
	public int m_nScreenWidth, m_nScreenHeight;
	public int m_nFramebufferWidth, m_nFramebufferHeight;
	public int mDisplayRotation;
	private float[] m_fAccel = new float[3];
	private String m_strAPKPath = "";
	
	private int TotalTouches = 0;

	private final int SYSFRAME_QUIT		= 0x0001;
	
	private final int SYSFRAMEFLAG_PAUSE = 1;
	private final int SYSFRAMEFLAG_RESUME = 2;
	
	private int m_nLastTask = 0;

	private boolean Invoked = false;

	private String m_strLocale = "en";

	/**
	 * Maps the achievement index passed to unlockAchievement to a string resource id, with -1
	 * meaning the index has no achievement.
	 */
	private int[] m_anAchievementIDs =
	{
		R.string.achievement_extinction,
		-1,
		R.string.achievement_red_shirt,
		R.string.achievement_hot_to_trot,
		R.string.achievement_murder_on_the_dance_floor,
		R.string.achievement_brain_surgery,
		R.string.achievement_texas_style,
		R.string.achievement_dynamitehe,
		R.string.achievement_graduation,
		R.string.achievement_tourist,
		R.string.achievement_friend_of_bruce,
		R.string.achievement_velrelix_commends_you,
		R.string.achievement_velrelix_respects_,
		R.string.achievement_velrelix_admires_you,
		R.string.achievement_friend_of_ticktock
	};
}
