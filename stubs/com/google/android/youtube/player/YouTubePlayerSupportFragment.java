/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the real one needs
 * the YouTube app and plays in its own view). Declared in a layout; initialize hands the listener
 * a player that keeps the loaded video, the playing state, the style and the flags, and calls its
 * listeners as a player would. It plays no picture: its view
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

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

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

	/**
	 * Always succeeds, posted to the main looper, and ignores developerKey; the real fragment
	 * reports SERVICE_MISSING when the YouTube app is absent.
	 */
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
			}
		});
	}

	/** The player this fragment hands out. */
	public Player getPlayer() {
		return player;
	}

	public class Player implements YouTubePlayer {
		private String videoId;
		private boolean playing;
		private boolean released;
		private PlayerStyle style = PlayerStyle.DEFAULT;
		private int flags;
		private PlayerStateChangeListener stateListener;
		private PlaybackEventListener playbackListener;

		public String getVideoId() {
			return videoId;
		}

		public PlayerStyle getStyle() {
			return style;
		}

		@Override
		public void loadVideo(final String id) {
			videoId = id;
			playing = false;
			show();
			post(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) {
						stateListener.onLoading();
						stateListener.onLoaded(id);
					}
					play();
					if (stateListener != null) {
						stateListener.onVideoStarted();
					}
				}
			});
		}

		@Override
		public void play() {
			if (videoId != null && !playing) {
				playing = true;
				show();
				if (playbackListener != null) {
					playbackListener.onPlaying();
				}
			}
		}

		@Override
		public void pause() {
			if (playing) {
				playing = false;
				show();
				if (playbackListener != null) {
					playbackListener.onPaused();
				}
			}
		}

		@Override
		public boolean isPlaying() {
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
				playbackListener.onStopped();
			}
			if (stateListener != null) {
				stateListener.onVideoEnded();
			}
		}

		@Override
		public void release() {
			// After release the other methods still work here, where the real player throws
			// IllegalStateException.
			released = true;
			playing = false;
		}

		@Override
		public void setPlayerStyle(PlayerStyle newStyle) {
			style = newStyle;
		}

		@Override
		public void setFullscreenControlFlags(int newFlags) {
			flags = newFlags;
		}

		@Override
		public int getFullscreenControlFlags() {
			return flags;
		}

		@Override
		public void addFullscreenControlFlag(int flag) {
			flags |= flag;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackListener = listener;
		}

		@Override
		public void setPlaylistEventListener(PlaylistEventListener listener) {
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
