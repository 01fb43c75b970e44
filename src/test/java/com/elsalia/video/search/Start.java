/*
 * Walks through the app screen by screen, starting from the splash activity, for someone who wants
 * to see it without a device. It uses a queue of intents: for each one it builds the activity,
 * lets it run for about three seconds, prints its visible texts, saves a screenshot and queues
 * each activity that screen started. Intents with no component are printed and not followed. A
 * screen whose setup throws is reported with its root cause and skipped, and the walk stops after
 * eight screens.
 */
package com.elsalia.video.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalia.video.search.util.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import youtubeapi.YoutubeApiServer;

/**
 * The start command (README), not part of the test run: launches VideosSplashActivity in
 * Robolectric as Android launches it, with the YouTube Data API replacement on 127.0.0.1 and the
 * client pointed at it, then follows each activity the app starts. For each screen it prints what
 * the screen shows and writes a screenshot to target/start/. -Dstart.enablePlayer=N stores the
 * route value that an earlier run of the app would have stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("YouTube Data API replacement at " + YoutubeApiServer.start());
		if (System.getProperty("start.enablePlayer") != null) {
			// Stored only when the property is given. Otherwise the app starts with whatever the
			// preferences hold.
			SessionPrefs.setEnablePlayer(RuntimeEnvironment.getApplication(), Integer.getInteger("start.enablePlayer"));
		}
		ArrayDeque<Intent> toStart = new ArrayDeque<Intent>();
		toStart.add(new Intent(RuntimeEnvironment.getApplication(), VideosSplashActivity.class));
		// The limit of eight stops the walk even if screens keep starting one another.
		for (int screen = 1; !toStart.isEmpty() && screen <= 8; screen++) {
			Intent intent = toStart.poll();
			// The short name begins with a dot, which is dropped: ".VideosSplashActivity" becomes
			// "VideosSplashActivity".
			String name = intent.getComponent().getShortClassName().substring(1);
			Activity activity;
			try {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
			} catch (Throwable stop) {
				// Walks down to the innermost cause, because the exception thrown by setup usually
				// wraps the real one. The screen number still advances.
				Throwable cause = stop;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				System.out.println(screen + ". " + name + " stops as it starts: " + cause);
				continue;
			}
			// idleFor moves the main looper's clock on, so that posted and delayed work runs. The
			// real sleep gives background threads time to finish their calls to the local server.
			// Thirty rounds come to about three seconds of each.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			System.out.println(screen + ". " + name + " shows: " + String.join(" | ", texts(activity.getWindow().getDecorView(), new ArrayList<String>())));
			screenshot(activity, String.format("target/start/%02d-%s.png", screen, name));
			// the app's starts, latest first
			List<Intent> started = new ArrayList<Intent>();
			for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
				// Each intent is put at the front, so the list ends up oldest first and the
				// screens are queued in the order the app started them.
				started.add(0, next);
			}
			for (Intent next : started) {
				// Only explicit intents name an activity to build. Intents such as a VIEW of an
				// address are only printed.
				if (next.getComponent() != null) {
					System.out.println("   " + name + " starts " + next.getComponent().getShortClassName().substring(1));
					toStart.add(next);
				} else {
					System.out.println("   " + name + " asks Android to open " + next.getDataString());
				}
			}
		}
	}

	private static List<String> texts(View view, List<String> found) {
		// An invisible or gone view hides its whole subtree, so none of its texts are collected.
		if (view.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Draws the window at its current laid-out size. NATIVE graphics mode gives the picture
		// real pixels.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// Creates target/start when it does not yet exist.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + path);
	}
}
