package com.google.zxing;

import android.os.AsyncTask;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Inactivity timer: waits five minutes in the background and then, unless cancelled, closes the
 * scanner.
 */
public final class DecodeTask extends AsyncTask<Void, Void, Void> {
    private static final long INACTIVITY_MS = 5 * 60 * 1000L;

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(INACTIVITY_MS);
        } catch (InterruptedException e) {
            // cancel(true) interrupts the sleep; a cancelled task never reaches onPostExecute.
        }
        return null;
    }

    /** Runs on the main thread, and only when the task was not cancelled. */
    @Override
    protected void onPostExecute(Void result) {
        CaptureActivity.closeScanner();
    }
}
