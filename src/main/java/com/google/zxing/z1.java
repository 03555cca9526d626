package com.google.zxing;

import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.DecodeHandler;

import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: runs a Looper for DecodeHandler c, which exists once latch d is open.
 */
public final class z1 extends Thread {
    public final CaptureActivity a;
    public final EnumMap<y1, Object> b = new EnumMap<>(y1.class);
    public DecodeHandler c;
    public final CountDownLatch d = new CountDownLatch(1);

    /**
     * Without types from the host every type, 1 to 17, is decoded.
     */
    public z1(CaptureActivity activity, d5 callback, int[] types) {
        this.a = activity;
        if (types == null || types.length == 0) {
            types = new int[17];
            for (int i = 0; i < 17; i++) {
                types[i] = i + 1;
            }
        }
        b.put(y1.BARCODE_TYPE, types);
        b.put(y1.NEED_RESULT_POINT_CALLBACK, callback);
    }

    @Override
    public void run() {
        Looper.prepare();
        c = new DecodeHandler(a, b);
        d.countDown();
        Looper.loop();
    }
}
