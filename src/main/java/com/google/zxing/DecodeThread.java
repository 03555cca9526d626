package com.google.zxing;

import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.DecodeHandler;

import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: runs a Looper for its DecodeHandler, which exists once handlerLatch is open.
 */
public final class DecodeThread extends Thread {
    public final CaptureActivity activity;
    public final EnumMap<DecodeHint, Object> hints = new EnumMap<>(DecodeHint.class);
    public DecodeHandler handler;
    public final CountDownLatch handlerLatch = new CountDownLatch(1);

    /**
     * Without types from the host every type, 1 to 17, is decoded.
     */
    public DecodeThread(CaptureActivity activity, PointCallback callback, int[] types) {
        this.activity = activity;
        if (types == null || types.length == 0) {
            types = new int[17];
            for (int i = 0; i < 17; i++) {
                types[i] = i + 1;
            }
        }
        hints.put(DecodeHint.BARCODE_TYPE, types);
        hints.put(DecodeHint.NEED_RESULT_POINT_CALLBACK, callback);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerLatch.countDown();
        Looper.loop();
    }
}
