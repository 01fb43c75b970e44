package com.elsalia.video.search.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs doWork on a worker thread, then onFinished on the main thread, unless the task was
 * cancelled in between. Results go through the main looper.
 */
public abstract class BackgroundTask {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled = false;

	public BackgroundTask(Context context) {
	}

	protected abstract void doWork();

	protected void onFinished() {
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failing doWork is logged and onFinished still runs, so onFinished cannot
				// assume the work completed.
				try {
					doWork();
				} catch (Throwable t) {
					Log.e("BackgroundTask", "doWork failed", t);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							onFinished();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Only suppresses onFinished. A doWork that is already running is not stopped.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
