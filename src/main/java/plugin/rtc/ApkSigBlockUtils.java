/*
 * Little-endian integer readers for byte arrays, plus a fixed byte pattern taken from a string
 * literal.
 */
package plugin.rtc;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class ApkSigBlockUtils {
  public static final byte[] apkSigBlockMagic;

  static {
    // Encoded once at class load: the 16 ASCII characters give a 16-byte array.
    byte[] bytes = "APK Sig Block 42".getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
    apkSigBlockMagic = bytes;
  }

  // Reads a little-endian 32-bit value.
  public static int readIntLe(byte[] b, int off) {
    // Masking each byte with 0xFF stops sign extension. Bytes 01 02 03 04 give 0x04030201, and a
    // last byte of 0x80 or more gives a negative int. off+3 must lie inside the array.
    return b[off] & 0xFF | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
  }

  // Reads a little-endian 64-bit value.
  public static long readLongLe(byte[] b, int off) {
    long result = 0;
    for (int i = 0; i < 8; i++) {
      // The 0xFFL mask turns each byte into a long before the shift, so shifts up to 56 bits work;
      // an int shift would wrap past 31.
      result |= (b[off + i] & 0xFFL) << (8 * i);
    }
    return result;
  }
}
