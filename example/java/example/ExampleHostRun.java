/*
 * Drives a scan end to end under Robolectric without a device. It starts ExampleHost with the
 * -Dtypes list and builds the scanner from the intent the host launched. It then keeps feeding the
 * stub camera one frame made from the -Dimage file. The test passes once the scanner is finishing,
 * and fails if 10 s pass first.
 */
package example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PictureCamera;

/**
 * Plays the device under Robolectric: starts ExampleHost with -Dtypes, launches the scanner it
 * asks for, and shows the camera the picture -Dimage until the scanner closes or 10 s pass.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {
    @Test
    public void run() throws Exception {
        PictureCamera.install();
        // Empty pieces are dropped, so an unset property gives an empty array and "1,,3" gives {1,
        // 3}; a non-number makes parseInt throw.
        int[] types = Arrays.stream(System.getProperty("types", "").split(","))
                .filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleHost.class).putExtra("types", types);
        ExampleHost host = Robolectric.buildActivity(ExampleHost.class, start).setup().get();
        ActivityController<CaptureActivity> scanner =
                Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PictureCamera.showSurface(scanner.get().cameraManager.surfaceView);
        Camera camera = scanner.get().cameraManager.camera;
        // The frame is converted once and the same bytes are delivered on every pass.
        byte[] frame = PictureCamera.frame(ImageIO.read(new File(System.getProperty("image"))), camera);
        long end = System.currentTimeMillis() + 10000;
        while (!scanner.get().isFinishing() && System.currentTimeMillis() < end) {
            PictureCamera.deliver(frame, camera);
            Thread.sleep(50);
            // Advancing the main looper lets posted work, such as broadcasts and handler posts,
            // run between deliveries.
            shadowMainLooper().idleFor(java.time.Duration.ofMillis(50));
        }
        boolean received = scanner.get().isFinishing();
        scanner.pause().stop().destroy();
        shadowMainLooper().idle();
        // The failure is raised only after teardown, so the scanner is destroyed in both outcomes.
        if (!received) {
            fail("Nothing was received from the scanner in 10 s");
        }
    }
}
