/*
 * Drives Main under Robolectric and checks what it and its GERenderer do with the GL surface,
 * assets, paths, the browser, joysticks, the expansion downloader and the games client. Each test
 * starts from a fresh activity built by launch(), whose renderer, application shadow and
 * GamesClient it keeps in fields. GERenderer's private Play calls are reached by reflection
 * through call(). The downloader tests follow onCreate's download check into GEDownloaderService,
 * which must arm an alarm whose receiver starts the service again.
 */
package uk.co.velrelix.bzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;

import com.google.android.gms.games.GamesClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Reset by launch() before every test; renderer and games are the activity's own objects, so
	 * what a test does through them reaches Main.
	 */
	private Main main;
	private GERenderer renderer;
	private ShadowApplication app;
	private GamesClient games;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so the download check and the silent sign-in have
		// already run when a test begins.
		main = Robolectric.buildActivity(Main.class).setup().get();
		renderer = main.m_oRenderer;
		app = shadowOf(main.getApplication());
		games = main.m_oGames;
	}

	/**
	 * Runs every declared method with this name, so all overloads get the same arguments; one
	 * whose parameters don't fit makes invoke throw and fails the test.
	 */
	private void call(String name, Object... args) throws Exception {
		for (Method method : GERenderer.class.getDeclaredMethods())
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(renderer, args);
			}
	}

	@Test
	public void startsAndRunsTheSurfaceCallbacks() {
		assertTrue(main.m_oView.isAttachedToWindow());
		// The callbacks are driven by hand with null GL objects; the size then reported must be
		// the 640x360 given to onSurfaceChanged, not the 1x1-style size given at construction.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 640, 360);
		renderer.onDrawFrame(null);
		assertEquals(640, renderer.GetScreenWidth());
		assertEquals(360, renderer.GetScreenHeight());
	}

	@Test
	public void opensTheEngineInOneOfFiveLanguages() throws Exception {
		Field locale = GERenderer.class.getDeclaredField("m_strLocale");
		locale.setAccessible(true);
		// The default locale is read when each GERenderer is built: German gives "de", while
		// Japanese falls back to "en".
		Locale.setDefault(Locale.GERMAN);
		assertEquals("de", locale.get(new GERenderer(main, 1, 1, 1, 1)));
		Locale.setDefault(Locale.JAPANESE);
		assertEquals("en", locale.get(new GERenderer(main, 1, 1, 1, 1)));
	}

	@Test
	public void pausesAndResumes() {
		// Passes if pausing and resuming the view and renderer throw nothing.
		Robolectric.buildActivity(Main.class).setup().pause().resume();
	}

	@Test
	public void backGoesToTheEngineAndThenTheDefault() {
		// The engine is expected to answer 0 here, so Main falls through to the default back
		// handling, which finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void quitMovesTheTaskToTheBack() {
		renderer.Quit();
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	@Test
	public void countsJoysticksWhenSupported() {
		ShadowInputManager input = shadowOf(main.getSystemService(InputManager.class));
		input.addInputDevice(new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_JOYSTICK).build());
		input.addInputDevice(new InputDevice.Builder().setId(8).setSources(InputDevice.SOURCE_KEYBOARD).build());
		// The flag is static; only device 7 has the joystick source, so 1 is expected once it is
		// set.
		Main.m_bJoystickSupported = false;
		assertEquals(0, renderer.getJoysticksConnected());
		Main.m_bJoystickSupported = true;
		assertEquals(1, renderer.getJoysticksConnected());
	}

	@Test
	public void readsStoredAssets() {
		byte[] data = new byte[8];
		assertEquals(3, renderer.FileSize("test.dat"));
		assertEquals(3, renderer.LoadFile("test.dat", data));
		assertEquals("bzb", new String(data, 0, 3));
		assertEquals(0, renderer.FileSize("missing.dat"));
		assertEquals(0, renderer.LoadFile("missing.dat", data));
		// Robolectric itself keeps one descriptor per openFd; FileSize must not keep another.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++)
			renderer.FileSize("test.dat");
		// Over ten calls Robolectric alone adds about 10 descriptors; one more kept per call would
		// reach 20 and pass the margin of 15.
		assertTrue(new File("/proc/self/fd").list().length < open + 15);
	}

	@Test
	public void givesThePaths() {
		assertEquals(main.getApplicationInfo().sourceDir, renderer.GetAPKPath());
		// The name follows main.<versionCode>.<package>.obb, with 9 as the version code expected
		// here.
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/uk.co.velrelix.bzb/main.9.uk.co.velrelix.bzb.obb",
				renderer.GetExpansionPath());
		assertEquals("", renderer.GetPatchPath());
		assertEquals(main.getFilesDir().toString(), renderer.GetSDCardPath());
		assertEquals(main.getFilesDir().toString(), renderer.GetAppPath());
	}

	@Test
	public void launchesTheBrowser() {
		renderer.LaunchBrowser("https://example.com/");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/", intent.getDataString());
	}

	private void assertDownloaderStarted() {
		assertEquals(GEDownloaderService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void downloadsOnlyWithoutTheExpansionFile() throws Exception {
		// launch() found no expansion file and started the downloader; once the file exists, a
		// second activity starts no service.
		assertDownloaderStarted();
		File obb = new File(renderer.GetExpansionPath());
		obb.getParentFile().mkdirs();
		assertTrue(obb.createNewFile());
		Robolectric.setupActivity(Main.class);
		assertNull(app.getNextStartedService());
	}

	private PendingIntent startDownloader() {
		// The service must stop itself after one start command; the alarm it set is read back from
		// the AlarmManager shadow.
		assertTrue(shadowOf(Robolectric.buildService(GEDownloaderService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
		return shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
	}

	@Test
	public void refusedLicenceArmsTheAlarm() {
		PendingIntent alarm = startDownloader();
		assertFalse(new File(renderer.GetExpansionPath()).exists());
		assertEquals(GEAlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmRestartsTheDownloader() throws Exception {
		PendingIntent alarm = startDownloader();
		// Clearing the earlier start leaves only the one caused by the alarm, whose broadcast is
		// delivered when the main looper idles.
		app.clearStartedServices();
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertDownloaderStarted();
	}

	@Test
	public void unlocksTheAchievementOfItsIndex() throws Exception {
		// Index 1 unlocks nothing; index 0 maps to the achievement_extinction string.
		call("unlockAchievement", 1);
		assertTrue(games.m_oUnlocked.isEmpty());
		call("unlockAchievement", 0);
		assertEquals(Set.of(main.getString(R.string.achievement_extinction)), games.m_oUnlocked);
	}

	@Test
	public void submitsTheScoreToTheNamedLeaderboard() throws Exception {
		// The leaderboard is named by its resource name, and the score is stored as a long, hence
		// 1234L.
		call("setScoreForLeaderboard", 1234, "leaderboard_high_score");
		assertEquals(Map.of(main.getString(R.string.leaderboard_high_score), 1234L), games.m_oScores);
	}

	@Test
	public void opensPlayScreensSigningInFirst() throws Exception {
		call("GooglePlayLeaderboards");
		assertEquals(games.getLeaderboardsIntent().getAction(), shadowOf(main).getNextStartedActivity().getAction());
		// After signing out, opening achievements must sign in again before the screen starts.
		games.signOut();
		call("GooglePlayAchievements");
		assertTrue(games.isSignedIn());
		assertEquals(games.getAchievementsIntent().getAction(), shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void signOutOnAScreenTellsTheEngineOnce() throws Exception {
		call("GooglePlayAchievements");
		// A reconnect result signs the player out and sets the flag; the next frame polls
		// GooglePlaySignOut, which clears it so the engine is told only once.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), GamesClient.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(games.isSignedIn());
		assertTrue(main.m_bSignedOut);
		renderer.onDrawFrame(null);
		assertFalse(main.m_bSignedOut);
	}
}
