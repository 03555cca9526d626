package com.google.zxing;

import android.media.MediaPlayer;

/**
 * Completion listener of the beep player: rewinds it so that the beep can play again.
 */
public final class BeepRewindListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer player) {
        player.seekTo(0);
    }
}
