package com.google.flutter.plugins.audiofileplayer;

import android.media.MediaPlayer;

/**
 * Stand-in for the player base of the audio file player package (that package can't be had here):
 * a player named by an id over Android's MediaPlayer {@link #player}, on which a subclass sets the
 * source and prepares it. It reports completion, finished seeks and errors to its
 * AudiofileplayerPlugin.
 * The looping and play-in-background flags are taken and change nothing here.
 */
public abstract class ManagedMediaPlayer implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    protected final MediaPlayer player;
    private final String playerId;
    private final AudiofileplayerPlugin callback;

    public ManagedMediaPlayer(String playerId, AudiofileplayerPlugin callback, boolean looping,
            boolean playInBackground) {
        this.playerId = playerId;
        this.callback = callback;
        player = new MediaPlayer();
    }

    public void play() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void release() {
        player.release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError(playerId, "MediaPlayer error " + what + ", extra " + extra);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.onCompletion(playerId);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        callback.onSeekComplete(playerId);
    }
}
