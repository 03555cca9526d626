/*
 * Tests decoding from the decode thread down to the binarizer. It covers which barcode types the
 * thread reports as success, the second try on an inverted picture, and how type numbers select
 * reader formats. It also covers MeanBinarizer's threshold and how CaptureActivityHandler holds
 * back some types until three reads agree. The helpers build whole-image sources from pictures and
 * DecodeHandlers from type lists, and they feed the handler frames or messages directly.
 */
package com.google.zxing.client.android;

import static com.google.zxing.BarcodeFormat.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.hardware.Camera;
import android.os.Message;

import com.google.zxing.*;
import com.google.zxing.common.BitArray;

import java.awt.image.BufferedImage;
import java.util.EnumMap;

import org.junit.Test;

import stubs.PictureCamera;

public class DecodeTest extends ScannerTest {

    /** The picture's grey levels three times enlarged, inverted if asked, as a whole-image source. */
    static FrameLuminanceSource source(BufferedImage image, boolean invert) {
        // Each picture pixel becomes a 3 by 3 block: index i maps back to column i % w / 3 and row
        // i / w / 3, so for a 2 by 1 picture (w 6), i = 10 reads pixel (1, 0).
        int w = image.getWidth() * 3;
        int h = image.getHeight() * 3;
        byte[] data = new byte[w * h];
        for (int i = 0; i < data.length; i++) {
            // The byte cast keeps the low byte of the RGB value, which is the grey level for black
            // and white pictures; XOR with -1 inverts it.
            data[i] = (byte) (image.getRGB(i % w / 3, i / w / 3) ^ (invert ? -1 : 0));
        }
        return new FrameLuminanceSource(data, w, h, 0, 0, w, h);
    }

    /** "text/type" as the reader reads the source, or null when it finds nothing. */
    static String read(BarcodeReader reader, FrameLuminanceSource source) {
        try {
            // decode throws NotFoundException when nothing is found, and that is turned into null.
            ScanResult result = reader.decode(new BinaryImage(new MeanBinarizer(source)));
            return result.text + "/" + result.type;
        } catch (NotFoundException e) {
            return null;
        }
    }

    static DecodeHandler handler(int... types) {
        EnumMap<DecodeHint, Object> hints = new EnumMap<>(DecodeHint.class);
        hints.put(DecodeHint.BARCODE_TYPE, types);
        // The handler gets no activity, only hints listing the types; the tests use just its
        // readers.
        return new DecodeHandler(null, hints);
    }

    /** Shows the camera one frame; the kind of the decode thread's reply, then handled. */
    int reply(BarcodeFormat format, String text) throws Exception {
        Camera camera = scanner.cameraManager.camera;
        // One frame is delivered, then the handler's queue is polled every 20 ms, up to 500 times
        // or about 10 s, for the decode thread's reply.
        PictureCamera.deliver(PictureCamera.frame(picture(format, text), camera), camera);
        CaptureActivityHandler h = scanner.handler;
        for (int i = 0; i < 500; i++) {
            for (int what : new int[] {R.id.decode_succeeded, R.id.decode_failed}) {
                if (h.hasMessages(what)) {
                    // Idling runs the reply, so its broadcast and the next frame request can be
                    // checked; 0 is returned if no reply came in time.
                    shadowMainLooper().idle();
                    return what;
                }
            }
            Thread.sleep(20);
        }
        return 0;
    }

    @Test
    public void decodeThreadAnswersSucceededOnlyForWantedType() throws Exception {
        open(8);
        // With only type 8 wanted, a QR frame yields decode_failed and no broadcast.
        assertEquals(R.id.decode_failed, reply(QR_CODE, "not wanted"));
        assertEquals("", received());
        // the next frame is asked for after the failure
        assertSame(scanner.handler.decodeThread.handler, scanner.cameraManager.previewCallback.previewHandler);
        assertEquals(R.id.decode_succeeded, reply(EAN_13, "4006381333931"));
        assertEquals("4006381333931", scanner.handler.results[0].text);
        assertEquals(8, scanner.handler.results[0].type);
        assertEquals("4006381333931;", received());
    }

    @Test
    public void decodeInternalReadsInvertedPicture() throws Exception {
        FrameLuminanceSource inverted = source(picture(QR_CODE, "dark"), true);
        DecodeHandler decoder = handler(12);
        // The reader alone finds nothing in the inverted picture, while decodeInternal reads it,
        // so decodeInternal tries more than the source as given.
        assertNull(read(decoder.multiFormatReader, inverted));
        ScanResult result = DecodeHandler.decodeInternal(inverted, decoder.multiFormatReader);
        assertEquals("dark", result.text);
        assertEquals(12, result.type);
    }

    @Test
    public void typesNameFormatsAndNamelessTypesReadNothing() throws Exception {
        FrameLuminanceSource qr = source(picture(QR_CODE, "q"), false);
        assertEquals("q/12", read(handler(12).multiFormatReader, qr));
        // Neither type 11 nor type 13 lets the reader find the QR code.
        assertNull(read(handler(11, 13).multiFormatReader, qr));
        // type 15's fallback reader asks for 30, which names no format
        DecodeHandler upc = handler(15);
        // The fallback reader reads neither the QR code nor the UPC-A picture, which the main
        // reader reads as type 15.
        assertNull(read(upc.fallbackReader, qr));
        assertNull(read(upc.fallbackReader, source(picture(UPC_A, "123456789012"), false)));
        assertEquals("123456789012/15", read(upc.multiFormatReader, source(picture(UPC_A, "123456789012"), false)));
    }

    /** Black pixels of row 1 of a 16x2 source, 100 on the left half and 200 on the right. */
    static String black(float k, float l, boolean m) {
        byte[] data = new byte[32];
        for (int i = 0; i < 32; i++) {
            // Both rows hold 100 at x 0 to 7 and 200 at x 8 to 15, so the whole-image mean is 150.
            data[i] = (byte) (i % 16 < 8 ? 100 : 200);
        }
        MeanBinarizer binarizer = new MeanBinarizer(new FrameLuminanceSource(data, 16, 2, 0, 0, 16, 2));
        binarizer.scale = k;
        binarizer.offset = l;
        binarizer.localMean = m;
        BitArray row = binarizer.getBlackRow(1, null);
        com.google.zxing.common.BitMatrix matrix = binarizer.getBlackMatrix();
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < 16; x++) {
            // The row and the whole matrix must threshold each pixel alike.
            assertEquals(row.get(x), matrix.get(x, 1));
            s.append(row.get(x) ? 'X' : '.');
        }
        return s.toString();
    }

    @Test
    public void binarizerThresholdsAtScaledMean() {
        // whole-image mean 150
        assertEquals("XXXXXXXX........", black(1, 0, false));
        // Scale 0.65 puts the threshold at 97.5, below both levels, so no pixel is black.
        assertEquals("................", black(0.65f, 0, false));
        // The offset lifts the threshold above 100 again, but keeps it below 200.
        assertEquals("XXXXXXXX........", black(0.65f, 0.1f, false));
        // Scale 1.4 gives 210, above both levels.
        assertEquals("XXXXXXXXXXXXXXXX", black(1.4f, 0, false));
        // mean of the 5 px around: only the dark pixels next to the light half
        assertEquals("......XX........", black(1, 0, true));
    }

    void read(String text, int type) {
        // Sends the handler a success carrying no points, as the decode thread would, on the main
        // thread.
        scanner.handler.handleMessage(Message.obtain(scanner.handler, R.id.decode_succeeded, new ScanResult(text, null, type)));
    }

    @Test
    public void heldBackTypesReportedAfterThreeReadsByMajority() {
        // The reads below show types 3 and 9 held back until three reads in a row, and type 12
        // reported at once.
        open(3, 9, 12);
        read("a", 3);
        read("a", 3);
        assertEquals("", received());
        // the third read is reported as the most frequent of the three
        read("b", 9);
        assertEquals("a;", received());
        // Type 12 is reported at once; the run of held-back reads starts again with the next one.
        read("z", 12);
        assertEquals("a;z;", received());
        read("c", 9);
        // a failure breaks the run
        scanner.handler.handleMessage(Message.obtain(scanner.handler, R.id.decode_failed));
        read("d", 9);
        read("d", 9);
        assertEquals("a;z;", received());
        // After the failure the run is d, d, c, so d wins; the c read before the failure was
        // dropped.
        read("c", 9);
        assertEquals("a;z;d;", received());
    }
}
