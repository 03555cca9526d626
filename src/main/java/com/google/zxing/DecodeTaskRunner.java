/*
 * Runs a DecodeTask for a CaptureActivity on AsyncTask's shared thread pool: restartTask cancels
 * any running task before starting a new one, cancelTask cancels with interruption and clears the
 * field, and both are synchronized on this object.
 */
package com.google.zxing;

import android.os.AsyncTask;

import com.google.zxing.client.android.CaptureActivity;

import java.util.concurrent.Executor;

public final class DecodeTaskRunner {

  public final CaptureActivity activity;
  public final ScanHandler listener;

  public DecodeTask task;

  public DecodeTaskRunner(CaptureActivity activity) {
    this.activity = activity;
    listener = new ScanHandler(this, 0);
    restartTask();
  }

  public final synchronized void restartTask() {
    cancelTask();
    task = new DecodeTask();
	try {
		// Looks up AsyncTask's shared thread pool by reflection.
		Executor mThreadPool = (Executor) AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(AsyncTask.class);
		task.executeOnExecutor(mThreadPool, (Void[]) null);
	} catch (Exception e) {
		// A failed lookup or launch is only printed, which leaves task set to a DecodeTask that
		// never started.
		e.printStackTrace(); 
	}
  }

  public final synchronized void cancelTask() {
    if (task != null) {
      task.cancel(true);
      task = null;
    }
  }

}
