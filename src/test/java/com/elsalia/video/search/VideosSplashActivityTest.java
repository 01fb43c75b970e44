/*
 * Drives VideosSplashActivity under Robolectric with HttpUtils.fetchUrlContent replaced by
 * SettingsReply, so each test chooses the settings reply. Each test then checks which screens the
 * splash started and what SessionPrefs holds. Instrumenting the app's util package lets
 * Robolectric apply that shadow to an app class. route() is the shared path: it sets up the
 * splash, waits until it is finishing and reads back the intents it started.
 */
package com.elsalia.video.search;

import static com.elsalia.video.search.Waiter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elsalia.video.search.util.HttpUtils;
import com.elsalia.video.search.util.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The start: the settings fetch, its defaults, and the routes out of the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideosSplashActivityTest.SettingsReply.class, instrumentedPackages = "com.elsalia.video.search.util")
public class VideosSplashActivityTest {

	/** Test only: what the settings server answers; empty, as when it can't be reached. */
	@Implements(HttpUtils.class)
	public static class SettingsReply {
		/**
		 * Static and shared across tests, so a test that sets it resets it to empty in a finally
		 * block.
		 */
		static String reply = "";

		@Implementation
		protected static String fetchUrlContent(String url) {
			// The url is ignored: every fetch the splash makes gets this same reply.
			return reply;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();

	/** Starts the splash and returns the screens it starts, in order. */
	private String[] route() {
		VideosSplashActivity splash = Robolectric.buildActivity(VideosSplashActivity.class).setup().get();
		// The splash finishes only after background work, so the main looper is idled until
		// isFinishing holds; the started intents are read only after that.
		waitFor(splash::isFinishing);
		// the latest start comes first
		Intent last = shadowOf(splash).getNextStartedActivity();
		// Null when only one screen was started; otherwise the array lists both in start order,
		// e.g. TemplateActivity then MarketingActivity.
		Intent before = shadowOf(splash).getNextStartedActivity();
		// getShortClassName keeps a leading dot for classes in the app's package, hence expected
		// values such as ".VideosMainActivity".
		return before == null ? new String[] { last.getComponent().getShortClassName() }
				: new String[] { before.getComponent().getShortClassName(), last.getComponent().getShortClassName() };
	}

	@Test
	public void failedFetchStoresTheDefaultsAndRoutesByTheStoredValue() {
		SessionPrefs.setEnablePlayer(app, 1);
		SessionPrefs.setShowAdmob(app, 1);
		// With the empty reply, the stored enable-player value 1 is expected to choose
		// VideosMainActivity, while the stored show-admob 1 is reset to the default 0.
		assertEquals(".VideosMainActivity", route()[0]);
		assertEquals(0, SessionPrefs.getShowAdmob(app));
		assertEquals(app.getPackageName(), SessionPrefs.getPackageNameMoreApp(app));
		assertEquals("url_encoded_fmt_stream_map", SessionPrefs.getKeyYoutube(app));

		// Each route() call gets the empty reply again, so the value set just before it decides
		// the screen.
		SessionPrefs.setEnablePlayer(app, 0);
		assertEquals(".VideosMainActivityNos", route()[0]);
		SessionPrefs.setEnablePlayer(app, 2);
		assertEquals(".TemplateActivity", route()[0]);
	}

	@Test
	public void fetchedSettingsAreStoredAndANewVersionOpensThePromotedApp() {
		// The test expects the reply's versionApp, beginning with 2 against the stored 1, to add
		// MarketingActivity after TemplateActivity and to replace the stored string.
		SessionPrefs.setVersionApp(app, "1;com.example.old;Old;Old app;http://127.0.0.1:9/old.png");
		SettingsReply.reply = "{\"admobEnable\":1,\"small\":\"b\",\"large\":\"i\",\"packageNameMarketing\":\"com.example.like\","
				+ "\"developer\":\"Dev\",\"strSeparatorYT\":\"token\",\"isDownload\":1,\"isParserOnline\":0,\"isHD\":1,"
				+ "\"isParserOnlineGD\":1,\"youtube_api_key\":\"k1\",\"isEnablePlayer\":2,"
				+ "\"versionApp\":\"2;com.example.notes;Quick Notes;Notes that sync;http://127.0.0.1:9/n.png\"}";
		try {
			String[] screens = route();
			assertEquals(".TemplateActivity", screens[0]);
			assertEquals(".MarketingActivity", screens[1]);
		} finally {
			SettingsReply.reply = "";
		}
		assertEquals("com.example.like", SessionPrefs.getPackageNameMoreApp(app));
		assertEquals("k1", SessionPrefs.pickApiKey(app));
		assertEquals(1, SessionPrefs.getDownload(app));
		assertEquals("2;com.example.notes;Quick Notes;Notes that sync;http://127.0.0.1:9/n.png", SessionPrefs.getVersionApp(app));
	}

	@Test
	public void offlineTheStoredValueRoutesAtOnce() {
		// With every listed network disconnected, the splash is expected to route by the stored
		// value and show a toast.
		for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		SessionPrefs.setEnablePlayer(app, 1);
		assertEquals(".VideosMainActivity", route()[0]);
		assertEquals("Network is not available!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTouchLeavesForTheTemplateList() {
		SessionPrefs.setEnablePlayer(app, 1);
		// The touch comes right after setup, with no looper idling, and is expected to start
		// TemplateActivity although the stored 1 otherwise leads to VideosMainActivity.
		VideosSplashActivity splash = Robolectric.buildActivity(VideosSplashActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		splash.findViewById(android.R.id.content).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(TemplateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
