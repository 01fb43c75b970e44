/*
 * Shows a promoted app built from one semicolon-separated string kept in SessionPrefs: its title,
 * its scrollable description and an image. The install button opens the app's Play Store page and
 * closes this screen.
 */
package com.elsalia.video.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.util.SessionPrefs;

public class MarketingActivity extends Activity implements OnClickListener {

	private String[] appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quyen_activity_marketing);
		bindViews();
	}

	private void bindViews() {
		findViewById(R.id.btnInstall).setOnClickListener(this);

		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		ImageLoader imageLoader = new ImageLoader(this, -1);

		// The string must have at least five fields: index 1 is the package name for the store
		// link, 2 the title, 3 the description and 4 the image address. For example
		// "a;com.x.y;Title;Text;img" links to com.x.y.
		appInfo = SessionPrefs.getVersionApp(this).split(";");

		tvTitle.setText(appInfo[2]);
		tvDescription.setMovementMethod(new ScrollingMovementMethod());
		tvDescription.setText(appInfo[3]);
		imageLoader.displayImage(appInfo[4], imageView, false);
	}

	@Override
	public void onClick(View v) {
		// Only the install button has this listener, so every click opens the store page for
		// appInfo[1] and then finishes the activity.
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
						+ appInfo[1])));
		finish();
	}
}
