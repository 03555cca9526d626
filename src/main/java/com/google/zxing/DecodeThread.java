package com.google.zxing;

import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.DecodeHandler;

import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: runs a Looper for DecodeHandler c, which exists once latch d is open.
 */
public final class DecodeThread extends Thread {
    public final CaptureActivity a;
    public final EnumMap<DecodeHint, Object> b = new EnumMap<>(DecodeHint.class);
    public DecodeHandler c;
    public final CountDownLatch d = new CountDownLatch(1);

    /**
     * Without types from the host every type, 1 to 17, is decoded.
     */
    public DecodeThread(CaptureActivity activity, PointCallback callback, int[] types) {
        this.a = activity;
        if (types == null || types.length == 0) {
            types = new int[17];
            for (int i = 0; i < 17; i++) {
                types[i] = i + 1;
            }
        }
        b.put(DecodeHint.BARCODE_TYPE, types);
        b.put(DecodeHint.NEED_RESULT_POINT_CALLBACK, callback);
    }

    @Override
    public void run() {
        Looper.prepare();
        c = new DecodeHandler(a, b);
        d.countDown();
        Looper.loop();
    }
}
