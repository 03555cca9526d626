/*
 * Runs on the capture activity's thread and drives the scan loop. It starts a DecodeThread, asks
 * the camera for preview frames addressed to that thread's handler, and reacts to its
 * decode_succeeded and decode_failed replies. Results of types 3 and 9 are buffered in a
 * three-slot ring and only reported from a majority over three reads. After a report no frame is
 * requested, so decoding pauses until restart_preview arrives. quitSynchronously stops the
 * preview, ends the decode thread and drops pending replies.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.ScanResult;
import com.google.zxing.client.android.oldcamera.CameraManager;
import com.google.zxing.PreviewCallback;
import com.google.zxing.BarcodeTypes;
import com.google.zxing.ScannerCamera;
import com.google.zxing.RecentRead;
import com.google.zxing.DecodeThread;

import java.util.HashMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {
   public final CaptureActivity activity;
   public final DecodeThread decodeThread;
   public final ScannerCamera cameraManager;
   /**
    * The constructor and each reported result set this to 2, requesting a frame after a failure or
    * a restart sets 1, and quitSynchronously sets 3.
    */
   public int state = 0;
   /**
    * The three RecentRead objects are created once and overwritten in place, cycling through slots
    * 0, 1, 2, 0.
    */
   public final RecentRead[] results = new RecentRead[3];
   public int successCount;
   public int resultIndex = 0;

   public CaptureActivityHandler(CaptureActivity activity, ScannerCamera cameraManager, int[] barcodeTypes) {
      this.activity = activity;
      this.decodeThread = new DecodeThread(activity, activity.getViewfinderView(), barcodeTypes);
      this.decodeThread.start();
      this.state = 2;

      for(int i = 0; i < 3; ++i) {
         this.results[i] = new RecentRead();
      }

      this.cameraManager = cameraManager;
      ((CameraManager)cameraManager).setHandler(this);
   }

   public final void handleMessage(Message message) {
      int what = message.what;
      if(what == R.id.restart_preview) {
         Log.d("CaptureActivityHandler", "Got restart preview message");
         this.restartPreviewAndDecode();
      } else if(what == R.id.decode_succeeded) {
         ScanResult result = (ScanResult)message.obj;
         Log.d("CaptureActivityHandler", "Got result. " + BarcodeTypes.name(result.type) + " #" + this.successCount + ": " + result.text);
         RecentRead slot = this.results[this.resultIndex];
         slot.text = result.text;
         slot.type = result.type;
         this.resultIndex = (this.resultIndex + 1) % 3;
         // With ordinal = type - 1, only results with type 3 or 9 are held back.
         int ordinal = result.type - 1;
         // These types are only reported after three reads, taking the most frequent
         // recent result and preferring results of other types
         if(ordinal == 2 || ordinal == 8) {
            // Three held-back reads are needed. A failed frame or a reported result resets the
            // count to 0.
            if(++this.successCount >= 3) {
               // This first pass counts only ring entries of other types, grouped as HashMap keys,
               // so which entries match depends on RecentRead's equals and hashCode. Example: ring
               // {A type 3, B type 1, A type 3} picks B even though A appears twice.
               HashMap<RecentRead, Integer> counts = new HashMap<>();
               for(int i = 0; i < 3; ++i) {
                  RecentRead candidate = this.results[i];
                  int candidateOrdinal = candidate.type - 1;
                  if(candidateOrdinal != 2 && candidateOrdinal != 8) {
                     if(counts.containsKey(candidate)) {
                        counts.put(candidate, counts.get(candidate) + 1);
                     } else {
                        counts.put(candidate, 1);
                     }
                  }
               }

               RecentRead best = null;
               int bestCount = 0;
               for(Map.Entry<RecentRead, Integer> entry : counts.entrySet()) {
                  // Strict > keeps the first entry reached at the highest count, so on a tie the
                  // HashMap iteration order decides.
                  if(entry.getValue() > bestCount) {
                     best = entry.getKey();
                     bestCount = entry.getValue();
                  }
               }

               if(bestCount <= 0) {
                  best = null;
               }

               if(best == null) {
                  // This branch is reached when every ring entry is of a held-back type. The most
                  // frequent of all three then wins, so {A, A, C} gives A with count 2.
                  HashMap<RecentRead, Integer> allCounts = new HashMap<>();
                  for(int i = 0; i < 3; ++i) {
                     RecentRead candidate = this.results[i];
                     if(allCounts.containsKey(candidate)) {
                        allCounts.put(candidate, allCounts.get(candidate) + 1);
                     } else {
                        allCounts.put(candidate, 1);
                     }
                  }

                  best = null;
                  bestCount = 0;
                  for(Map.Entry<RecentRead, Integer> entry : allCounts.entrySet()) {
                     if(entry.getValue() > bestCount) {
                        best = entry.getKey();
                        bestCount = entry.getValue();
                     }
                  }

                  if(bestCount <= 0) {
                     best = null;
                  }
               }

               if(best != null) {
                  // The incoming ScanResult object is overwritten with the chosen read rather than
                  // replaced.
                  result.text = best.text;
                  result.type = best.type;
               } else {
                  result = null;
               }
            } else {
               // With fewer than three held-back reads, nothing is reported and the next frame is
               // requested below.
               result = null;
            }
         }

         if(result != null) {
            this.successCount = 0;
            this.state = 2;
            Bundle bundle = message.getData();
            Bitmap barcode = null;
            float scaleFactor = 1.0F;
            if(bundle != null) {
               int[] thumbnail = bundle.getIntArray("barcode_thumbnail");
               int thumbnailWidth = bundle.getInt("barcode_thumbnail_width");
               int thumbnailHeight = bundle.getInt("barcode_thumbnail_height");
               int sourceWidth = bundle.getInt("barcode_source_width");
               if(thumbnail != null) {
                  // This rebuilds the grayscale thumbnail sent by DecodeHandler, using its width
                  // as the row stride. copy with true gives a mutable bitmap.
                  barcode = Bitmap.createBitmap(thumbnail, 0, thumbnailWidth, thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888)
                        .copy(Bitmap.Config.ARGB_8888, true);
                  // The cast before dividing avoids integer division: a 300-pixel thumbnail of a
                  // 600-pixel crop gives 0.5 rather than 0.
                  scaleFactor = (float)thumbnailWidth / sourceWidth;
               }
            }

            Log.d("CaptureActivityHandler", "Return result: " + result.text);
            this.activity.showBarcodeResult(scaleFactor, barcode, result);
            return;
         }

         // Wait until the decode thread has created its handler
         try {
            this.decodeThread.handlerLatch.await();
         } catch (InterruptedException e) {
         }
         ((CameraManager)this.cameraManager).requestPreviewFrame(this.decodeThread.handler, R.id.decode);
      } else if(what == R.id.decode_failed) {
         // A frame with no barcode breaks any run of held-back reads and asks for the next frame
         // at once.
         this.successCount = 0;
         this.state = 1;
         try {
            this.decodeThread.handlerLatch.await();
         } catch (InterruptedException e) {
         }
         ((CameraManager)this.cameraManager).requestPreviewFrame(this.decodeThread.handler, R.id.decode);
      }
   }

   public final void quitSynchronously() {
      this.state = 3;
      CameraManager manager = (CameraManager)this.cameraManager;
      // Stop the camera preview and detach the preview surface
      synchronized(manager) {
         Camera camera = manager.camera;
         if(camera != null && manager.previewing) {
            camera.stopPreview();
            // Clearing the callback's handler and message after stopPreview keeps further frames
            // from being addressed to the decode thread.
            PreviewCallback previewCallback = manager.previewCallback;
            previewCallback.previewHandler = null;
            previewCallback.previewMessage = 0;
            manager.previewing = false;
         }

         SurfaceView surfaceView = manager.surfaceView;
         if(surfaceView != null) {
            surfaceView.getHolder().removeCallback(manager);
            ((FrameLayout)manager.activity.findViewById(R.id.main_layout)).removeView(manager.surfaceView);
            manager.surfaceView = null;
         }
      }

      try {
         // decodeThread.handler is only used after this latch opens. Before that it may not exist yet.
         this.decodeThread.handlerLatch.await();
      } catch (InterruptedException e) {
      }
      // DecodeHandler handles this by stopping and quitting its looper, which lets the thread end.
      Message quitMessage = Message.obtain(this.decodeThread.handler, R.id.quit);
      quitMessage.sendToTarget();

      try {
         // This waits at most 500 ms; if the thread is still running, the method continues anyway.
         this.decodeThread.join(500L);
      } catch (InterruptedException e) {
      }

      // Replies sent before the decode thread quit could still be queued here, and removing them
      // keeps them from being handled after shutdown.
      this.removeMessages(R.id.decode_succeeded);
      this.removeMessages(R.id.decode_failed);
   }

   private void restartPreviewAndDecode() {
      // A restart only happens from state 2, that is after construction or a reported result.
      if(this.state == 2) {
         this.state = 1;
         try {
            this.decodeThread.handlerLatch.await();
         } catch (InterruptedException e) {
         }
         ((CameraManager)this.cameraManager).requestPreviewFrame(this.decodeThread.handler, R.id.decode);
         this.activity.viewfinderView.invalidate();
      }

   }
}
