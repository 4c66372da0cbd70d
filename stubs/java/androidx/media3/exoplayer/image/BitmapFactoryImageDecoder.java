// Stand-in for media3's BitmapFactoryImageDecoder: decodes image bytes with BitmapFactory.
package androidx.media3.exoplayer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapFactoryImageDecoder {
    private BitmapFactoryImageDecoder() {
    }

    public interface BitmapDecoder {
        Bitmap decode(byte[] data, int length) throws ImageDecoderException;
    }

    public static final class Factory {
        // Decodes the first length bytes; data that is no image fails.
        public static Bitmap a(byte[] data, int length) throws ImageDecoderException {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
            if (bitmap == null) {
                throw new ImageDecoderException("Could not decode image data");
            }
            return bitmap;
        }
    }
}
