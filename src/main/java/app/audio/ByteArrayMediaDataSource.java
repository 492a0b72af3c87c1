/*
 * Exposes an in-memory byte array to Android media playback, which pulls it piecewise through
 * getSize and readAt.
 */
package app.audio;

import android.media.MediaDataSource;

public final class ByteArrayMediaDataSource extends MediaDataSource {

  public final byte[] data;

  public ByteArrayMediaDataSource(byte[] data) {
    this.data = data;
  }

  @Override
  public void close() {
    // no op
  }

  @Override
  public long getSize() {
    return data.length;
  }

  @Override
  public int readAt(long position, byte[] buffer, int offset, int size) {

    if (position >= data.length) {
      return -1;
    }

    final int spaceInBuffer = buffer.length - offset;
    final int bytesLeft = this.data.length - (int) position;
    // Takes the smallest of the request, the buffer room and the remaining data: 10 bytes of data,
    // position 8 and size 4 copy 2.
    int numBytesToCopy = java.lang.Math.min(size, java.lang.Math.min(spaceInBuffer, bytesLeft));

    System.arraycopy(this.data, (int) position, buffer, offset, numBytesToCopy);

    return numBytesToCopy;
  }
}
