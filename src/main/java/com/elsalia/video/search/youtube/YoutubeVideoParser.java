package com.elsalia.video.search.youtube;

import android.text.Html;
import android.text.TextUtils;

import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.HttpUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeVideoParser {

	public static enum Quality {
		High, Medium, Low
	}

	public static enum SearchFilter {
		Relevance, Playlists, Channels
	}

	public static List<String> fetchSuggestions(String keyword) {
		List<String> suggestions = null;
		try {
			String content = HttpUtils.fetchString(String.format(AesDecryptor.decrypt2(""),
					URLEncoder.encode(keyword, "UTF-8")));
			suggestions = new ArrayList<String>();
			JSONArray jArray = new JSONArray(content).getJSONArray(1);
			for (int i = 0; i < jArray.length(); i++) {
				suggestions.add(Html.fromHtml(jArray.getJSONArray(i).getString(0)).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return suggestions;
	}

	private static class StreamInfo {
		public String format = "";
		public String quality = "";
		public String url = "";

		StreamInfo(String format, String quality, String url) {
			this.format = format;
			this.quality = quality;
			this.url = url;
		}

		@Override
		public String toString() {
			return "Video [ext=" + format + ", type=" + quality + ", url=" + url + "]";
		}
	}

	public static HashMap<Quality, String> getVideoUrls(String videoId, String token) {
		HashMap<Quality, String> videoUrls = new HashMap<Quality, String>();
		String infoUrl = String.format(AesDecryptor.decrypt2(""), videoId);
		String embedUrl = String.format(AesDecryptor.decrypt2(""), videoId);
		String content = downloadText(infoUrl);
		ArrayList<StreamInfo> streamList = null;
		if (TextUtils.isEmpty(content) || !content.contains(token)) {
			content = HttpUtils.fetchString(embedUrl);
			streamList = parseEncodedStreams(content, token);
		} else {
			streamList = parseStreams(content, token);
			// Only signed stream lists are used directly; everything else goes through the fallback
			if (streamList.size() <= 0 || !streamList.get(0).url.contains("signature")) {
				return getVideoUrlsFallback(content, token);
			}
		}

		if (streamList != null && !streamList.isEmpty()) {
			String highUrl = "";
			String mediumUrl = "";
			String lowUrl = "";
			for (StreamInfo s : streamList) {
				if (TextUtils.isEmpty(highUrl) && s.format.toLowerCase().contains("mp4") && s.quality.toLowerCase().contains("high")) {
					highUrl = s.url;
					if (!TextUtils.isEmpty(s.url))
						videoUrls.put(Quality.High, s.url);
				} else if (TextUtils.isEmpty(highUrl) && s.format.toLowerCase().contains("3gp") && s.quality.toLowerCase().contains("high")) {
					highUrl = s.url;
					if (!TextUtils.isEmpty(s.url))
						videoUrls.put(Quality.High, s.url);
				} else if (TextUtils.isEmpty(mediumUrl) && s.format.toLowerCase().contains("mp4") && s.quality.toLowerCase().contains("medium")) {
					mediumUrl = s.url;
					if (!TextUtils.isEmpty(s.url))
						videoUrls.put(Quality.Medium, s.url);
				} else if (TextUtils.isEmpty(mediumUrl) && s.format.toLowerCase().contains("3gp") && s.quality.toLowerCase().contains("medium")) {
					mediumUrl = s.url;
					if (!TextUtils.isEmpty(s.url))
						videoUrls.put(Quality.Medium, s.url);
				} else if (TextUtils.isEmpty(lowUrl) && s.format.toLowerCase().contains("mp4") && s.quality.toLowerCase().contains("low")) {
					lowUrl = s.url;
					if (!TextUtils.isEmpty(s.url))
						videoUrls.put(Quality.Low, s.url);
				} else if (TextUtils.isEmpty(lowUrl) && s.format.toLowerCase().contains("3gp") && s.quality.toLowerCase().contains("low")) {
					lowUrl = s.url;
					if (!TextUtils.isEmpty(s.url))
						videoUrls.put(Quality.Low, s.url);
				}
			}
		}
		return videoUrls;
	}

	private static String downloadText(String aUrl) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(aUrl);
		String result = null;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				sb.append(line.replace("\\u0026", "&"));
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closes the connection, and its stream when a read failed
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public static ArrayList<StreamInfo> parseStreams(String content, String token) {
		if (content == null) {
			return null;
		}
		String temp = "";
		ArrayList<StreamInfo> streamList = new ArrayList<StreamInfo>();
		try {
			content = content.replace("\\u0026", "&");
			if (!TextUtils.isEmpty(content)) {
				int index = content.indexOf(token);
				if (index > 0) {
					temp = content.substring(index + token.length() + 4);
					int index1 = temp.indexOf("\",");
					String innerContent = temp.substring(0, index1);
					if (!TextUtils.isEmpty(innerContent)) {
						String innerContentPair[] = innerContent.split(",");
						if (innerContentPair != null && innerContentPair.length > 0) {
							for (String s : innerContentPair) {
								StreamInfo stream = parseStreamInfo(s);
								if (stream != null && !TextUtils.isEmpty(stream.url))
									streamList.add(stream);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return streamList;
	}

	private static StreamInfo parseStreamInfo(String input) {
		StreamInfo stream = null;
		try {
			stream = new StreamInfo("", "", "");
			String[] temp = input.split("&");
			if (temp != null && temp.length > 0) {
				for (int j = 0; j < temp.length; j++) {
					temp[j] = URLDecoder.decode(temp[j], "UTF-8");
					if (!TextUtils.isEmpty(temp[j])) {
						if (temp[j].contains("http")) {
							temp[j] = temp[j].substring(temp[j].indexOf("http"));
							temp[j]=temp[j]+stream.url;
							stream.url=temp[j];
						} else if (temp[j].contains("mp4")) {
							stream.format = "mp4";
						} else if (temp[j].contains("3gp"))
							stream.format = "3gp";

						else if (temp[j].contains("hd") || temp[j].contains("high"))
							stream.quality = "high";
						else if (temp[j].contains("medium"))
							stream.quality = "medium";

						else if (temp[j].contains("low") || temp[j].contains("small"))
							stream.quality = "low";

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			stream = null;
		}
		return stream;

	}

	public static ArrayList<StreamInfo> parseEncodedStreams(String content, String token) {
		if (content == null) {
			return null;
		}
		String temp = "";
		String innerContent = "";
		ArrayList<StreamInfo> streamList = new ArrayList<StreamInfo>();
		try {
			if (!TextUtils.isEmpty(content)) {
				int index = content.indexOf(token);
				if (index > 0) {
					temp = content.substring(index + token.length() + 1);
					innerContent = temp;
					int idx = temp.indexOf("&");
					if (idx > 0) {
						innerContent = temp.substring(0, idx);
					}
					if (!TextUtils.isEmpty(innerContent)) {
						String innerContentPair[] = innerContent.split("%2C");
						if (innerContentPair != null && innerContentPair.length > 0) {
							for (String s : innerContentPair) {
								StreamInfo stream = parseEncodedStreamInfo(s.replace("%26", "&"));
								if (stream != null && !TextUtils.isEmpty(stream.url))
									streamList.add(stream);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return streamList;
	}

	private static StreamInfo parseEncodedStreamInfo(String input) {
		StreamInfo stream = null;
		try {
			stream = new StreamInfo("", "", "");
			String[] temp = input.split("&");
			if (temp != null && temp.length > 0) {
				for (int j = 0; j < temp.length; j++) {
					temp[j] = URLDecoder.decode(temp[j], "UTF-8");
					if (!TextUtils.isEmpty(temp[j])) {
						if (temp[j].contains("http")) {
							temp[j] = temp[j].substring(temp[j].indexOf("http"));
							stream.url = temp[j];
							stream.url = URLDecoder.decode(stream.url, "UTF-8");
						} else if (temp[j].contains("mp4")) {
							stream.format = "mp4";
						} else if (temp[j].contains("3gp"))
							stream.format = "3gp";

						else if (temp[j].contains("hd") || temp[j].contains("high"))
							stream.quality = "high";
						else if (temp[j].contains("medium"))
							stream.quality = "medium";

						else if (temp[j].contains("low") || temp[j].contains("small"))
							stream.quality = "low";

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			stream = null;
		}
		return stream;

	}

	public static HashMap<Quality, String> getHdSdUrls(String videoId, String token) {
		HashMap<Quality, String> videoUrls = new HashMap<Quality, String>();
		try {
			String infoUrl = String.format(AesDecryptor.decrypt2(""), videoId);
			String content = HttpUtils.fetchString(infoUrl);
			String linksReply = null;
			if (content.contains(token)) {
				int index = content.indexOf(token);
				String video_url_map = content.substring(index + token.length() + 4);
				String temp = video_url_map;
				int i = temp.indexOf("\",");
				if (i > 0)
					temp = temp.substring(0, i);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("content", temp));
				linksReply = HttpUtils.httpPost(AesDecryptor.decrypt2(""), nameValuePairs);

			} else {

				String embedUrl = String.format(AesDecryptor.decrypt2(""), videoId);
				content = HttpUtils.fetchString(embedUrl);
				int index1 = content.indexOf(token);
				// without the token the page holds no stream list to post
				if (index1 < 0)
					return videoUrls;
				String video_url_map = content.substring(index1 + token.length() + 4);

				String temp = video_url_map;
				int i = temp.indexOf("\",");
				if (i > 0)
					temp = temp.substring(0, i);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("content", temp));

				linksReply = HttpUtils.httpPost(AesDecryptor.decrypt2(""), nameValuePairs);

			}
			if (!TextUtils.isEmpty(linksReply)) {
				JSONObject js = new JSONObject(linksReply);
				String hdUrl = js.getString("hd");
				String sdUrl = js.getString("sd");
				videoUrls.put(Quality.High, hdUrl);
				videoUrls.put(Quality.Medium, sdUrl);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return videoUrls;

	}

	public static HashMap<Quality, String> getVideoUrlsFallback(String content, String token) {
		HashMap<Quality, String> videoUrls = new HashMap<Quality, String>();
		try {
			String linksReply = null;
			if (content.contains(token)) {
				int index = content.indexOf(token);
				String video_url_map = content.substring(index + token.length() + 4);
				String temp = video_url_map;
				int i = temp.indexOf("\",");
				if (i > 0)
					temp = temp.substring(0, i);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("content", temp));
				linksReply = HttpUtils.httpPost(AesDecryptor.decrypt2(""), nameValuePairs);
			} else {
				int index1 = content.indexOf(token);
				// without the token the page holds no stream list to post
				if (index1 < 0)
					return videoUrls;
				String video_url_map = content.substring(index1 + token.length() + 4);
				String temp = video_url_map;
				int i = temp.indexOf("\",");
				if (i > 0)
					temp = temp.substring(0, i);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("content", temp));
				linksReply = HttpUtils.httpPost(AesDecryptor.decrypt2(""), nameValuePairs);
			}
			if (!TextUtils.isEmpty(linksReply)) {
				JSONObject js = new JSONObject(linksReply);
				String hdUrl = js.getString("hd");
				String sdUrl = js.getString("sd");
				videoUrls.put(Quality.High, hdUrl);
				videoUrls.put(Quality.Medium, sdUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoUrls;
	}

}
