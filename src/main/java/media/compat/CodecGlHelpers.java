/*
 * Static shortcuts for building MediaCodec encryption patterns and reading framebuffer pixels as
 * RGBA bytes.
 */
package media.compat;

import android.media.MediaCodec;
import android.opengl.GLES30;

public abstract class CodecGlHelpers {

  public static MediaCodec.CryptoInfo.Pattern emptyPattern() {
    // A 0/0 pattern encrypts no blocks and skips none.
    return new MediaCodec.CryptoInfo.Pattern(0, 0);
  }

  public static MediaCodec.CryptoInfo.Pattern createPattern(int blocksToEncrypt, int blocksToSkip) {
    return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
  }

  public static void noOp() {}

  public static void readPixelsRgba(int width, int height) {
    // The int-offset overload writes into the bound pixel pack buffer at offset 0, so a pack
    // buffer must be bound first.
    GLES30.glReadPixels(
        /* x= */ 0,
        /* y= */ 0,
        width,
        height,
        GLES30.GL_RGBA,
        GLES30.GL_UNSIGNED_BYTE,
        /* pixels= */ 0);
  }
}
