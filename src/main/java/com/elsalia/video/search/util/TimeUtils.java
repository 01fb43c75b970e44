package com.elsalia.video.search.util;

public class TimeUtils {

	public static int parseDuration(String duration) {
		String[] fields = duration.split(":");

		int hours = 0, minutes, seconds;
		if (fields.length < 3) {
			minutes = Integer.parseInt(fields[0]);
			seconds = Integer.parseInt(fields[1]);
		} else {
			hours = Integer.parseInt(fields[0]);
			minutes = Integer.parseInt(fields[1]);
			seconds = Integer.parseInt(fields[2]);
		}

		return seconds + 60 * (minutes + 60 * hours);
	}

	public static String formatMillis(int millis) {
		int hours = millis / 3600000;
		int minutes = (millis % 3600000) / 60000;
		int seconds = ((millis % 3600000) % 60000) / 1000;

		String durHrs = "";
		if (hours > 0)
			durHrs = hours + ":";
		String durMin = "";
		if (minutes < 10)
			durMin = "0" + minutes;
		else
			durMin = "" + minutes;
		String durSec = "";
		if (seconds < 10)
			durSec = "0" + seconds;
		else
			durSec = "" + seconds;

		return durHrs + durMin + ":" + durSec;
	}

	public static String formatSeconds(int durationInSeconds) {
		int hours = durationInSeconds / 3600;
		int minutes = (durationInSeconds % 3600) / 60;
		int seconds = ((durationInSeconds % 3600) % 60);

		String durHrs = "";
		if (hours > 0)
			durHrs = hours + ":";
		String durMin = "";
		if (minutes < 10)
			durMin = "0" + minutes;
		else
			durMin = "" + minutes;
		String durSec = "";
		if (seconds < 10)
			durSec = "0" + seconds;
		else
			durSec = "" + seconds;

		return durHrs + durMin + ":" + durSec;
	}

}
