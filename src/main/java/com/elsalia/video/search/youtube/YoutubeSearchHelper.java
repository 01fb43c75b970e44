/*
 * Wraps the YouTube Data API client to run video, related-video, playlist and channel searches,
 * list playlist items and list comment threads, turning each reply page into VideoYoutube,
 * MediaInfo, VideoInfo or YoutubeComment objects. Each first-page call builds a request, stores it
 * in a field and records the reply's next-page token. The matching loadNext method reuses that
 * stored request with the token, so the first-page call must come first. Video, related, playlist,
 * channel and playlist-item paging share one token field, while comments keep their own. Each page
 * of videos, playlists or channels is then enriched by one batch request in fillVideoDetails,
 * fillPlaylistDetails or fillChannelDetails. Errors are printed and swallowed, except that the
 * three search loadNext methods and both comment methods catch only IOException.
 */
package com.elsalia.video.search.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.entity.VideoInfo;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YoutubeSearchHelper {


    /**
     * Built once by initYouTubeService and static, so every helper instance reuses the same client
     * instead of building another.
     */
    private static YouTube youTubeService ;
    /**
     * The transport and JSON factory are handed to the builder once, so the shared client and all
     * its requests use this one pair.
     */
    private static final HttpTransport httpTransport = new NetHttpTransport();
    private static final JsonFactory jsonFactory = new JacksonFactory();

    /**
     * Holds the next-page token from the last first-page or next-page call of video search,
     * related search, playlist search, channel search or playlist items. One field serves all of
     * them, so starting another kind of listing replaces the token the previous one would have
     * used. Null means the last page was reached; it starts as an empty string, not null.
     */
    private String nextPageToken = "";
    /**
     * Total reported by the last first-page call; next-page calls leave it unchanged, and
     * getTotalResults returns it.
     */
    private int totalResults = 0;
    /**
     * Number of videos kept from the first playlist-items page; only loadPlaylistVideos sets it.
     */
    private int lastResultCount = 0;

    /**
     * True when the first playlist page kept at least 20 videos, the page size that call requests.
     * With 12 of 20 kept, for example, it returns false.
     */
    public boolean isResultLimitReached(){
        return lastResultCount >= 20L;
    }

    public final long maxResults = 25L;

    /**
     * Last request built by a first-page search call. The search loadNext methods only add a page
     * token to it, so its query, type, order, period and duration carry over to later pages.
     */
    private YouTube.Search.List searchRequest;
    /**
     * Stored by loadPlaylistVideos so loadNextPlaylistPage can repeat the same playlist, fields
     * and page size with a new token.
     */
    private YouTube.PlaylistItems.List playlistItemsRequest;
    /**
     * Stored by loadComments for loadNextComments, carrying the video id, order, text format, page
     * size and key into later pages.
     */
    private YouTube.CommentThreads.List commentThreadsRequest;


    /**
     * Key sent with the search, playlist-item and enrichment requests. The Context constructor
     * replaces it, while fillVideoStatistics and loadComments take their key from elsewhere.
     */
    private String apiKey = "YOUR_API_KEY";

    /**
     * Keeps the field's default key and only makes sure the shared client exists.
     */
    public YoutubeSearchHelper() {
        initYouTubeService();
    }

    public YoutubeSearchHelper( Context context) {
        // The key is picked from SessionPrefs before the shared client is ensured.
        apiKey = SessionPrefs.pickApiKey(context);
        initYouTubeService();
    }

    private static void initYouTubeService() {
        if (youTubeService == null) {
            // The client is created only while the static field is null, so later calls from any
            // instance return at once. The initializer adds nothing to requests, so each request
            // carries its own key. The root URL comes from the youtube.rootUrl system property
            // when it is set, else from the library default.
            youTubeService = new YouTube.Builder(httpTransport, jsonFactory, new HttpRequestInitializer() {
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setRootUrl(System.getProperty("youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName("MusicTube").build();
        }
    }

    /**
     * Fetches the first 20 items of a playlist, keeps the video entries and starts playlist paging
     * by resetting the shared token and total.
     */
    public ArrayList<VideoYoutube> loadPlaylistVideos(String playlistId) {
        ArrayList<VideoYoutube> movies = new ArrayList<VideoYoutube>();
        try {
            // Only the snippet part is requested, and the fields mask below trims it to title and
            // resource id plus paging data. The other video details come from fillVideoDetails.
            playlistItemsRequest = youTubeService.playlistItems().list("snippet");
            playlistItemsRequest.setKey(apiKey);
            playlistItemsRequest.setPlaylistId(playlistId);
            playlistItemsRequest.setFields("pageInfo,nextPageToken,items(snippet/title,snippet/resourceId)");
            playlistItemsRequest.setMaxResults(20L);
            PlaylistItemListResponse response = playlistItemsRequest.execute();
            nextPageToken = response.getNextPageToken();
            totalResults = response.getPageInfo().getTotalResults();

            List<PlaylistItem> searchResultList = response.getItems();
            if (searchResultList != null) {
                Iterator<PlaylistItem> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    PlaylistItem searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getSnippet().getResourceId();
                    // Playlist entries may point at resources of other kinds; only youtube#video
                    // entries become rows, so a full page can still give fewer than 20 rows.
                    if (rId.getKind().equals("youtube#video")) {
                        VideoYoutube newMovie = new VideoYoutube();
                        newMovie.setVideoId(rId.getVideoId());
                        newMovie.setTitle(searchResult.getSnippet().getTitle());
                        movies.add(newMovie);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including missing page info, is printed. The rows collected before it
            // are still counted and enriched.
            ex.printStackTrace();
        }
        // Counted after the kind filter and before enrichment; isResultLimitReached reads this
        // value.
        lastResultCount = movies.size();
        return fillVideoDetails(movies);
    }

    /**
     * Continues the playlist last opened by loadPlaylistVideos. lastResultCount and totalResults
     * are not updated here, so both still describe the first page.
     */
    public ArrayList<VideoYoutube> loadNextPlaylistPage() {
        Log.i("MovieWorldSearchingHelper", "Next page");
        ArrayList<VideoYoutube> movies = new ArrayList<VideoYoutube>();
        // After the last page there is no token: no rows, rather than page one again.
        if (nextPageToken == null) return movies;
        try {
            // Only the page token changes. Playlist id, fields, page size and key come from the
            // request stored by loadPlaylistVideos, which must have run first.
            playlistItemsRequest.setPageToken(nextPageToken);
            PlaylistItemListResponse response = playlistItemsRequest.execute();

            nextPageToken = response.getNextPageToken();

            List<PlaylistItem> searchResultList = response.getItems();
            if (searchResultList != null) {
                final Iterator<PlaylistItem> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    final PlaylistItem searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getSnippet().getResourceId();
                    if (rId.getKind().equals("youtube#video")) {
                        VideoYoutube newMovie = new VideoYoutube();
                        newMovie.setVideoId(rId.getVideoId());
                        newMovie.setTitle(searchResult.getSnippet().getTitle());
                        movies.add(newMovie);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fillVideoDetails(movies);
    }

    /**
     * Searches videos related to the given one, with the same fields mask and page size as
     * searchVideos. It stores the request and token, so loadNextSearchPage continues this related
     * list.
     */
    public ArrayList<VideoYoutube> searchRelatedVideos(String videoId) {
        ArrayList<VideoYoutube> movies = new ArrayList<VideoYoutube>();
        try {
            //set query parameters
            searchRequest = youTubeService.search().list("id,snippet");
            searchRequest.setRelatedToVideoId(videoId);
            searchRequest.setKey(apiKey);
            searchRequest.setType("video");
            searchRequest.setFields("pageInfo,nextPageToken,items(id/kind,id/videoId,snippet/title,snippet/publishedAt)");
            searchRequest.setMaxResults(20L);
            SearchListResponse searchResponse = searchRequest.execute();
            // A null token here means there is only one page, and a later loadNextSearchPage
            // returns an empty list.
            nextPageToken = searchResponse.getNextPageToken();
            totalResults = searchResponse.getPageInfo().getTotalResults();
            Log.d("MovieWorldSearchingHelper", "Token: " + nextPageToken);
            Log.i("MovieWorldSearchingHelper", "total results: " + totalResults);
            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList != null) {
                Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    SearchResult searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getId();

                    if (rId.getKind().equals("youtube#video")) {
                        VideoYoutube newMovie = new VideoYoutube();
                        newMovie.setVideoId(rId.getVideoId());
                        newMovie.setTitle(searchResult.getSnippet().getTitle());
                        movies.add(newMovie);
                    }
                }
            }
        } catch (GoogleJsonResponseException e) {
            // Service errors print the HTTP code and message from the error details. After any
            // catch, the rows gathered before the failure still go through fillVideoDetails. An
            // empty list also sends a videos request there.
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return fillVideoDetails(movies);
    }

    /**
     * An empty sortBy, period or duration leaves that filter off. A null one throws inside the
     * try, lands in the Throwable catch, and yields an empty list after the enrichment call.
     */
    public ArrayList<VideoYoutube> searchVideos(String queryTerm, String sortBy, String period, String duration) {
        ArrayList<VideoYoutube> movies = new ArrayList<VideoYoutube>();
        try {
            //set query parameters
            searchRequest = youTubeService.search().list("id,snippet");
            searchRequest.setQ(queryTerm);

            searchRequest.setKey(apiKey);
            searchRequest.setType("video");

            //Order options
            if (!sortBy.equals(""))
                searchRequest.setOrder(sortBy);

            //Period options
            if (!period.equals("")) {
                Calendar cal = Calendar.getInstance();
                Date today = cal.getTime();
                // Cutoffs are now minus whole days in milliseconds. One day is 86,400,000 and a
                // week 604,800,000, both inside int range.
                Date yesterday = new Date(today.getTime() + (-1 * 1000 * 60 * 60 * 24));
                Date lastWeek = new Date(today.getTime() + (-1 * 1000 * 60 * 60 * 24 * 7));
                // The month factor is a long because 30 days is 2,592,000,000 ms, above the int
                // maximum of 2,147,483,647. Int arithmetic would overflow and give a wrong cutoff.
                Date lastMonth = new Date(today.getTime() + (-1L * 1000 * 60 * 60 * 24 * 30));
                cal.set(Calendar.DAY_OF_MONTH, 1);

                // Stays null for "all" and for any period other than today, week or month, and
                // that null is what setPublishedAfter receives.
                DateTime publishedDate = null;
                if (!period.equals("all")) {
                    // Today means the last 24 hours rather than since midnight: the cutoff is now
                    // minus one day.
                    if (period.equals("today"))
                        publishedDate = new DateTime(yesterday);
                    else if (period.equals("week"))
                        publishedDate = new DateTime(lastWeek);
                    else if (period.equals("month"))
                        publishedDate = new DateTime(lastMonth);
                }
                searchRequest.setPublishedAfter(publishedDate);
            }
            //Duration options
            if (!duration.equals(""))
                searchRequest.setVideoDuration(duration);

            // The mask keeps only id kind, video id, title and publish time plus paging data; the
            // other details come from fillVideoDetails.
            searchRequest.setFields("pageInfo,nextPageToken,items(id/kind,id/videoId,snippet/title,snippet/publishedAt)");
            searchRequest.setMaxResults(20L);
            SearchListResponse searchResponse = searchRequest.execute();
            // Resets the shared token and total, so loadNextSearchPage now pages this query.
            nextPageToken = searchResponse.getNextPageToken();
            totalResults = searchResponse.getPageInfo().getTotalResults();
            Log.d("MovieWorldSearchingHelper", "Token: " + nextPageToken);
            Log.i("MovieWorldSearchingHelper", "total results: " + totalResults);
            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList != null) {
                Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    SearchResult searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getId();

                    if (rId.getKind().equals("youtube#video")) {
                        VideoYoutube newMovie = new VideoYoutube();
                        newMovie.setVideoId(rId.getVideoId());
                        newMovie.setTitle(searchResult.getSnippet().getTitle());
                        movies.add(newMovie);
                    }
                }
            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return fillVideoDetails(movies);
    }

    /**
     * Playlist search with no fields mask, so each snippet keeps its thumbnails, channel title and
     * publish time, which the rows below read.
     */
    public List<MediaInfo> searchPlaylists(String queryTerm) {
        List<MediaInfo> playlists = new ArrayList<MediaInfo>();
        try {
            //set query parameters
            searchRequest = youTubeService.search().list("id,snippet");
            searchRequest.setQ(queryTerm);
            searchRequest.setKey(apiKey);
            searchRequest.setType("playlist");
            searchRequest.setMaxResults(20L);

            SearchListResponse searchResponse = searchRequest.execute();
            nextPageToken = searchResponse.getNextPageToken();
            totalResults = searchResponse.getPageInfo().getTotalResults();

            Log.d("MovieWorldSearchingHelper", "Token: " + nextPageToken);
            Log.i("MovieWorldSearchingHelper", "total results: " + totalResults);

            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList != null) {
                Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    SearchResult searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getId();
                    if (rId.getKind().equals("youtube#playlist")) {
                        MediaInfo newPlaylist = new MediaInfo();
                        newPlaylist.setId(rId.getPlaylistId());
                        // A missing publish date or medium or high thumbnail throws here and ends
                        // the loop in a catch. Playlists added before it are kept and still go to
                        // fillPlaylistDetails.
                        newPlaylist.setPublishedAt(searchResult.getSnippet().getPublishedAt().toString());
                        newPlaylist.setTitle(searchResult.getSnippet().getTitle());
                        newPlaylist.setThumbnailUrl(searchResult.getSnippet().getThumbnails().getMedium().getUrl());
                        newPlaylist.setHighThumbnailUrl(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
                        newPlaylist.setChannelTitle(searchResult.getSnippet().getChannelTitle());
                        playlists.add(newPlaylist);
                    }
                }
            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return fillPlaylistDetails(playlists);
    }

    /**
     * Same flow as searchPlaylists but for channels: rows are VideoInfo objects keyed by channel
     * id, and fillChannelDetails adds counts and the uploads playlist id.
     */
    public List<VideoInfo> searchChannels(String queryTerm) {
        List<VideoInfo> channels = new ArrayList<VideoInfo>();
        try {
            //set query parameters
            searchRequest = youTubeService.search().list("id,snippet");
            searchRequest.setQ(queryTerm);
            searchRequest.setKey(apiKey);
            searchRequest.setType("channel");
            searchRequest.setMaxResults(20L);

            SearchListResponse searchResponse = searchRequest.execute();
            // This is the token loadNextChannelsPage continues from.
            nextPageToken = searchResponse.getNextPageToken();
            totalResults = searchResponse.getPageInfo().getTotalResults();

            Log.d("MovieWorldSearchingHelper", "Token: " + nextPageToken);
            Log.i("MovieWorldSearchingHelper", "total results: " + totalResults);

            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList != null) {
                Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    SearchResult searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getId();
                    if (rId.getKind().equals("youtube#channel")) {
                        VideoInfo newChannel = new VideoInfo();
                        newChannel.setId(rId.getChannelId());
                        newChannel.setPublishedAt(searchResult.getSnippet().getPublishedAt().toString());
                        newChannel.setTitle(searchResult.getSnippet().getTitle());
                        newChannel.setThumbnailUrl(searchResult.getSnippet().getThumbnails().getMedium().getUrl());
                        newChannel.setHighThumbnailUrl(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
                        newChannel.setChannelTitle(searchResult.getSnippet().getChannelTitle());
                        channels.add(newChannel);
                    }
                }
            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return fillChannelDetails(channels);
    }

    /**
     * Continues whichever search last stored searchRequest and keeps only youtube#video items.
     * After searchPlaylists or searchChannels the request asks for another type, so this filter
     * keeps none of the items.
     */
    public ArrayList<VideoYoutube> loadNextSearchPage() {
        Log.i("MovieWorldSearchingHelper", "Next page");
        ArrayList<VideoYoutube> movies = new ArrayList<VideoYoutube>();
        // After the last page there is no token: no rows, rather than page one again.
        if (nextPageToken == null) return movies;
        // Only the token changes on the stored request, so the query and filters from the first
        // page carry over.
        searchRequest.setPageToken(nextPageToken);
        try {
            SearchListResponse searchResponse = searchRequest.execute();
            // Neither totalResults nor lastResultCount is touched on later pages.
            nextPageToken = searchResponse.getNextPageToken();
            Log.d("MovieWorldSearchingHelper", "Token: " + nextPageToken);
            Log.i("MovieWorldSearchingHelper", "results/ page: " + searchResponse.getPageInfo().getResultsPerPage());
            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList != null) {
                final Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    final SearchResult searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getId();
                    if (rId.getKind().equals("youtube#video")) {
                        VideoYoutube newMovie = new VideoYoutube();
                        newMovie.setVideoId(rId.getVideoId());
                        newMovie.setTitle(searchResult.getSnippet().getTitle());
                        movies.add(newMovie);
                        Log.d("MovieWorldSearchingHelper", " VideoYoutube Id" + newMovie.getVideoId());
                        Log.d("MovieWorldSearchingHelper", " Title: " + newMovie.getTitle());
                        Log.d("MovieWorldSearchingHelper", "\n--------------------------------\n");
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here, so other runtime failures, such as a null field in
            // an item, reach the caller.
            e.printStackTrace();
        }
        return fillVideoDetails(movies);
    }

    /**
     * Pages on from searchPlaylists through the shared request and token. Rows are built as on the
     * first page and filled by fillPlaylistDetails.
     */
    public List<MediaInfo> loadNextPlaylistsPage() {
        Log.i("MovieWorldSearchingHelper", "Next page");
        List<MediaInfo> playlists = new ArrayList<MediaInfo>();
        // After the last page there is no token: no rows, rather than page one again.
        if (nextPageToken == null) return playlists;
        searchRequest.setPageToken(nextPageToken);
        try {
            SearchListResponse searchResponse = searchRequest.execute();
            nextPageToken = searchResponse.getNextPageToken();
            Log.d("MovieWorldSearchingHelper", "Token: " + nextPageToken);
            Log.i("MovieWorldSearchingHelper", "results/ page: " + searchResponse.getPageInfo().getResultsPerPage());
            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList != null) {
                final Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    final SearchResult searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getId();
                    if (rId.getKind().equals("youtube#playlist")) {
                        MediaInfo newPlaylist = new MediaInfo();
                        newPlaylist.setId(rId.getPlaylistId());
                        newPlaylist.setPublishedAt(searchResult.getSnippet().getPublishedAt().toString());
                        newPlaylist.setTitle(searchResult.getSnippet().getTitle());
                        newPlaylist.setThumbnailUrl(searchResult.getSnippet().getThumbnails().getMedium().getUrl());
                        newPlaylist.setHighThumbnailUrl(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
                        newPlaylist.setChannelTitle(searchResult.getSnippet().getChannelTitle());

                        playlists.add(newPlaylist);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fillPlaylistDetails(playlists);
    }

    /**
     * Pages on from searchChannels. A search of another kind run in between replaces both the
     * stored request and the token this method reads.
     */
    public List<VideoInfo> loadNextChannelsPage() {
        Log.i("MovieWorldSearchingHelper", "Next page");
        List<VideoInfo> channels = new ArrayList<VideoInfo>();
        // After the last page there is no token: no rows, rather than page one again.
        if (nextPageToken == null) return channels;
        searchRequest.setPageToken(nextPageToken);
        try {
            SearchListResponse searchResponse = searchRequest.execute();
            nextPageToken = searchResponse.getNextPageToken();
            Log.d("MovieWorldSearchingHelper", "Token: " + nextPageToken);
            Log.i("MovieWorldSearchingHelper", "results/ page: " + searchResponse.getPageInfo().getResultsPerPage());
            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList != null) {
                final Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                while (iteratorSearchResults.hasNext()) {
                    final SearchResult searchResult = iteratorSearchResults.next();
                    final ResourceId rId = searchResult.getId();
                    if (rId.getKind().equals("youtube#channel")) {
                        VideoInfo newChannel = new VideoInfo();
                        newChannel.setId(rId.getChannelId());
                        newChannel.setPublishedAt(searchResult.getSnippet().getPublishedAt().toString());
                        newChannel.setTitle(searchResult.getSnippet().getTitle());
                        newChannel.setThumbnailUrl(searchResult.getSnippet().getThumbnails().getMedium().getUrl());
                        newChannel.setHighThumbnailUrl(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
                        newChannel.setChannelTitle(searchResult.getSnippet().getChannelTitle());

                        channels.add(newChannel);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fillChannelDetails(channels);
    }

    /**
     * Fill VideoYoutube object parameters with more details
     */
    private ArrayList<VideoYoutube> fillVideoDetails(ArrayList<VideoYoutube> movies) {
        // Requests snippet, statistics and content details for the whole page in one videos call.
        // It writes them onto the existing objects and returns the same list.
        try {
            initYouTubeService();
            YouTube.Videos.List searchVideosRequest = youTubeService.videos().list("id,snippet,statistics,contentDetails");
            searchVideosRequest.setKey(apiKey);
            String videosIds = "";
            for (int z = 0; z < movies.size(); z++) {
                // Ids are joined with a trailing comma, so ids a and b give "a,b,".
                videosIds += movies.get(z).getVideoId() + ",";
            }
            searchVideosRequest.setId(videosIds);
            // The map pairs reply items with rows by id, so reply order does not matter. When an
            // id repeats in the page, only the last row with that id is filled.
            HashMap<String, VideoYoutube> hash = new HashMap<String, VideoYoutube>();
            for (VideoYoutube movie : movies) {
                hash.put(movie.getVideoId(), movie);
            }
            searchVideosRequest.setFields("items(id,snippet,statistics,contentDetails)");
            searchVideosRequest.setMaxResults(20L);
            VideoListResponse videoListResponse = searchVideosRequest.execute();
            List<Video> searchVideosList = videoListResponse.getItems();
            if ((searchVideosList != null) && (searchVideosList.size() > 0)) {
                for (int j = 0; j < searchVideosList.size(); ++j) {
                    final Video vid = searchVideosList.get(j);
                    final VideoYoutube v = hash.get(vid.getId());
                    try {
                        // Each field has its own try, so a missing part, such as statistics
                        // without a dislike count, skips only that field. The rest of the video is
                        // still filled.
                        v.setVideoDescription(vid.getSnippet().getDescription());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        v.setAuthor(vid.getSnippet().getChannelTitle());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        v.setVideoDescription(vid.getSnippet().getDescription());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        v.setTitle(vid.getSnippet().getTitle());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Counts arrive as BigInteger and pass through toString and parseInt. A
                        // count above 2,147,483,647 fails to parse, and the field is left unset.
                        v.setDislikeCount(Integer.parseInt(vid.getStatistics().getDislikeCount().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        v.setLikeCount(Integer.parseInt(vid.getStatistics().getLikeCount().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        v.setVideoDescription(vid.getSnippet().getDescription());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // The ISO 8601 content duration, for example PT4M13S, becomes a number
                        // through parseIsoDuration.
                        v.setDuration(parseIsoDuration(vid.getContentDetails().getDuration()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // The view count uses longValue, so it is not bound by the int range the
                        // like counts go through.
                        v.setViewCount(vid.getStatistics().getViewCount().longValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return movies;
    }

    /**
     * Looks up item counts and channel titles for the playlists in one request. Each reply item
     * is written onto the playlist with its id, whatever the reply's order or omissions.
     */
    private List<MediaInfo> fillPlaylistDetails(List<MediaInfo> playlists) {
        // Sends one playlists request covering every id on the page, joined with a trailing comma
        // as in fillVideoDetails.
        try {
            initYouTubeService();
            //set query parameters
            YouTube.Playlists.List searchRequest = youTubeService.playlists().list("id,snippet,contentDetails");
            searchRequest.setKey(apiKey);
            String playlistIds = "";
            for (int z = 0; z < playlists.size(); z++) {
                playlistIds += playlists.get(z).getId() + ",";
            }
            searchRequest.setId(playlistIds);
            searchRequest.setMaxResults(20L);
            PlaylistListResponse searchResponse = searchRequest.execute();
            List<Playlist> searchResultList = searchResponse.getItems();
            if ((searchResultList != null) && (searchResultList.size() > 0)) {
                Log.e("getVideoInformation()", "===========>: searchResultList.size(): " + searchResultList.size());
                // Each reply item is compared with every playlist, so 20 items against 20
                // playlists makes 400 id checks. A playlist absent from the reply keeps its
                // earlier values.
                for (int j = 0; j < searchResultList.size(); ++j) {
                    for (MediaInfo playlist : playlists) {
                        if (playlist.getId().equals(searchResultList.get(j).getId())) {
                            // This replaces the channel title taken from the search snippet with
                            // the one on the playlist resource.
                            playlist.setItemCount(searchResultList.get(j).getContentDetails().getItemCount().intValue());
                            playlist.setChannelTitle(searchResultList.get(j).getSnippet().getChannelTitle());
                        }
                    }
                }

            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return playlists;
    }

    /**
     * Adds video count, view count and the uploads playlist id to each channel. It pairs each
     * reply item with the channel of its id, the same way fillPlaylistDetails does.
     */
    private List<VideoInfo> fillChannelDetails(List<VideoInfo> channels) {
        // Uses statistics for the video and view counts and content details for the related
        // uploads playlist. Ids are joined as in the other fill methods.
        try {
            initYouTubeService();
            //set query parameters
            YouTube.Channels.List searchRequest = youTubeService.channels().list("id,snippet,contentDetails,statistics");
            searchRequest.setKey(apiKey);
            String channelIds = "";
            for (int z = 0; z < channels.size(); z++) {
                channelIds += channels.get(z).getId() + ",";
            }
            searchRequest.setId(channelIds);
            searchRequest.setMaxResults(20L);
            ChannelListResponse searchResponse = searchRequest.execute();
            List<Channel> searchResultList = searchResponse.getItems();
            if ((searchResultList != null) && (searchResultList.size() > 0)) {
                for (int j = 0; j < searchResultList.size(); ++j) {
                    for (VideoInfo channel : channels) {
                        if (channel.getId().equals(searchResultList.get(j).getId())) {
                            // A missing statistic or uploads entry throws and leaves both loops
                            // through the outer catch. Channels matched before it keep their
                            // values, and later ones get none.
                            channel.setVideoCount(searchResultList.get(j).getStatistics().getVideoCount().intValue());
                            // The view count is kept as a long, so counts above 2,147,483,647 stay whole.
                            channel.setViewCount(searchResultList.get(j).getStatistics().getViewCount().longValue());
                            channel.setUploadsPlaylistId(searchResultList.get(j).getContentDetails().getRelatedPlaylists().getUploads());
                        }
                    }
                }
            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return channels;
    }


    /**
     * Converts an ISO8601 formatted duration (e.g. PT4M13S) into "HH:MM:SS" form
     * and parses it with TimeUtils.
     */
    public static int parseIsoDuration(String isoDuration) {
        // Builds a colon-separated string from the parts present and passes it to
        // TimeUtils.parseDuration. Hours appear only when the input has an H, so PT4M13S gives
        // "04:13" while PT1H2S gives "01:00:02". A missing minute or second part becomes "00".
        String duration = "";
        boolean isHours = isoDuration.contains("H");
        boolean isMinutes = isoDuration.contains("M");
        boolean isSeconds = isoDuration.contains("S");

        if (isHours) {
            // Each part is the text between the preceding marker (T, H or M) and its own letter,
            // found with indexOf.
            String h = isoDuration.substring(isoDuration.indexOf("T") + 1, isoDuration.indexOf("H"));
            // Padding only handles one digit; a two-digit value such as 12 goes in as it is.
            if (h.length() == 1) h = "0" + h;
            duration += h + ":";
        }
        if (isMinutes) {
            String m = "";
            if (isHours)
                m = isoDuration.substring(isoDuration.indexOf("H") + 1, isoDuration.indexOf("M"));
            else m = isoDuration.substring(isoDuration.indexOf("T") + 1, isoDuration.indexOf("M"));
            if (m.length() == 1) m = "0" + m;
            duration += m + ":";
        } else {
            // The minutes field is always written, so the output has at least two fields.
            duration += "00:";
        }

        if (isSeconds) {
            String s = "";
            if (isHours) {
                if (isMinutes) {
                    s = isoDuration.substring(isoDuration.indexOf("M") + 1, isoDuration.indexOf("S"));
                } else {
                    s = isoDuration.substring(isoDuration.indexOf("H") + 1, isoDuration.indexOf("S"));
                }
            } else {
                if (isMinutes) {
                    s = isoDuration.substring(isoDuration.indexOf("M") + 1, isoDuration.indexOf("S"));
                } else {
                    s = isoDuration.substring(isoDuration.indexOf("T") + 1, isoDuration.indexOf("S"));
                }
            }
            if (s.length() == 1) s = "0" + s;
            duration += s;
        } else {
            duration += "00";
        }
        return TimeUtils.parseDuration(duration);
    }

    /**
     * Separate token for comment paging, so searches run in between do not disturb it. It starts
     * as an empty string, not null.
     */
    private String commentNextPageToken = "";

    /**
     * Uses its apiKey parameter, not the field, and the stored request keeps that key for
     * loadNextComments. It asks for 25 top-level threads per page, newest first, as plain text.
     */
    public ArrayList<YoutubeComment> loadComments(String videoId, String apiKey) {
        ArrayList<YoutubeComment> comments = new ArrayList<YoutubeComment>();
        initYouTubeService();
        try {
            List<CommentThread> videoComments = null;

            // Call the YouTube Data API's commentThreads.list method to retrieve video comment threads.
            commentThreadsRequest = youTubeService.commentThreads().list("snippet");
            commentThreadsRequest.setVideoId(videoId);
            commentThreadsRequest.setTextFormat("plainText");
            commentThreadsRequest.setOrder("time");
            commentThreadsRequest.setMaxResults(25L);

            commentThreadsRequest.setKey(apiKey);
            CommentThreadListResponse commentThreadListResponse = commentThreadsRequest.execute();

            commentNextPageToken = commentThreadListResponse.getNextPageToken();

            videoComments = commentThreadListResponse.getItems();
            // An empty reply only prints a message and returns an empty list.
            if (videoComments.isEmpty()) {
                System.out.println("Can't get video comments.");
            } else {
                // Collect information from the API response.
                for (CommentThread videoComment : videoComments) {

                    // Get the comment's snippet.
                    CommentSnippet commentSnippet = videoComment.getSnippet().getTopLevelComment().getSnippet();
                    YoutubeComment currentComment = new YoutubeComment();
                    // Concatenating with an empty string turns a null value into the text "null"
                    // instead of a null field.
                    currentComment.setAuthorImageUrl("" + commentSnippet.getAuthorProfileImageUrl());
                    currentComment.setComment("" + commentSnippet.getTextDisplay());
                    currentComment.setUserName("" + commentSnippet.getAuthorDisplayName());
                    // The publish date is stored as the RFC 3339 text from DateTime.toString.
                    currentComment.setPublishedDate(commentSnippet.getPublishedAt().toString());
                    comments.add(currentComment);


                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Log.e("HelperSearchingVideo", "getComments()----> :" + comments.size());
        return comments;
    }

    /**
     * Reuses the request from loadComments with the stored token, so the video, order, key and
     * page size carry over. A null token means the threads are exhausted, and an empty list comes
     * back.
     */
    public ArrayList<YoutubeComment> loadNextComments() {
        ArrayList<YoutubeComment> comments = new ArrayList<YoutubeComment>();
        if (commentNextPageToken == null) return comments;
        try {
            List<CommentThread> videoComments = null;

            // Call the YouTube Data API's commentThreads.list method to retrieve video comment threads.
            //set next page
            commentThreadsRequest.setPageToken(commentNextPageToken);
            CommentThreadListResponse commentThreadListResponse = commentThreadsRequest.execute();
            commentNextPageToken = commentThreadListResponse.getNextPageToken();

            videoComments = commentThreadListResponse.getItems();
            if (videoComments.isEmpty()) {
                System.out.println("Can't get video comments.");
            } else {
                // Collect information from the API response.
                for (CommentThread videoComment : videoComments) {

                    // Get the comment's snippet.
                    CommentSnippet commentSnippet = videoComment.getSnippet().getTopLevelComment().getSnippet();
                    YoutubeComment currentComment = new YoutubeComment();
                    currentComment.setAuthorImageUrl("" + commentSnippet.getAuthorProfileImageUrl());
                    currentComment.setComment("" + commentSnippet.getTextDisplay());
                    currentComment.setUserName("" + commentSnippet.getAuthorDisplayName());
                    currentComment.setPublishedDate(commentSnippet.getPublishedAt().toString());
                    comments.add(currentComment);


                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return comments;
    }

    /**
     * Reports the total from the last first-page call of any listing kind, since they all share
     * the field.
     */
    public int getTotalResults() {
        Log.e("getTotalSearchResults()", "===========>:Total: " + (totalResults));
        return totalResults;
    }

    /**
     * Fills the given video with statistics, channel and category details.
     *
     * @param v
     */
    public VideoYoutube fillVideoStatistics(Context context, VideoYoutube v) {
        // Makes up to three requests: the video's snippet and statistics, then its channel for
        // subscribers and a high thumbnail, then its category title. Each call takes the key from
        // SessionPrefs.pickApiKey rather than the field, and only the first reply item is used.
        // The same object comes back, filled as far as the replies allow.
        try {
            initYouTubeService();
            //set query parameters
            YouTube.Videos.List videosRequest = youTubeService.videos().list("id,snippet,statistics");
            videosRequest.setKey(SessionPrefs.pickApiKey(context));
            // A single id goes in, so the reply holds at most one video.
            videosRequest.setId(v.getVideoId());
            videosRequest.setFields("items(snippet,statistics)");
            videosRequest.setMaxResults(20L);
            VideoListResponse response = videosRequest.execute();
            List<Video> searchResultList = response.getItems();
            if ((searchResultList != null) && (searchResultList.size() > 0)) {
                Iterator<Video> iteratorSearchResults = searchResultList.iterator();
                if (iteratorSearchResults.hasNext()) {
                    final Video singleVideo = iteratorSearchResults.next();


                    try {
                        v.setDislikeCount(Integer.parseInt(singleVideo.getStatistics().getDislikeCount().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        v.setLikeCount(Integer.parseInt(singleVideo.getStatistics().getLikeCount().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        v.setVideoDescription(singleVideo.getSnippet().getDescription());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        v.setChannelTitle(singleVideo.getSnippet().getChannelTitle());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        v.setPublishedAt(singleVideo.getSnippet().getPublishedAt().toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    // Runs only when a video came back. A failure in this or the category request
                    // ends the method through the outer catches, keeping the fields already set.
                    ChannelListResponse channelResponse = youTubeService.channels().
                            list("snippet,statistics").setId(singleVideo.getSnippet().getChannelId())
                            .setKey(SessionPrefs.pickApiKey(context)).execute();
                    if ((channelResponse != null) && (channelResponse.getItems() != null) && (channelResponse.getItems().size() > 0)) {
                        Channel c = channelResponse.getItems().get(0);
                        try {
                            // Subscriber and thumbnail failures are swallowed without printing, so
                            // a missing subscriber count just leaves that field unset.
                            v.setSubscriberCount(c.getStatistics().getSubscriberCount().longValue());
                        } catch (Exception ex) {
                        }
                        try {
                            v.setChannelThumbnailUrl(c.getSnippet().getThumbnails().getHigh().getUrl());
                        } catch (Exception ex) {
                        }

                    }


                    VideoCategoryListResponse videoCategoryListResponse = youTubeService.videoCategories()
                            .list("snippet").setId(singleVideo.getSnippet().getCategoryId()).setKey(SessionPrefs.pickApiKey(context)).execute();
                    if (videoCategoryListResponse != null) {
                        try {
                            // The category title comes from the first item. An empty item list
                            // throws, the error is printed, and category stays unset.
                            v.setCategory(videoCategoryListResponse.getItems().get(0).getSnippet().getTitle());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                }
            }
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return v;
    }
}
