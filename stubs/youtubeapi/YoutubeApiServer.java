/*
 * Builds each reply from the loaded data in the shapes of YouTube Data API v3 resources, but only
 * the parameters read below have any effect. Unlike the real service, it requires no API key, and
 * parameters such as fields or regionCode are ignored rather than applied or checked.
 */
package youtubeapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the YouTube Data API v3 server, which can't be reached here: a small HTTP server
 * on 127.0.0.1 that answers /youtube/v3/search, videos, channels, playlists, playlistItems,
 * commentThreads and videoCategories from the made-up data in youtube-data.json beside this file.
 * Every reply is computed from that data: search matches each word of q against titles and
 * descriptions and filters by type, publishedAfter, videoDuration and relatedToVideoId, orders by
 * relevance, date, viewCount or rating, and pages by maxResults and pageToken. Dates in the data
 * are days (or, for comments, minutes) before the server started. The app's YoutubeSearchHelper
 * finds it through the system property youtube.rootUrl, which start() sets.
 */
public class YoutubeApiServer {

	public static final String DATA_FILE = "stubs/youtubeapi/youtube-data.json";
	private static final String PREFIX = "/youtube/v3/";
	private static YoutubeApiServer running;

	private final HttpServer server;
	private final Instant started = Instant.now();
	private final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> playlists = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();

	/** An error reply: the HTTP status and the API's reason. */
	private static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Starts the server once for this process, on a free port, and points the app's client at it.
	 * Returns the root URL.
	 */
	public static synchronized String start() throws IOException {
		if (running == null) {
			running = new YoutubeApiServer(DATA_FILE);
		}
		String rootUrl = "http://127.0.0.1:" + running.server.getAddress().getPort() + "/";
		System.setProperty("youtube.rootUrl", rootUrl);
		return rootUrl;
	}

	public YoutubeApiServer(String dataFile) throws IOException {
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		index(data, "videos", videos);
		index(data, "channels", channels);
		index(data, "playlists", playlists);
		index(data, "categories", categories);
		for (JsonElement e : data.getAsJsonArray("comments")) {
			comments.add(e.getAsJsonObject());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PREFIX, this::handle);
		server.start();
	}

	private static void index(JsonObject data, String name, Map<String, JsonObject> into) {
		for (JsonElement e : data.getAsJsonArray(name)) {
			into.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		JsonObject reply;
		try {
			reply = answer(endpoint, params);
		} catch (ApiError e) {
			status = e.code;
			// The real API's error object also carries a status and an errors array with a domain
			// and reason for each error; here only code and message are sent.
			reply = new JsonObject();
			JsonObject error = new JsonObject();
			error.addProperty("code", e.code);
			error.addProperty("message", e.getMessage());
			reply.add("error", error);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private JsonObject answer(String endpoint, Map<String, String> params) throws ApiError {
		switch (endpoint) {
		case "search":
			return search(params);
		case "videos":
			return byIds(params, videos, "youtube#videoListResponse", this::video);
		case "channels":
			return byIds(params, channels, "youtube#channelListResponse", this::channel);
		case "playlists":
			return byIds(params, playlists, "youtube#playlistListResponse", this::playlist);
		case "videoCategories":
			return byIds(params, categories, "youtube#videoCategoryListResponse", this::category);
		case "playlistItems":
			return playlistItems(params);
		case "commentThreads":
			return commentThreads(params);
		default:
			throw new ApiError(404, "Not Found");
		}
	}

	// ----- search -----

	private JsonObject search(Map<String, String> params) throws ApiError {
		// The real search.list requires part, as do playlistItems.list and commentThreads.list;
		// none of those three checks for it here, and each always sends its snippet.
		String types = params.getOrDefault("type", "video,channel,playlist");
		String related = params.get("relatedToVideoId");
		String[] terms = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		Instant after = params.containsKey("publishedAfter") ? parseTime(params.get("publishedAfter")) : null;
		String duration = params.getOrDefault("videoDuration", "any");
		String order = params.getOrDefault("order", "relevance");

		List<JsonObject> found = new ArrayList<JsonObject>();
		final Map<JsonObject, Integer> score = new HashMap<JsonObject, Integer>();
		for (String type : types.split(",")) {
			Map<String, JsonObject> source = type.equals("video") ? videos
					: type.equals("channel") ? channels : type.equals("playlist") ? playlists : null;
			if (source == null) {
				throw new ApiError(400, "invalid type " + type);
			}
			for (JsonObject item : source.values()) {
				int hits = matches(item, terms);
				if (hits < 0 || (after != null && !published(item).isAfter(after))) {
					continue;
				}
				// The real search rejects videoDuration or relatedToVideoId unless type is video;
				// here that is not checked, and those filters simply let channels and playlists
				// through.
				if (source == videos && (!durationMatches(item, duration) || !relatedTo(item, related))) {
					continue;
				}
				found.add(item);
				score.put(item, hits);
			}
		}
		Comparator<JsonObject> comparator;
		switch (order) {
		case "relevance":
			comparator = Comparator.comparing((JsonObject o) -> score.get(o)).reversed();
			break;
		case "date":
			comparator = Comparator.comparing(this::published).reversed();
			break;
		case "viewCount":
			comparator = Comparator.comparing(this::viewCount).reversed();
			break;
		case "rating":
			comparator = Comparator.comparing(YoutubeApiServer::likeRatio).reversed();
			break;
		// The real API also accepts the title and videoCount orders, which get a 400 here.
		default:
			throw new ApiError(400, "invalid order " + order);
		}
		found.sort(comparator);

		List<JsonObject> results = new ArrayList<JsonObject>();
		for (JsonObject item : found) {
			results.add(searchResult(item));
		}
		return page(params, "youtube#searchListResponse", results, 5);
	}

	/** -1 when a word of the query is missing, else the number of words found in the title. */
	private static int matches(JsonObject item, String[] terms) {
		String title = item.get("title").getAsString().toLowerCase(Locale.ROOT);
		String text = title + " " + item.get("description").getAsString().toLowerCase(Locale.ROOT);
		int inTitle = 0;
		for (String term : terms) {
			if (term.isEmpty()) {
				continue;
			}
			if (!text.contains(term)) {
				return -1;
			}
			if (title.contains(term)) {
				inTitle++;
			}
		}
		return inTitle;
	}

	private static boolean durationMatches(JsonObject video, String duration) throws ApiError {
		int seconds = video.get("seconds").getAsInt();
		switch (duration) {
		case "any":
			return true;
		case "short":
			return seconds < 4 * 60;
		case "medium":
			return seconds >= 4 * 60 && seconds <= 20 * 60;
		case "long":
			return seconds > 20 * 60;
		default:
			throw new ApiError(400, "invalid videoDuration " + duration);
		}
	}

	/** Related videos share the given video's category; the video itself is not among them. */
	private boolean relatedTo(JsonObject video, String relatedId) throws ApiError {
		if (relatedId == null) {
			return true;
		}
		JsonObject source = videos.get(relatedId);
		if (source == null) {
			throw new ApiError(404, "video not found: " + relatedId);
		}
		return video != source && video.get("categoryId").equals(source.get("categoryId"));
	}

	private long viewCount(JsonObject item) {
		if (videos.containsValue(item)) {
			return item.get("views").getAsLong();
		}
		long views = 0;
		for (JsonObject video : channels.containsValue(item) ? uploads(item) : playlistVideos(item)) {
			views += video.get("views").getAsLong();
		}
		return views;
	}

	private static double likeRatio(JsonObject item) {
		if (!item.has("likes")) {
			return 0;
		}
		double likes = item.get("likes").getAsDouble();
		return likes / Math.max(1, likes + item.get("dislikes").getAsDouble());
	}

	private JsonObject searchResult(JsonObject item) {
		JsonObject id = new JsonObject();
		String channelId;
		if (videos.containsValue(item)) {
			id.addProperty("kind", "youtube#video");
			id.addProperty("videoId", item.get("id").getAsString());
			channelId = item.get("channelId").getAsString();
		} else if (channels.containsValue(item)) {
			id.addProperty("kind", "youtube#channel");
			id.addProperty("channelId", item.get("id").getAsString());
			channelId = item.get("id").getAsString();
		} else {
			id.addProperty("kind", "youtube#playlist");
			id.addProperty("playlistId", item.get("id").getAsString());
			channelId = item.get("channelId").getAsString();
		}
		JsonObject result = new JsonObject();
		result.addProperty("kind", "youtube#searchResult");
		result.add("id", id);
		result.add("snippet", snippet(item, channelId));
		return result;
	}

	// ----- resources by id -----

	private interface Resource {
		JsonObject build(JsonObject item, List<String> parts) throws ApiError;
	}

	private JsonObject byIds(Map<String, String> params, Map<String, JsonObject> source, String kind, Resource resource)
			throws ApiError {
		// id is the only filter here; the real videos, channels and videoCategories lists also
		// accept others in its place, such as chart, forUsername or regionCode, where this answers
		// 400.
		if (!params.containsKey("id")) {
			throw new ApiError(400, "id is required");
		}
		List<String> parts = parts(params);
		JsonArray items = new JsonArray();
		for (String id : params.get("id").split(",")) {
			JsonObject item = source.get(id.trim());
			if (item != null) {
				items.add(resource.build(item, parts));
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("kind", kind);
		reply.add("pageInfo", pageInfo(items.size(), items.size()));
		reply.add("items", items);
		return reply;
	}

	private static List<String> parts(Map<String, String> params) throws ApiError {
		if (!params.containsKey("part")) {
			throw new ApiError(400, "part is required");
		}
		List<String> parts = new ArrayList<String>();
		for (String part : params.get("part").split(",")) {
			parts.add(part.trim());
		}
		return parts;
	}

	private JsonObject video(JsonObject item, List<String> parts) {
		JsonObject video = resource("youtube#video", item);
		if (parts.contains("snippet")) {
			JsonObject snippet = snippet(item, item.get("channelId").getAsString());
			snippet.addProperty("categoryId", item.get("categoryId").getAsString());
			video.add("snippet", snippet);
		}
		if (parts.contains("statistics")) {
			JsonObject statistics = new JsonObject();
			statistics.addProperty("viewCount", item.get("views").getAsString());
			statistics.addProperty("likeCount", item.get("likes").getAsString());
			statistics.addProperty("dislikeCount", item.get("dislikes").getAsString());
			video.add("statistics", statistics);
		}
		if (parts.contains("contentDetails")) {
			JsonObject details = new JsonObject();
			details.addProperty("duration", isoDuration(item.get("seconds").getAsInt()));
			video.add("contentDetails", details);
		}
		return video;
	}

	private JsonObject channel(JsonObject item, List<String> parts) {
		JsonObject channel = resource("youtube#channel", item);
		if (parts.contains("snippet")) {
			channel.add("snippet", snippet(item, item.get("id").getAsString()));
		}
		if (parts.contains("statistics")) {
			JsonObject statistics = new JsonObject();
			statistics.addProperty("viewCount", String.valueOf(viewCount(item)));
			statistics.addProperty("subscriberCount", item.get("subscribers").getAsString());
			statistics.addProperty("videoCount", String.valueOf(uploads(item).size()));
			channel.add("statistics", statistics);
		}
		if (parts.contains("contentDetails")) {
			JsonObject related = new JsonObject();
			related.addProperty("uploads", uploadsId(item));
			JsonObject details = new JsonObject();
			details.add("relatedPlaylists", related);
			channel.add("contentDetails", details);
		}
		return channel;
	}

	private JsonObject playlist(JsonObject item, List<String> parts) {
		JsonObject playlist = resource("youtube#playlist", item);
		if (parts.contains("snippet")) {
			playlist.add("snippet", snippet(item, item.get("channelId").getAsString()));
		}
		if (parts.contains("contentDetails")) {
			JsonObject details = new JsonObject();
			details.addProperty("itemCount", playlistVideos(item).size());
			playlist.add("contentDetails", details);
		}
		return playlist;
	}

	private JsonObject category(JsonObject item, List<String> parts) {
		JsonObject category = resource("youtube#videoCategory", item);
		if (parts.contains("snippet")) {
			JsonObject snippet = new JsonObject();
			snippet.addProperty("title", item.get("title").getAsString());
			category.add("snippet", snippet);
		}
		return category;
	}

	private static JsonObject resource(String kind, JsonObject item) {
		JsonObject resource = new JsonObject();
		resource.addProperty("kind", kind);
		resource.addProperty("id", item.get("id").getAsString());
		return resource;
	}

	private JsonObject snippet(JsonObject item, String channelId) {
		JsonObject snippet = new JsonObject();
		snippet.addProperty("publishedAt", published(item).toString());
		snippet.addProperty("channelId", channelId);
		snippet.addProperty("title", item.get("title").getAsString());
		snippet.addProperty("description", item.get("description").getAsString());
		snippet.add("thumbnails", thumbnails(item));
		snippet.addProperty("channelTitle", channels.get(channelId).get("title").getAsString());
		return snippet;
	}

	/** A video's own pictures; a playlist or channel shows its first video's. */
	private JsonObject thumbnails(JsonObject item) {
		List<JsonObject> shown = videos.containsValue(item) ? List.of(item)
				: channels.containsValue(item) ? uploads(item) : playlistVideos(item);
		String videoId = shown.isEmpty() ? "" : shown.get(0).get("id").getAsString();
		JsonObject thumbnails = new JsonObject();
		// Real thumbnails also include a default size of 120 by 90; only medium and high are sent
		// here.
		String[][] sizes = { { "medium", "mqdefault", "320", "180" }, { "high", "hqdefault", "480", "360" } };
		for (String[] size : sizes) {
			JsonObject thumbnail = new JsonObject();
			thumbnail.addProperty("url", "https://i.ytimg.com/vi/" + videoId + "/" + size[1] + ".jpg");
			thumbnail.addProperty("width", Integer.parseInt(size[2]));
			thumbnail.addProperty("height", Integer.parseInt(size[3]));
			thumbnails.add(size[0], thumbnail);
		}
		return thumbnails;
	}

	// ----- lists -----

	private JsonObject playlistItems(Map<String, String> params) throws ApiError {
		String playlistId = params.get("playlistId");
		if (playlistId == null) {
			throw new ApiError(400, "playlistId is required");
		}
		List<JsonObject> listed = null;
		String channelId = null;
		for (JsonObject channel : channels.values()) {
			if (uploadsId(channel).equals(playlistId)) {
				listed = uploads(channel);
				channelId = channel.get("id").getAsString();
			}
		}
		if (listed == null) {
			JsonObject playlist = playlists.get(playlistId);
			if (playlist == null) {
				throw new ApiError(404, "playlistNotFound");
			}
			listed = playlistVideos(playlist);
			channelId = playlist.get("channelId").getAsString();
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject video : listed) {
			JsonObject resourceId = new JsonObject();
			resourceId.addProperty("kind", "youtube#video");
			resourceId.addProperty("videoId", video.get("id").getAsString());
			JsonObject snippet = snippet(video, channelId);
			snippet.addProperty("playlistId", playlistId);
			snippet.addProperty("position", items.size());
			snippet.add("resourceId", resourceId);
			JsonObject item = new JsonObject();
			item.addProperty("kind", "youtube#playlistItem");
			// Real playlist item ids are opaque strings; here they are the playlist id, a dot and
			// the position.
			item.addProperty("id", playlistId + "." + items.size());
			item.add("snippet", snippet);
			items.add(item);
		}
		return page(params, "youtube#playlistItemListResponse", items, 5);
	}

	private JsonObject commentThreads(Map<String, String> params) throws ApiError {
		String videoId = params.get("videoId");
		if (videoId == null) {
			throw new ApiError(400, "videoId is required");
		}
		if (!videos.containsKey(videoId)) {
			throw new ApiError(404, "videoNotFound");
		}
		List<JsonObject> found = commentsOf(videoId);
		// The real commentThreads accepts order=relevance besides its default time order and can
		// select by thread id instead of videoId; here order is ignored and videoId is required.
		found.sort(Comparator.comparing(this::published).reversed());
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject comment : found) {
			JsonObject inner = new JsonObject();
			inner.addProperty("videoId", videoId);
			inner.addProperty("authorDisplayName", comment.get("author").getAsString());
			inner.addProperty("authorProfileImageUrl", "https://yt3.ggpht.com/a/" + comment.get("author").getAsString() + ".jpg");
			inner.addProperty("textDisplay", comment.get("text").getAsString());
			inner.addProperty("textOriginal", comment.get("text").getAsString());
			inner.addProperty("publishedAt", published(comment).toString());
			JsonObject topLevel = new JsonObject();
			topLevel.addProperty("kind", "youtube#comment");
			topLevel.add("snippet", inner);
			JsonObject snippet = new JsonObject();
			snippet.addProperty("videoId", videoId);
			snippet.add("topLevelComment", topLevel);
			snippet.addProperty("totalReplyCount", 0);
			JsonObject thread = new JsonObject();
			thread.addProperty("kind", "youtube#commentThread");
			thread.add("snippet", snippet);
			items.add(thread);
		}
		return page(params, "youtube#commentThreadListResponse", items, 20);
	}

	/** One page of the results from the offset in pageToken, with nextPageToken while more follow. */
	private static JsonObject page(Map<String, String> params, String kind, List<JsonObject> results, int defaultSize)
			throws ApiError {
		int size;
		int offset;
		try {
			size = Integer.parseInt(params.getOrDefault("maxResults", String.valueOf(defaultSize)));
			offset = Integer.parseInt(params.getOrDefault("pageToken", "0"));
		} catch (NumberFormatException e) {
			throw new ApiError(400, "invalid maxResults or pageToken");
		}
		// The cap of 50 holds for every list here, while the real commentThreads allows up to 100.
		if (size < 0 || size > 50 || offset < 0 || offset > results.size()) {
			throw new ApiError(400, "maxResults or pageToken out of range");
		}
		int end = Math.min(results.size(), offset + size);
		JsonArray items = new JsonArray();
		for (JsonObject item : results.subList(offset, end)) {
			items.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("kind", kind);
		if (end < results.size()) {
			// Real page tokens are opaque strings; here the token is the decimal offset of the
			// next page, e.g. "20" after a first page of 20.
			reply.addProperty("nextPageToken", String.valueOf(end));
		}
		reply.add("pageInfo", pageInfo(results.size(), size));
		reply.add("items", items);
		return reply;
	}

	private static JsonObject pageInfo(int total, int perPage) {
		JsonObject pageInfo = new JsonObject();
		pageInfo.addProperty("totalResults", total);
		pageInfo.addProperty("resultsPerPage", perPage);
		return pageInfo;
	}

	// ----- data -----

	/** A channel's videos, newest first. */
	private List<JsonObject> uploads(JsonObject channel) {
		List<JsonObject> uploads = new ArrayList<JsonObject>();
		for (JsonObject video : videos.values()) {
			if (video.get("channelId").equals(channel.get("id"))) {
				uploads.add(video);
			}
		}
		uploads.sort(Comparator.comparing(this::published).reversed());
		return uploads;
	}

	private static String uploadsId(JsonObject channel) {
		return "UU" + channel.get("id").getAsString().substring(2);
	}

	private List<JsonObject> playlistVideos(JsonObject playlist) {
		List<JsonObject> listed = new ArrayList<JsonObject>();
		for (JsonElement id : playlist.getAsJsonArray("videos")) {
			listed.add(videos.get(id.getAsString()));
		}
		return listed;
	}

	private List<JsonObject> commentsOf(String videoId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject comment : comments) {
			if (comment.get("videoId").getAsString().equals(videoId)) {
				found.add(comment);
			}
		}
		return found;
	}

	private Instant published(JsonObject item) {
		if (item.has("minutesAgo")) {
			return started.minusSeconds(item.get("minutesAgo").getAsLong() * 60);
		}
		return started.minusSeconds((long) (item.get("daysAgo").getAsDouble() * 86400));
	}

	private static Instant parseTime(String time) throws ApiError {
		try {
			return OffsetDateTime.parse(time).toInstant();
		} catch (DateTimeParseException e) {
			throw new ApiError(400, "invalid time " + time);
		}
	}

	private static String isoDuration(int seconds) {
		StringBuilder iso = new StringBuilder("PT");
		if (seconds >= 3600) {
			iso.append(seconds / 3600).append('H');
		}
		if (seconds % 3600 >= 60) {
			iso.append(seconds % 3600 / 60).append('M');
		}
		if (seconds % 60 > 0 || seconds == 0) {
			iso.append(seconds % 60).append('S');
		}
		return iso.toString();
	}
}
