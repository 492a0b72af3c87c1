/*
 * Builds a ManagedMediaPlayer whose audio comes from local sources: an asset descriptor range, a
 * file path or raw bytes. Each source constructor first chains to the base constructor, which
 * registers this object as error, completion and seek-complete listener. It then sets the data
 * source and calls prepare, so callers get a player with its source already loaded.
 */
package app.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;

import com.google.flutter.plugins.audiofileplayer.AudiofileplayerPlugin;
import com.google.flutter.plugins.audiofileplayer.ManagedMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class LocalSourcePlayer extends ManagedMediaPlayer {

  public LocalSourcePlayer(
      String playerId,
      AssetFileDescriptor assetFileDescriptor,
      AudiofileplayerPlugin playerCallback,
      boolean looping,
      boolean playInBackground)
      throws IOException {
    this(playerId, playerCallback, looping, playInBackground);
    // Only the descriptor's offset-and-length slice is played, so an asset packed inside a larger
    // file plays on its own.
    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
    player.prepare();
  }

  public LocalSourcePlayer(
      String playerId,
      AudiofileplayerPlugin playerCallback,
      boolean looping,
      boolean playInBackground) {
    super(playerId, playerCallback, looping, playInBackground);
    player.setOnErrorListener(this);
    player.setOnCompletionListener(this);
    player.setOnSeekCompleteListener(this);
  }

  public LocalSourcePlayer(
      String playerId,
      String localFilePath,
      AudiofileplayerPlugin playerCallback,
      boolean looping,
      boolean playInBackground)
      throws IOException {
    this(playerId, playerCallback, looping, playInBackground);
    player.setDataSource(localFilePath);
    player.prepare();
  }

  public LocalSourcePlayer(
      String playerId,
      byte[] localFileBytes,
      AudiofileplayerPlugin playerCallback,
      boolean looping,
      boolean playInBackground,
      Context context)
      throws IOException {
    this(playerId, playerCallback, looping, playInBackground);

    // MediaDataSource exists only from API 23 (M), so newer platforms read straight from the
    // array.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      player.setDataSource(new ByteArrayMediaDataSource(localFileBytes));
    } else {
      // Older platforms can't play from memory, so the bytes go through a temp file in the cache dir.
      File file =
          File.createTempFile(UUID.randomUUID().toString()/* prefix */, null /* suffix */, context.getCacheDir());
      // The temp file is removed once the player holds its descriptor (or, failing that, at VM exit).
      file.deleteOnExit();

      // Any IOException while writing or reopening the temp file propagates out of the
      // constructor.
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(localFileBytes);
      fos.close();

      FileInputStream fis = new FileInputStream(file);
      player.setDataSource(fis.getFD());
      fis.close();
      file.delete();
    }
    // Shared by both branches, so the bytes are prepared the same way whichever source was set.
    player.prepare();
  }

}
