/*
 * Stand-in for the YouTube Android Player API (which needs the YouTube app): YouTubePlayer, with
 * its listeners and enums nested.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/** Loads the video and starts playing it. */
	void loadVideo(String videoId);

	void play();

	void pause();

	boolean isPlaying();

	void release();

	void setPlayerStyle(PlayerStyle style);

	void setFullscreenControlFlags(int flags);

	int getFullscreenControlFlags();

	void addFullscreenControlFlag(int flag);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setPlaylistEventListener(PlaylistEventListener listener);

	/**
	 * Only UNKNOWN is declared in this stub; the real ErrorReason enum lists many reasons, such as
	 * NETWORK_ERROR and NOT_PLAYABLE.
	 */
	enum ErrorReason {
		UNKNOWN
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaylistEventListener {
		void onPrevious();

		void onNext();

		void onPlaylistEnded();
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason error);
	}

	enum PlayerStyle {
		DEFAULT, MINIMAL, CHROMELESS
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface Provider {
	}
}
