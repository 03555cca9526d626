/*
 * Runs on the decode thread and turns each decode message's preview frame into at most one
 * ScanResult. A frame is cropped to its framing rectangle and decoded with the main reader. If
 * that fails and the hint types include 15, a second reader limited to type 30 tries the plain
 * crop, then an inverted crop at several thresholds. The outcome goes back to the capture
 * activity's handler as decode_succeeded with a half-size grayscale thumbnail, or as
 * decode_failed.
 */
package com.google.zxing.client.android;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ScanResult;
import com.google.zxing.BarcodeReader;
import com.google.zxing.MeanBinarizer;
import com.google.zxing.FrameLuminanceSource;
import com.google.zxing.PreviewFrame;
import com.google.zxing.DecodeHint;
import com.google.zxing.BinaryImage;

import java.util.EnumMap;

/**
 * Decodes one frame per decode message and replies to activity.handler. It sleeps to pace frames.
 */
public final class DecodeHandler extends Handler {
   public final CaptureActivity activity;
   public final BarcodeReader multiFormatReader;
   /**
    * This stays null unless the type list contains 15; if 15 appears more than once, the reader
    * built last is kept.
    */
   public BarcodeReader fallbackReader;
   public boolean running = true;

   public DecodeHandler(CaptureActivity activity, EnumMap hints) {
      this.multiFormatReader = new BarcodeReader();
      this.multiFormatReader.setHints(hints);
      this.activity = activity;
      int[] barcodeTypes = (int[])hints.get(DecodeHint.BARCODE_TYPE);
      assert barcodeTypes != null;
      int count = barcodeTypes.length;

      for(int i = 0; i < count; ++i) {
         // Type 15 gets an extra reader restricted to type 30
         if(barcodeTypes[i] == 15) {
            EnumMap fallbackHints = new EnumMap(DecodeHint.class);
            fallbackHints.put(DecodeHint.BARCODE_TYPE, new int[]{30});
            // The fallback reader shares the main hints' result point callback.
            fallbackHints.put(DecodeHint.NEED_RESULT_POINT_CALLBACK, hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK));
            this.fallbackReader = new BarcodeReader();
            this.fallbackReader.setHints(fallbackHints);
         }
      }

   }

   public final void handleMessage(Message message) {
      // Once quit has been handled, any messages still queued are ignored.
      if(!this.running) {
         return;
      }

      int what = message.what;
      if(what == R.id.decode) {
         long start = System.currentTimeMillis();
         PreviewFrame frame = (PreviewFrame)message.obj;
         // Width, height and data are read only after rotate() has run.
         frame.rotate();
         byte[] data = frame.data;
         int width = frame.width;
         int height = frame.height;
         Rect frameRect = frame.framingRect;
         ScanResult result = null;
         FrameLuminanceSource source = null;
         // An empty frame or crop skips decoding and leaves result and source null, so a
         // decode_failed reply is sent.
         if(width > 0 && height > 0 && frameRect.width() > 0 && frameRect.height() > 0) {
            source = new FrameLuminanceSource(data, width, height, frameRect.left, frameRect.top, frameRect.width(), frameRect.height());

            try {
               MeanBinarizer binarizer = new MeanBinarizer(source);
               BinaryImage image = new BinaryImage(binarizer);
               binarizer.scale = 1.0F;
               binarizer.offset = 0.0F;
               binarizer.localMean = true;
               image.bitmap = null;
               if(this.multiFormatReader.reader == null) {
                  this.multiFormatReader.setHints(null);
               }
               result = this.multiFormatReader.decode(image);
            } catch (NotFoundException e) {
            }

            if(result == null && this.fallbackReader != null) {
               try {
                  MeanBinarizer binarizer = new MeanBinarizer(source);
                  BinaryImage image = new BinaryImage(binarizer);
                  binarizer.scale = 1.0F;
                  binarizer.offset = 0.0F;
                  binarizer.localMean = true;
                  image.bitmap = null;
                  if(this.fallbackReader.reader == null) {
                     this.fallbackReader.setHints(null);
                  }
                  result = this.fallbackReader.decode(image);
               } catch (ReaderException e) {
               }

               if(result == null) {
                  try {
                     result = decodeInternal(source, this.fallbackReader);
                  } catch (NotFoundException e) {
                  }
               }

               this.fallbackReader.reset();
            }

            // Each reader is reset after its attempts on this frame, whether or not they found a
            // result.
            this.multiFormatReader.reset();
         }

         CaptureActivityHandler captureHandler = this.activity.handler;
         if(captureHandler != null) {
            Message reply;
            if(result != null) {
               // A non-null result implies source was built, since results only come from the
               // decode block above.
               reply = Message.obtain(captureHandler, R.id.decode_succeeded, result);
               Bundle bundle = new Bundle();
               // Grayscale thumbnail at half the source resolution
               int thumbnailWidth = source.width / 2;
               int thumbnailHeight = source.height / 2;
               int[] pixels = new int[thumbnailWidth * thumbnailHeight];
               byte[] luminance = source.data;
               // Each pixel steps two input bytes and each output row steps 2 * source.dataWidth bytes, so
               // every other column and row of the crop is sampled. A 600x400 crop gives 300x200
               // pixels.
               int inputOffset = source.top * source.dataWidth + source.left;

               for(int y = 0; y < thumbnailHeight; ++y) {
                  int outputOffset = y * thumbnailWidth;

                  for(int x = 0; x < thumbnailWidth; ++x) {
                     // & 255 turns the signed byte into 0 to 255, multiplying by 65793 copies it
                     // into the red, green and blue bytes, and OR with -16777216 sets full alpha.
                     // Luminance 128 gives 0xFF808080.
                     pixels[outputOffset + x] = (luminance[x * 2 + inputOffset] & 255) * 65793 | -16777216;
                  }

                  inputOffset = source.dataWidth * 2 + inputOffset;
               }

               bundle.putIntArray("barcode_thumbnail", pixels);
               // The capture handler divides the thumbnail width by the source width to get its
               // scale factor, 0.5 for an even crop width.
               bundle.putInt("barcode_thumbnail_width", source.width / 2);
               bundle.putInt("barcode_thumbnail_height", source.height / 2);
               bundle.putInt("barcode_source_width", source.width);
               reply.setData(bundle);
            } else {
               reply = Message.obtain(captureHandler, R.id.decode_failed);
            }

            reply.sendToTarget();
         }

         // Limit decoding to roughly one frame every 300 ms
         long remaining = 300L - (System.currentTimeMillis() - start);
         if(remaining >= 20L) {
            try {
               Thread.sleep(remaining);
            } catch (InterruptedException e) {
            }
         }
      } else if(what == R.id.quit) {
         this.running = false;
         // Quitting this thread's looper lets DecodeThread finish, which quitSynchronously waits
         // for with join.
         Looper.myLooper().quit();
      }
   }

   /**
    * First tries the binarizer with default settings, then each threshold in turn on the same
    * binarizer and image. Exceptions other than ReaderException propagate immediately.
    */
   public static ScanResult decodeInternal(FrameLuminanceSource source, BarcodeReader reader) throws NotFoundException {
      // The binarizer reads an inverted view of the crop, unlike the two attempts in
      // handleMessage.
      MeanBinarizer binarizer = new MeanBinarizer(new InvertedLuminanceSource(source));
      BinaryImage image = new BinaryImage(binarizer);
      int index = 0;
      if(reader.reader == null) {
         reader.setHints(null);
      }

      try {
         return reader.decode(image);
      } catch (ReaderException e) {
         // Retry with a few fixed thresholds before giving up
         float[] thresholds = new float[]{0.45F, 0.55F, 0.65F};

         for(int count = thresholds.length; index < count; ++index) {
            float threshold = thresholds[index];

            try {
               // Only scale changes between passes; offset and localMean stay as in
               // handleMessage's attempts.
               binarizer.scale = threshold;
               binarizer.offset = 0.0F;
               binarizer.localMean = true;
               image.bitmap = null;
               if(reader.reader == null) {
                  reader.setHints(null);
               }

               return reader.decode(image);
            } catch (ReaderException retryException) {
            }
         }

         // When all three thresholds fail, NotFoundException is thrown, and handleMessage catches
         // it and treats the frame as having no result.
         throw NotFoundException.getNotFoundInstance();
      }
   }
}
