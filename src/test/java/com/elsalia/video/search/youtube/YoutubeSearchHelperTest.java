/*
 * Runs YoutubeSearchHelper against YoutubeApiServer, which is found through the youtube.rootUrl
 * property, so every count and title below follows from that server's data. A new helper for each
 * test keeps paging state apart. loadNextSearchPage, loadNextPlaylistPage and loadNextComments
 * continue the helper's last load and are expected to give an empty list once no page is left.
 */
package com.elsalia.video.search.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.entity.VideoInfo;
import com.elsalia.video.search.entity.VideoYoutube;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import youtubeapi.YoutubeApiServer;

/** YoutubeSearchHelper against the replacement server and its data file. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchHelperTest {

	private YoutubeSearchHelper helper;

	@Before
	public void startServer() throws Exception {
		YoutubeApiServer.start();
		helper = new YoutubeSearchHelper(RuntimeEnvironment.getApplication());
	}

	private static List<String> titles(List<VideoYoutube> videos) {
		List<String> titles = new ArrayList<String>();
		for (VideoYoutube v : videos) {
			titles.add(v.getTitle());
		}
		return titles;
	}

	@Test
	public void videoSearchFillsTheFieldsTheRowsRead() {
		// Empty order, time and duration arguments are expected to leave the search unfiltered.
		List<VideoYoutube> found = helper.searchVideos("harbor jazz session", "", "", "");
		assertEquals(1, found.size());
		VideoYoutube v = found.get(0);
		assertEquals("BKqFYY_kv5Z", v.getVideoId());
		assertEquals("Harbor Jazz Session", v.getTitle());
		// The server sends the duration in ISO 8601 form, PT1M35S for 95 seconds, and the helper
		// is expected to turn it back into seconds.
		assertEquals(95, v.getDuration());
		assertEquals(4662567, v.getViewCount());
		assertEquals(17957, v.getLikeCount());
		assertEquals("Blue Harbor Music", v.getAuthor());
		assertTrue(v.getVideoDescription().startsWith("Harbor Jazz Session by Blue Harbor Music"));
		assertEquals(1, helper.getTotalResults());
	}

	@Test
	public void filtersAndOrderChangeTheResult() {
		assertEquals(7, helper.searchVideos("jazz", "", "", "").size());
		// The arguments are query, order, time and duration: of the 7 jazz matches, 2 pass the
		// week filter, 2 are long and 1 is short.
		assertEquals(2, helper.searchVideos("jazz", "", "week", "").size());
		assertEquals(2, helper.searchVideos("jazz", "", "", "long").size());
		assertEquals(1, helper.searchVideos("jazz", "", "", "short").size());
		assertEquals("Harbor Jazz Session", helper.searchVideos("jazz", "date", "all", "").get(0).getTitle());
		assertEquals("Quiet Piano Jazz", helper.searchVideos("jazz", "viewCount", "", "").get(0).getTitle());
		assertEquals("Harbor Jazz Session", helper.searchVideos("jazz", "", "today", "short").get(0).getTitle());
	}

	@Test
	public void pagingEndsWithoutDuplicates() {
		List<VideoYoutube> all = helper.searchVideos("music", "", "", "");
		assertEquals(20, all.size());
		all.addAll(helper.loadNextSearchPage());
		all.addAll(helper.loadNextSearchPage());
		// The server holds 48 music matches, 20 of them on the first page, and the two later pages
		// add the other 28. The 48 distinct ids show that no page overlaps another. After the last
		// page the server sends no nextPageToken.
		assertEquals(48, all.size());
		assertTrue(helper.loadNextSearchPage().isEmpty());
		HashSet<String> ids = new HashSet<String>();
		for (VideoYoutube v : all) {
			ids.add(v.getVideoId());
		}
		assertEquals(48, ids.size());
	}

	@Test
	public void playlistResultShowsItsTitleAndLoadsItsVideos() {
		List<MediaInfo> found = helper.searchPlaylists("jazz playlist 2015");
		assertEquals(1, found.size());
		MediaInfo playlist = found.get(0);
		// as VideoSearchAdapter and the playlist detail screens read it
		assertEquals("Jazz playlist 2015 evenings", playlist.getTitle());
		assertEquals("Blue Harbor Music", playlist.getChannelTitle());
		// itemCount is the number of videos the server lists for the playlist; all 12 arrive in
		// the first load, leaving nothing for loadNextPlaylistPage.
		assertEquals(12, playlist.getItemCount());
		List<VideoYoutube> videos = helper.loadPlaylistVideos(playlist.getId());
		assertEquals(12, videos.size());
		assertEquals("Harbor Jazz Session", videos.get(0).getTitle());
		assertTrue(helper.loadNextPlaylistPage().isEmpty());
	}

	@Test
	public void channelResultLoadsItsUploads() {
		List<VideoInfo> found = helper.searchChannels("kids sing");
		assertEquals(1, found.size());
		VideoInfo channel = found.get(0);
		assertEquals("Kids Sing Along", channel.getTitle());
		assertEquals(12, channel.getVideoCount());
		// the views of its videos, one of them a sing-along seen 2.4 billion times
		assertEquals(2470293828L, channel.getViewCount());
		// The server maps the uploads playlist id, the channel id with its first two characters
		// replaced by UU, back to the channel's videos, newest first.
		List<VideoYoutube> uploads = helper.loadPlaylistVideos(channel.getUploadsPlaylistId());
		assertEquals(12, uploads.size());
		for (VideoYoutube v : uploads) {
			assertEquals("Kids Sing Along", v.getAuthor());
		}
	}

	@Test
	public void relatedVideosShareTheCategory() {
		List<VideoYoutube> related = helper.searchRelatedVideos("BKqFYY_kv5Z");
		// Music (category 10) holds the 24 jazz, soul, rock and pop videos
		assertEquals(20, related.size());
		// The 24 Music videos less the source itself leave 23: 20 on the first page and 3 on the
		// next.
		assertEquals(3, helper.loadNextSearchPage().size());
		assertFalse(titles(related).contains("Harbor Jazz Session"));
	}

	@Test
	public void commentsArePagedNewestFirst() {
		List<YoutubeComment> first = helper.loadComments("BKqFYY_kv5Z", "");
		assertEquals(25, first.size());
		assertEquals("Mara", first.get(0).getUserName());
		// The server sorts comments newest first; of the 30, 25 come on the first page and 5 on
		// the second, and the texts ending (1) and (30) are expected at the two ends.
		assertTrue(first.get(0).getComment().endsWith("(1)"));
		List<YoutubeComment> second = helper.loadNextComments();
		assertEquals(5, second.size());
		assertTrue(second.get(4).getComment().endsWith("(30)"));
		assertTrue(helper.loadNextComments().isEmpty());
	}

	@Test
	public void videoInfoHasStatisticsChannelAndCategory() {
		VideoYoutube v = new VideoYoutube();
		v.setVideoId("BKqFYY_kv5Z");
		// Only the id is set beforehand; everything asserted below is expected to come from the
		// server.
		helper.fillVideoStatistics(RuntimeEnvironment.getApplication(), v);
		// as ViralInfoFragment reads it
		assertEquals(17957, v.getLikeCount());
		assertEquals("Blue Harbor Music", v.getChannelTitle());
		assertEquals(125400, v.getSubscriberCount());
		assertEquals("Music", v.getCategory());
		assertTrue(v.getPublishedAt().matches("\\d{4}-\\d{2}-\\d{2}T.*"));
		// The server gives a channel the pictures of its first upload, so this URL ends with the
		// name of the high size, hqdefault.
		assertTrue(v.getChannelThumbnailUrl().endsWith("/hqdefault.jpg"));
	}

	@Test
	public void streamListOfAReplyBecomesLinks() {
		String reply = "{\"title\":\"x\",\"url_encoded_fmt_stream_map\": \"url=http%3A%2F%2Fmedia.test%2Fa.mp4"
				+ "&quality=hd720&type=video%2Fmp4,url=http%3A%2F%2Fmedia.test%2Fb.3gp&quality=small&type=video%2F3gpp\",\"x\":1}";
		List<?> streams = YoutubeVideoParser.parseStreams(reply, "url_encoded_fmt_stream_map");
		assertEquals("[Video [ext=mp4, type=high, url=http://media.test/a.mp4], "
				+ "Video [ext=3gp, type=low, url=http://media.test/b.3gp]]", streams.toString());
		Map<YoutubeVideoParser.Quality, String> none = YoutubeVideoParser.getVideoUrls("BKqFYY_kv5Z", "url_encoded_fmt_stream_map");
		assertTrue(none.isEmpty());
	}
}
