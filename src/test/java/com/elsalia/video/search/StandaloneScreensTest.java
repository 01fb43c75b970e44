/*
 * Starts three activities that run outside the main screen, in the same way Android starts them,
 * and checks what they show and which intents they send. Waiter.waitFor polls until background
 * loads have reached the views. The template test reads videos from the local API server. The
 * first lyrics test has no lyrics server and ends on the no-result view. The second puts the
 * LyricsReplies shadow in place of HttpUtils, so that a result list and a lyric text appear.
 */
package com.elsalia.video.search;

import static com.elsalia.video.search.Waiter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.video.search.entity.Lyric;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.HttpUtils;
import com.elsalia.video.search.util.SessionPrefs;

import org.apache.http.NameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import youtubeapi.YoutubeApiServer;

/** The template list, the promoted-app screen and lyrics, each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest {

	@Test
	public void templateListShowsTheFixedPlaylistAndOpensAVideo() throws Exception {
		// Starts the local API server before the activity, which loads its list as soon as it is
		// created.
		YoutubeApiServer.start();
		TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listViewVideo);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// After waiting for any rows, checks the full count of 20 and that the loading layout is
		// hidden.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutLoading).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Harbor Jazz Session", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("01:35", ((TextView) row.findViewById(R.id.tvDuration)).getText().toString());
		assertEquals("4,662,567", ((TextView) row.findViewById(R.id.tvView)).getText().toString());
		assertEquals("Blue Harbor Music", ((TextView) row.findViewById(R.id.tvPublisher)).getText().toString());

		VideoYoutube second = (VideoYoutube) list.getAdapter().getItem(1);
		// The view passed is row 0's, but the position is 1. The assertion expects the second
		// item's id, so the activity picks the video by position and not by view.
		list.performItemClick(row, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.youtube.com/watch?v=" + second.getVideoId(), opened.getDataString());
	}

	@Test
	public void promotedAppShowsTheStoredAppAndOpensItsStorePage() {
		// A single semicolon-separated record. The assertions below show that its third and fourth
		// fields become the title and description, and its second field becomes the store id.
		SessionPrefs.setVersionApp(RuntimeEnvironment.getApplication(),
				"3;com.example.notes;Quick Notes;Notes that sync everywhere.;http://127.0.0.1:9/notes.png");
		MarketingActivity activity = Robolectric.buildActivity(MarketingActivity.class).setup().get();
		assertEquals("Quick Notes", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Notes that sync everywhere.", ((TextView) activity.findViewById(R.id.tvDescription)).getText().toString());

		activity.findViewById(R.id.btnInstall).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.notes",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Install sends the user to the store and also closes this screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lyricsSearchShowsNoResultWithoutItsServerAndLeavesOnBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LricsActivity.class).putExtra("songName", "Harbor Jazz Session");
		ActivityController<LricsActivity> controller = Robolectric.buildActivity(LricsActivity.class, intent).setup();
		final LricsActivity activity = controller.get();
		// The songName extra fills the search box.
		assertEquals("Harbor Jazz Session", ((TextView) activity.findViewById(R.id.edittext_search_lyric)).getText().toString());
		// No lyrics server can be reached here, so the first search ends in the no-result view.
		waitFor(() -> activity.findViewById(R.id.layoutNoResult).getVisibility() == View.VISIBLE);
		final View loading = activity.findViewById(R.id.layoutLoading);
		assertEquals(View.GONE, loading.getVisibility());

		// while a search runs its spinner shows over the list
		activity.findViewById(R.id.img_search_lyric).performClick();
		// Changing visibility gives no height until a layout pass happens. This measures and lays
		// out the whole window at its current size, so the spinner's height can be read.
		View screen = activity.getWindow().getDecorView();
		screen.measure(MeasureSpec.makeMeasureSpec(screen.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(screen.getHeight(), MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		assertTrue(loading.getHeight() > 0);
		waitFor(() -> loading.getVisibility() == View.GONE);

		// a rotation keeps the screen's state
		final LricsActivity rotated = controller.recreate().get();
		// The activity that rebuilds after the rotation still shows the no-result view.
		assertEquals(View.VISIBLE, rotated.findViewById(R.id.layoutNoResult).getVisibility());

		rotated.findViewById(R.id.btnRingtone).performClick();
		// Only the start of the opened address is checked.
		assertTrue(shadowOf(rotated).getNextStartedActivity().getDataString().startsWith("http://app.toneshub.com/"));

		rotated.findViewById(R.id.img_back_lyric).performClick();
		// Back, with the list showing, closes the screen.
		assertTrue(rotated.isFinishing());
	}

	/** Test only: what the hidden lyrics server would answer. */
	@Implements(HttpUtils.class)
	public static class LyricsReplies {
		/**
		 * Gives the same single result, with lyricId 7, for any address and parameters.
		 */
		@Implementation
		protected static String httpGet(String url, List<NameValuePair> params) {
			return "[{\"lyricId\":\"7\",\"songName\":\"Harbor Song\",\"singer\":\"Mara\",\"album\":\"Blue\",\"snippet\":\"By the pier\"}]";
		}

		@Implementation
		protected static String fetchString(String url) {
			// Gives the text only for an address that ends in the chosen result's id, and null
			// otherwise. The text therefore shows only if the activity builds the detail address
			// from lyricId.
			return url.endsWith("7") ? "{\"lyric\":\"By the pier we sing\"}" : null;
		}
	}

	@Test
	@Config(shadows = LyricsReplies.class, instrumentedPackages = "com.elsalia.video.search.util")
	public void lyricsResultOpensItsTextAndBackReturnsToTheList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LricsActivity.class).putExtra("songName", "harbor");
		final LricsActivity activity = Robolectric.buildActivity(LricsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_lyrics);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Harbor Song", ((Lyric) list.getItemAtPosition(0)).getSongName());
		View row = list.getAdapter().getView(0, null, list);
		// The row joins the singer and the album with " on ".
		assertEquals("Mara on Blue", ((TextView) row.findViewById(R.id.tv_singer)).getText().toString());
		list.performItemClick(row, 0, 0);
		waitFor(() -> activity.findViewById(R.id.relay_textview_lyric).getVisibility() == View.VISIBLE);
		assertEquals("By the pier we sing", ((TextView) activity.findViewById(R.id.tv_lyrics)).getText().toString());
		activity.findViewById(R.id.img_back_lyric).performClick();
		// Back from a lyric text returns to the list and leaves the activity running.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relay_listview_lyric).getVisibility());
		assertTrue(!activity.isFinishing());
	}
}
