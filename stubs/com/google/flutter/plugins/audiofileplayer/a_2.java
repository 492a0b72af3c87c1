package com.google.flutter.plugins.audiofileplayer;

/**
 * Stand-in for the player callback of the audio file player package (that package can't be had
 * here): how a b_2 player tells its owner what happened to it.
 */
public interface a_2 {

    void onCompletion(String playerId);

    void onSeekComplete(String playerId);

    void onError(String playerId, String message);
}
