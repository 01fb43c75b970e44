/*
 * Shows a splash screen while it loads remote app settings, then opens one of three main screens.
 * onCreate calls checkNetwork. When a network is available, it registers the device, and
 * fetchConfig shows a progress dialog that can't be cancelled and starts a worker thread. The
 * worker downloads JSON, saves each field through SessionPrefs and posts message 1 to handler,
 * which closes the dialog and starts the screen picked by the stored player setting. Without a
 * network the same choice is made at once from whatever was saved earlier. A touch on the content
 * view skips ahead.
 */
package com.elsalia.video.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Toast;

import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.DeviceRegistration;
import com.elsalia.video.search.util.HttpUtils;
import com.elsalia.video.search.util.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosSplashActivity extends Activity implements OnTouchListener{
	/**
	 * Gates onTouch. It starts true and nothing in this class changes it, so any touch on the
	 * splash navigates away.
	 */
	private boolean touchEnabled = true;
	private ProgressDialog progressDialog;
	/** Set by the fetch when the promoted app's major version changed. */
	private volatile boolean marketingPending = false;
	
	/**
	 * The handler is built in a field initializer while the activity is constructed on the main
	 * thread, so its callback runs there and may dismiss dialogs and start activities. The worker
	 * thread reaches it only through sendEmptyMessage(1).
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Only fetchConfig's worker sends this code, after the settings are saved. Any other
			// code is consumed and ignored.
			if (message.what == 1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				Intent intent = null;
				// Player setting 0 opens VideosMainActivityNos, 1 opens VideosMainActivity and any
				// other value opens TemplateActivity. The value was just refreshed from
				// isEnablePlayer unless the download failed or parsing stopped before that key.
				if (SessionPrefs.getEnablePlayer(getApplicationContext()) == 0) {
					intent = new Intent(getApplicationContext(), VideosMainActivityNos.class);
				}else if (SessionPrefs.getEnablePlayer(getApplicationContext()) == 1) {
					intent = new Intent(getApplicationContext(), VideosMainActivity.class);
				}else {
					intent = new Intent(getApplicationContext(), TemplateActivity.class);
				}
		        startActivity(intent);
		        // A new version of the promoted app is shown over the main screen.
		        if (marketingPending) {
		        	startActivity(new Intent(getApplicationContext(), MarketingActivity.class));
		        }
		        // Finishing removes the splash, so Back from the main screen does not return here.
		        finish();
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quyen_activity_splash);
		findViewById(android.R.id.content).setOnTouchListener(this);
		
		checkNetwork();
	}
	
	private void checkNetwork() {
		// Device registration and the config download happen only when a network is available.
		// Offline, the settings saved by an earlier launch decide the route.
		if (AppUtils.isNetworkAvailable(this)) {
			DeviceRegistration.register(this);
			fetchConfig();
		} else {
			Toast.makeText(this, "Network is not available!", Toast.LENGTH_SHORT).show();
			Intent intent = null;
			// Same routing as in handleMessage, but the player setting comes from an earlier
			// launch because no fetch runs.
			if (SessionPrefs.getEnablePlayer(getApplicationContext()) == 0) {
				intent = new Intent(getApplicationContext(), VideosMainActivityNos.class);
			}else if (SessionPrefs.getEnablePlayer(getApplicationContext()) == 1) {
				intent = new Intent(getApplicationContext(), VideosMainActivity.class);
			}else {
				intent = new Intent(getApplicationContext(), TemplateActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}
	
	private void fetchConfig() {
		SessionPrefs.setFirst(this, false);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		// The user cannot dismiss the dialog while the worker runs; handleMessage dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// The network call and the SessionPrefs writes run off the main thread. Only the final
		// navigation goes back through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url_app_config = AesDecryptor.decrypt2("/7VY4TfbuekaZGR21bklsG90tMSg2/8S6wu7Ke+2rz3ZZ4CwiGZLUmwvhsoNp8j+B4dHFejYXhicemKv3Suyrg==");
				// The config address is the decrypted prefix with this app's package name
				// appended.
				String url = url_app_config + getPackageName();
				String resultString = HttpUtils.fetchUrlContent(url);

				// A null or empty response skips parsing and takes the fallback branch.
				if (!TextUtils.isEmpty(resultString)) {
					try {
						// Every key is required: getInt or getString throws JSONException on a
						// missing or mistyped key. Settings saved before that key stay saved, and
						// the later ones are skipped.
						JSONObject jsonObject = new JSONObject(resultString);
						SessionPrefs.setShowAdmob(getApplicationContext(), jsonObject.getInt("admobEnable"));
						SessionPrefs.setBannerId(getApplicationContext(),jsonObject.getString("small"));
						SessionPrefs.setInterstitialId(getApplicationContext(),jsonObject.getString("large"));
						SessionPrefs.setPackageNameMoreApp(getApplicationContext(), jsonObject.getString("packageNameMarketing"));
						SessionPrefs.setPackageNameLikeApp(getApplicationContext(), jsonObject.getString("developer"));
						SessionPrefs.setKeyYoutube(getApplicationContext(), jsonObject.getString("strSeparatorYT"));
						SessionPrefs.setDownload(getApplicationContext(), jsonObject.getInt("isDownload"));

						SessionPrefs.setParserOnline(getApplicationContext(), jsonObject.getInt("isParserOnline"));
						SessionPrefs.setPlayBackground(getApplicationContext(), jsonObject.getInt("isHD"));
						SessionPrefs.setShowStore(getApplicationContext(), jsonObject.getInt("isParserOnlineGD"));
						SessionPrefs.setYoutubeApiKey(getApplicationContext(), jsonObject.getString("youtube_api_key"));
						SessionPrefs.setHd(getApplicationContext(), jsonObject.getInt("isHD"));
						SessionPrefs.setEnablePlayer(getApplicationContext(), jsonObject.getInt("isEnablePlayer"));
						
						String version = jsonObject.getString("versionApp");
						String versionCurrent = SessionPrefs.getVersionApp(getApplicationContext());
						// On the first run the fetched version is stored without setting
						// marketingPending.
						if (TextUtils.isEmpty(versionCurrent)) {
							SessionPrefs.setVersionApp(getApplicationContext(), version);
						}else {
							// Only the text before the first ';' is compared. For example, stored
							// "2;a" and fetched "3;b" differ, so "3;b" is saved and
							// marketingPending is set. Fetched "2;b" matches, so the stored "2;a"
							// is kept.
							String[] fetchedFields = version.split(";");
							String[] storedFields = versionCurrent.split(";");
							if (!fetchedFields[0].equals(storedFields[0])) {
								SessionPrefs.setVersionApp(getApplicationContext(), version);
								marketingPending = true;
							}
						}
					} catch (JSONException e) {
						// The fallback after a parse failure matches the empty-response branch:
						// ads off, this app's own package as the promoted app, and HD off.
						SessionPrefs.setShowAdmob(getApplicationContext(), 0);
						SessionPrefs.setPackageNameMoreApp(getApplicationContext(), getPackageName());
						SessionPrefs.setKeyYoutube(getApplicationContext(), "url_encoded_fmt_stream_map");
						SessionPrefs.setHd(getApplicationContext(), 0);
						e.printStackTrace();
					}
				} else {
					SessionPrefs.setShowAdmob(getApplicationContext(), 0);
					SessionPrefs.setPackageNameMoreApp(getApplicationContext(), getPackageName());
					SessionPrefs.setKeyYoutube(getApplicationContext(), "url_encoded_fmt_stream_map");
					SessionPrefs.setHd(getApplicationContext(), 0);
				}
				// Sent after a success, a parse failure or an empty response, so the dialog is
				// dismissed and navigation runs once the worker ends.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (touchEnabled) {
			Intent intent = null;
			// Every branch opens TemplateActivity, so the player setting does not change where a
			// touch leads.
			if (SessionPrefs.getEnablePlayer(getApplicationContext()) == 0) {
				intent = new Intent(getApplicationContext(), TemplateActivity.class);
			}else if (SessionPrefs.getEnablePlayer(getApplicationContext()) == 1) {
				intent = new Intent(getApplicationContext(), TemplateActivity.class);
			}else {
				intent = new Intent(getApplicationContext(), TemplateActivity.class);
			}
			startActivity(intent);
			finish();
		}
		// Returning true consumes the touch.
		return true;
	}
}
