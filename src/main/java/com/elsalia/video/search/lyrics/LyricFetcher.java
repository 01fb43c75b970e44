/*
 * Looks up lyrics for a free-text query over HTTP and parses the JSON array reply into Lyric
 * objects. The result is null when the reply is empty or any step throws, so callers must check
 * for null.
 */
package com.elsalia.video.search.lyrics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elsalia.video.search.entity.Lyric;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class LyricFetcher {
	
	private static String logTag = "LyricSAO";
	
	public static ArrayList<Lyric> fetchLyrics(Context ctx,String query){
		
		try {
			// Form encoding turns spaces into '+' and escapes reserved characters, so the query
			// can be appended straight to the URL.
			String encodedQuery = URLEncoder.encode(query, "UTF-8");
			// base URL is stored encrypted
			String httpUrl = String.valueOf(AesDecryptor.decrypt("jKA6lxdINj0cmbE8ifF9qiTn4D79+SqDep2tTIcNZajOaSS8VJDN/+57HJWhaJmHgBIuZXKrXPzYGcelEOccHQ=="));
			httpUrl = httpUrl + encodedQuery;	
			String response = HttpUtils.httpGet(httpUrl, null);
			if(!TextUtils.isEmpty(response)){
				
				Gson gson = new Gson();
				Lyric[] lyrics = gson.fromJson(response, Lyric[].class);
				return new ArrayList<Lyric>(Arrays.asList(lyrics));
			}
			
		} catch (Exception e) {
			Log.e(logTag, "" + e.getMessage());
		}
		
		return null;
	}

}
