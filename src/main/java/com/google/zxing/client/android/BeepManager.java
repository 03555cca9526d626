/*
 * Reads the beep and vibrate preferences for an Activity and, when beeping is allowed, builds one
 * MediaPlayer loaded with the raw beep sound. The constructor calls updatePrefs, which recomputes
 * both flags on every call but creates the player only while mediaPlayer is still null.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.zxing.BeepRewindListener;

import java.io.IOException;

public final class BeepManager {
   public final Activity activity;
   public MediaPlayer mediaPlayer;
   public boolean playBeep;
   public boolean vibrate;

   public BeepManager(Activity activity) {
      this.activity = activity;
      this.mediaPlayer = null;
      this.updatePrefs();
   }

   /**
    * Beeping needs both the preference, which defaults to true, and a normal ringer mode. Silent
    * or vibrate ringer modes give false, and a disabled preference returns false without querying
    * the AudioManager.
    */
   public static boolean shouldBeep(SharedPreferences preferences, Activity activity) {
      boolean beepEnabled = preferences.getBoolean("preferences_play_beep", true);
      boolean result = beepEnabled;
      if(beepEnabled) {
         // Only beep while the ringer is in normal mode
         if(((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            result = false;
         } else {
            result = true;
         }
      }

      return result;
   }

   public final void updatePrefs() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
      this.playBeep = shouldBeep(preferences, this.activity);
      this.vibrate = preferences.getBoolean("preferences_vibrate", false);
      if(this.playBeep && this.mediaPlayer == null) {
          // The volume keys then adjust the music stream, which is the stream the player below is
          // set to use.
          this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
          MediaPlayer player = new MediaPlayer();
          MediaPlayer preparedPlayer = player;
          player.setAudioStreamType(AudioManager.STREAM_MUSIC);
          player.setOnCompletionListener(new BeepRewindListener());
          // The descriptor is closed when this block exits, after prepare has loaded the data.
          try (AssetFileDescriptor descriptor = this.activity.getResources().openRawResourceFd(R.raw.beep)) {
              preparedPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
              player.setVolume(0.1F, 0.1F);
              player.prepare();
          } catch (IOException e) {
              // If loading fails, the player is released and mediaPlayer stays null, so a later
              // updatePrefs call tries again.
              Log.w("BeepManager", e);
              player.release();
              preparedPlayer = null;
          }

          mediaPlayer = preparedPlayer;
      }
   }
}
