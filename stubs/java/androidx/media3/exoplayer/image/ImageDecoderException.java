// Stand-in for media3's ImageDecoderException.
package androidx.media3.exoplayer.image;

/**
 * Extends Exception directly; media3's extends DecoderException.
 */
public class ImageDecoderException extends Exception {
    public ImageDecoderException(String message) {
        super(message);
    }
}
