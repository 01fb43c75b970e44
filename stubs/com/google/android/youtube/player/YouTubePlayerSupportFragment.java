/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the real one needs
 * the YouTube app and plays in its own view). Declared in a layout; a(devKey, listener) is
 * initialize, and hands the listener a player that keeps the loaded video, the playing state, the
 * style and the flags, and calls its listeners as a player would. It plays no picture: its view
 * is a dark box that tells the loaded video and whether it plays.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements c.g {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Player player = new Player();
	private TextView screen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		screen = new TextView(getActivity());
		screen.setBackgroundColor(Color.BLACK);
		screen.setTextColor(Color.WHITE);
		screen.setGravity(Gravity.CENTER);
		screen.setMinHeight((int) (160 * getResources().getDisplayMetrics().density));
		player.show();
		return screen;
	}

	/** initialize */
	public void a(String developerKey, final c.b listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.a(YouTubePlayerSupportFragment.this, player, false);
			}
		});
	}

	/** The player this fragment hands out. */
	public Player getPlayer() {
		return player;
	}

	public class Player implements c {
		private String videoId;
		private boolean playing;
		private boolean released;
		private e style = e.DEFAULT;
		private int flags;
		private d stateListener;
		private f playbackListener;

		public String getVideoId() {
			return videoId;
		}

		public e getStyle() {
			return style;
		}

		@Override
		public void a(final String id) {
			videoId = id;
			playing = false;
			show();
			post(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) {
						stateListener.d();
						stateListener.a(id);
					}
					b();
					if (stateListener != null) {
						stateListener.f();
					}
				}
			});
		}

		@Override
		public void b() {
			if (videoId != null && !playing) {
				playing = true;
				show();
				if (playbackListener != null) {
					playbackListener.a_();
				}
			}
		}

		@Override
		public void c() {
			if (playing) {
				playing = false;
				show();
				if (playbackListener != null) {
					playbackListener.b();
				}
			}
		}

		@Override
		public boolean d() {
			return playing;
		}

		/**
		 * What the real player does when the playing video reaches its end. This one shows no
		 * picture and so has no end of its own: its user says when.
		 */
		public void endVideo() {
			playing = false;
			show();
			if (playbackListener != null) {
				playbackListener.c();
			}
			if (stateListener != null) {
				stateListener.g();
			}
		}

		@Override
		public void a() {
			released = true;
			playing = false;
		}

		@Override
		public void a(e newStyle) {
			style = newStyle;
		}

		@Override
		public void b(int newFlags) {
			flags = newFlags;
		}

		@Override
		public int e() {
			return flags;
		}

		@Override
		public void a(int flag) {
			flags |= flag;
		}

		@Override
		public void a(d listener) {
			stateListener = listener;
		}

		@Override
		public void a(f listener) {
			playbackListener = listener;
		}

		@Override
		public void a(c_2 listener) {
			// one loaded video at a time: no playlist events to report
		}

		private void post(Runnable action) {
			if (!released) {
				handler.post(action);
			}
		}

		private void show() {
			if (screen != null) {
				screen.setText(videoId == null ? "" : (playing ? "Playing " : "Paused ") + videoId);
			}
		}
	}
}
