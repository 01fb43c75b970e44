/*
 * Stand-in for the YouTube Android Player API (which needs the YouTube app), under the
 * obfuscated names the app calls: c is YouTubePlayer, with its listeners and enums nested.
 */
package com.google.android.youtube.player;

public interface c {

	/** loadVideo: loads the video and starts playing it. */
	void a(String videoId);

	/** play */
	void b();

	/** pause */
	void c();

	/** isPlaying */
	boolean d();

	/** release */
	void a();

	/** setPlayerStyle */
	void a(e style);

	/** setFullscreenControlFlags */
	void b(int flags);

	/** getFullscreenControlFlags */
	int e();

	/** addFullscreenControlFlag */
	void a(int flag);

	/** setPlayerStateChangeListener */
	void a(d listener);

	/** setPlaybackEventListener */
	void a(f listener);

	/** setPlaylistEventListener */
	void a(c_2 listener);

	/** ErrorReason */
	enum a {
		UNKNOWN
	}

	/** OnInitializedListener: success, then failure. */
	interface b {
		void a(g provider, c player, boolean wasRestored);

		void a(g provider, com.google.android.youtube.player.b result);
	}

	/** PlaylistEventListener: onPrevious, onNext, onPlaylistEnded. */
	interface c_2 {
		void h();

		void i();

		void j();
	}

	/** PlayerStateChangeListener: onLoading, onLoaded, onAdStarted, onVideoStarted, onVideoEnded, onError. */
	interface d {
		void d();

		void a(String videoId);

		void e();

		void f();

		void g();

		void a(a error);
	}

	/** PlayerStyle */
	enum e {
		DEFAULT, MINIMAL, CHROMELESS
	}

	/** PlaybackEventListener: onPlaying, onPaused, onStopped, onBuffering, onSeekTo. */
	interface f {
		void a_();

		void b();

		void c();

		void a(boolean isBuffering);

		void a(int newPositionMillis);
	}

	/** Provider */
	interface g {
	}
}
