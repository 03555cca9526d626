package example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.client.android.CaptureActivity;

/**
 * The host's part: opens the scanner for the types it was started with, and prints what the
 * scanner broadcasts back.
 */
public class ExampleHost extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        CaptureActivity.showScanner(this, "Hold a code in the square", getIntent().getIntArrayExtra("types"));
    }

    /** Declared in the manifest for both of the scanner's broadcasts. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zxing.scanner.BARCODE_RECEIVED".equals(intent.getAction())) {
                System.out.println("BARCODE_RECEIVED: " + intent.getStringExtra("BARCODE_RECEIVED"));
                CaptureActivity.showResultMessage(true, "Thanks!");
                CaptureActivity.closeScanner();
            } else {
                System.out.println("BROADCAST_ON_CLOSE_ACTION");
            }
        }
    }
}
