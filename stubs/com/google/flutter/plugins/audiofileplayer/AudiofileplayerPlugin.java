package com.google.flutter.plugins.audiofileplayer;

/**
 * Stand-in for the plug-in class of the audio file player package (that package can't be had
 * here), as its players see it: the owner that a ManagedMediaPlayer tells what happened to it.
 */
public interface AudiofileplayerPlugin {

    void onCompletion(String playerId);

    void onSeekComplete(String playerId);

    void onError(String playerId, String message);
}
