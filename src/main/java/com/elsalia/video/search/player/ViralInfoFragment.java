/*
 * Shows details of one video: title, counts, channel, description, category, publish date and two
 * images. setVideo and setupViews both go through loadVideoInfo. Once the views are bound and the
 * video has an id, it hides the details behind a spinner, fills in statistics through
 * YoutubeSearchHelper.fillVideoStatistics on a BackgroundTask, and draws them with showVideo. A
 * result is drawn only if the video it was requested for is still the current one.
 */
package com.elsalia.video.search.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.BackgroundTask;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViralInfoFragment extends BaseFragment {

	private TextView nameText;
	private TextView viewsText;
	private TextView channelText;
	private TextView subscribedText;
	private TextView infoText;
	private TextView categoryText;
	private TextView dateText;
	private TextView likesText;
	private TextView dislikesText;
	private ImageView thumbImage;
	private ImageView circleImage;
	private ProgressBar progressBar;
	/**
	 * Set at the end of bindViews; loadVideoInfo does nothing but log before then.
	 */
	private boolean initialized = false;
	private ScrollView scrollView;
	/**
	 * Starts as an empty VideoYoutube so loadVideoInfo can call getVideoId before any setVideo.
	 */
	private VideoYoutube video = new VideoYoutube();
	private YoutubeSearchHelper infoService;
	private ImageLoader imageLoader;
	/**
	 * DateFormat.parse reads only as much of the text as this pattern needs, so anything after the
	 * day in the published value is ignored.
	 */
	SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * yyy is not yy, so the year is printed in full instead of being cut to two digits.
	 */
	SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyy");


	private void bindViews(View view) {
		Log.e("ViralInfoFragment", "initView()----> : ");
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		scrollView.setVisibility(View.GONE);
		nameText = (TextView) view.findViewById(R.id.tvNameVideo);
		viewsText = (TextView) view.findViewById(R.id.tvViews);
		channelText = (TextView) view.findViewById(R.id.tvChannel);
		subscribedText = (TextView) view.findViewById(R.id.tvSubscribed);
		infoText = (TextView) view.findViewById(R.id.tvInfomation);
		categoryText = (TextView) view.findViewById(R.id.tvCategory);
		dateText = (TextView) view.findViewById(R.id.tvDateAdded);
		likesText = (TextView) view.findViewById(R.id.tvLikes);
		dislikesText = (TextView) view.findViewById(R.id.tvDislikes);
		thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
		circleImage = (ImageView) view.findViewById(R.id.circularImageView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		initialized = true;
		loadVideoInfo();
	}

	/*init viral*/
	public void loadVideoInfo() {
		if (initialized && video.getVideoId() != null) {
			progressBar.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			new BackgroundTask(activity) {
				// The video captured at start, compared in onFinished with the current one.
				private final VideoYoutube requested = video;

				@Override
				protected void doWork() {
					// The result is written into the requested object itself; showVideo later
					// reads the statistics from it.
					infoService.fillVideoStatistics(activity, requested);
				}

				@Override
				protected void onFinished() {
					super.onFinished();
					// A load for a video that setVideo has since replaced shows nothing.
					if (requested == video) {
						showVideo(video);
					}
				}
			}.start();
		} else {
			Log.e("ViralInfoFragment", "getVideoInfomation()----> : View creat fail...........");
		}
	}

	private void showVideo(VideoYoutube video) {
		if (!initialized) {
			return;
		}

		String thumbnailUrl = String.format(
				"http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId());
		progressBar.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		
		// Load image
		imageLoader.loadImage(thumbnailUrl, thumbImage, false);
		imageLoader.loadImage(video.getChannelThumbnailUrl(), circleImage, false);
		
		// Appending "" turns a null value into the text "null" rather than passing null to
		// setText.
		nameText.setText(video.getTitle() + "");
		viewsText.setText("Views : " + AppUtils.formatCount(video.getViewCount()));
		likesText.setText(AppUtils.formatCount(video.getLikeCount()) + "");
		dislikesText.setText(AppUtils.formatCount(video.getDislikeCount()) + "");
		channelText.setText(video.getChannelTitle() + "");
		subscribedText.setText(AppUtils.formatCount(video.getSubscriberCount())
				+ " subscribers");
		infoText.setText(video.getVideoDescription() + "");
		categoryText.setText(video.getCategory() + "");
		// If the date does not parse, output stays empty and the date field is blank.
		String output = "";
		try {
			Date publishedDate = inputDateFormat.parse(video.getPublishedAt());
			output = outputDateFormat.format(publishedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dateText.setText(output + "");
	}

	public void setVideo(VideoYoutube video) {
		this.video = video;
		loadVideoInfo();
	}

	@Override
	protected void setupViews(View view) {
		infoService = new YoutubeSearchHelper(activity);
		imageLoader = new ImageLoader(activity, -1);
		// The helper and image loader are created before bindViews, because bindViews starts a
		// load that uses the helper right away.
		bindViews(view);
		// A video set before the views existed loads now.
		if (video != null) {
			loadVideoInfo();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.child_info_fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
