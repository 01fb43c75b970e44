/*
 * Builds the player screen: setupViews finds the views, registers one receiver for the service's
 * player actions and then fills the screen from the service right away. The service is read
 * through the activity's playerService field, which may be null, so each use checks it first.
 * Broadcasts drive most updates: loading and play-state actions toggle the spinner and button
 * text, progress actions refresh the seek bar, and queue or connection actions repaint everything
 * through showService. The surface reaches the service both from the surface callbacks and from
 * showService, whichever of the two happens later.
 */
package com.elsalia.video.search.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.VideosPlayerService;
import com.elsalia.video.search.adapter.CurrentListAdapter;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.TimeUtils;

/**
 * The player screen of VideosMainActivity. It plays through VideosPlayerService on its surface,
 * shows the title, the controls, the seek bar and the queue, and follows the service's broadcasts.
 */
public class PlayingFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemClickListener, SurfaceHolder.Callback {

	/**
	 * Kept between surfaceCreated and surfaceDestroyed so that showService can hand it to a
	 * service that connects only after the surface exists.
	 */
	private SurfaceHolder surfaceHolder;
	private TextView titleView, positionView, durationView;
	private SeekBar seekBar;
	private View loadingView;
	private Button playPauseButton, repeatButton, shuffleButton;
	private CurrentListAdapter queueAdapter;
	private FragmentTransactionHelper fragmentHelper;
	/**
	 * Set each time the add-to-playlist screen opens; back and the hide broadcast go back only
	 * while it is visible.
	 */
	private AddToPlaylistFragment addToPlaylistFragment;
	private AudioManager audioManager;

	/**
	 * Registered in setupViews and unregistered in onDestroy; registered without a handler, it
	 * runs on the main thread and so updates views directly.
	 */
	private BroadcastReceiver playerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.search.forplayer.action.STATUS_LOADING")
					|| action.equals("com.search.forplayer.action.STATUS_LOADING_MORE")) {
				loadingView.setVisibility(View.VISIBLE);
			} else if (action.equals("com.search.forplayer.action.STATUS_START")
					|| action.equals("com.search.forplayer.action.STATUS_PLAY")) {
				// Playback has begun, so the spinner goes and the seek bar catches up.
				loadingView.setVisibility(View.GONE);
				playPauseButton.setText("Pause");
				showPosition();
			} else if (action.equals("com.search.forplayer.action.STATUS_PAUSE")) {
				playPauseButton.setText("Play");
			} else if (action.equals("com.search.forplayer.action.SEEKBAR")) {
				showPosition();
			} else if (action.equals("com.search.forplayer.action.UPDATE_BUFFER")) {
				if (getPlaybackService() != null) {
					// Integer math: with a max of 200000 ms and 40 percent buffered, 200000 / 100
					// = 2000, and 2000 times 40 gives 80000.
					seekBar.setSecondaryProgress(seekBar.getMax() / 100 * getPlaybackService().getBufferPercent());
				}
			} else if (action.equals("com.search.forplayer.action.SHOW_MESSAGE")) {
				loadingView.setVisibility(View.GONE);
				Toast.makeText(activity, "This video can't be played", Toast.LENGTH_SHORT).show();
			} else if (action.equals("com.search.forplayer.action.VOLUME_UP")) {
				// FLAG_SHOW_UI shows the system volume panel along with the change.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} else if (action.equals("com.search.forplayer.action.VOLUME_DOWN")) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			} else if (action.equals("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
				if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
					fragmentHelper.goBack();
				}
			} else {
				// SET_CURRENT_PLAYLIST, UPDATE_TITLE, UPDATE_SELECTED and SERVICE_IS_CONNECTED
				showService();
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_playing;
	}

	@Override
	protected void setupViews(View view) {
		fragmentHelper = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playing);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		((SurfaceView) view.findViewById(R.id.surfaceView)).getHolder().addCallback(this);
		loadingView = view.findViewById(R.id.progressLoading);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		positionView = (TextView) view.findViewById(R.id.tvCurrentTime);
		durationView = (TextView) view.findViewById(R.id.tvDuration);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		playPauseButton = (Button) view.findViewById(R.id.btnPlayPause);
		repeatButton = (Button) view.findViewById(R.id.btnRepeat);
		shuffleButton = (Button) view.findViewById(R.id.btnShuffle);
		// Previous, play-pause, next, repeat, shuffle and add all share this fragment as listener,
		// and onClick tells them apart by id.
		for (int id : new int[] { R.id.btnPrevious, R.id.btnPlayPause, R.id.btnNext, R.id.btnRepeat, R.id.btnShuffle,
				R.id.btnAddToPlaylist }) {
			view.findViewById(id).setOnClickListener(this);
		}
		ListView queueView = (ListView) view.findViewById(R.id.listViewCurrent);
		queueAdapter = new CurrentListAdapter(activity);
		queueView.setAdapter(queueAdapter);
		queueView.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter();
		// Each short name gets the common action prefix. The receiver compares full names, so a
		// name added here needs its own branch there, or it falls into showService.
		for (String action : new String[] { "SET_CURRENT_PLAYLIST", "UPDATE_TITLE", "UPDATE_SELECTED", "STATUS_LOADING",
				"STATUS_LOADING_MORE", "STATUS_START", "STATUS_PLAY", "STATUS_PAUSE", "SEEKBAR", "UPDATE_BUFFER",
				"SHOW_MESSAGE", "SERVICE_IS_CONNECTED", "VOLUME_UP", "VOLUME_DOWN", "HIDE_FRAGMENT_ADD_TO_FAVORITE" }) {
			filter.addAction("com.search.forplayer.action." + action);
		}
		activity.registerReceiver(playerReceiver, filter);
		// Fills the screen at once in case the service was already connected before this receiver
		// existed and its earlier broadcasts were missed.
		showService();
	}

	private VideosPlayerService getPlaybackService() {
		// Assumes the host is VideosMainActivity; the field is null until its service is
		// connected.
		return ((VideosMainActivity) activity).playerService;
	}

	/** Shows what the service holds now: its queue, the current video, the modes and the surface. */
	private void showService() {
		VideosPlayerService service = getPlaybackService();
		if (service == null) {
			return;
		}
		if (surfaceHolder != null) {
			service.setSurfaceHolder(surfaceHolder);
		}
		queueAdapter.setVideos(service.getPlaylist());
		queueAdapter.setSelectedIndex(service.getCurrentIndex());
		VideoYoutube video = service.getCurrentVideo();
		titleView.setText(video == null ? "" : video.getTitle());
		// Any state other than STARTED shows Play.
		playPauseButton.setText(service.getPlayState() == VideosPlayerService.PlayState.STARTED ? "Pause" : "Play");
		repeatButton.setText(service.isLooping() ? "Repeat on" : "Repeat off");
		shuffleButton.setText(service.isShuffle() ? "Shuffle on" : "Shuffle off");
		showPosition();
	}

	private void showPosition() {
		VideosPlayerService service = getPlaybackService();
		// Until the service reports a positive duration, the seek bar and both times keep their
		// previous values.
		if (service != null && service.getDuration() > 0) {
			seekBar.setMax(service.getDuration());
			seekBar.setSecondaryProgress(seekBar.getMax() / 100 * service.getBufferPercent());
			seekBar.setProgress(service.getCurrentPosition());
			positionView.setText(TimeUtils.formatMillis(service.getCurrentPosition()));
			durationView.setText(TimeUtils.formatMillis(service.getDuration()));
		}
	}

	@Override
	public void onClick(View view) {
		VideosPlayerService service = getPlaybackService();
		// Every button, including repeat and shuffle, does nothing while the queue is missing or
		// empty.
		if (service == null || service.getPlaylist() == null || service.getPlaylist().isEmpty()) {
			return;
		}
		switch (view.getId()) {
		case R.id.btnPrevious:
			service.playPrevious();
			break;
		case R.id.btnPlayPause:
			service.togglePlayPause();
			break;
		case R.id.btnNext:
			service.playNext();
			break;
		case R.id.btnRepeat:
			service.setLooping(!service.isLooping());
			// Repaints at once so the label shows the new mode.
			showService();
			break;
		case R.id.btnShuffle:
			service.setShuffle(!service.isShuffle());
			showService();
			break;
		case R.id.btnAddToPlaylist:
			// The screen is built for the video that is current at the moment of the click.
			addToPlaylistFragment = new AddToPlaylistFragment(service.getCurrentVideo());
			fragmentHelper.addFragment(addToPlaylistFragment, true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getPlaybackService() != null) {
			// a null list keeps the service's queue and plays the tapped entry
			getPlaybackService().setPlaylist(null, position);
		}
	}

	/**
	 * Dragging the bar does not seek; only the release in onStopTrackingTouch does, once, at the
	 * final progress.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		if (getPlaybackService() != null) {
			// Progress uses the same unit as the max set from getDuration, so it goes straight to
			// seekTo.
			getPlaybackService().seekTo(bar.getProgress());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (getPlaybackService() != null) {
			getPlaybackService().setSurfaceHolder(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared here and in the service so a later showService does not pass a destroyed surface
		// back.
		surfaceHolder = null;
		if (getPlaybackService() != null) {
			getPlaybackService().setSurfaceHolder(null);
		}
	}

	/**
	 * Returns false when back closed the add-to-playlist screen, true when the caller should
	 * handle back itself.
	 */
	public boolean onBackPressed() {
		if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
			fragmentHelper.goBack();
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setupViews.
		activity.unregisterReceiver(playerReceiver);
	}
}
