// Stand-in for media3's Cue: its text or bitmap, put in a Bundle (the bitmap by reference) and read back.
package androidx.media3.common.text;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class Cue {
    public final CharSequence text;
    public final Bitmap bitmap;

    public Cue(CharSequence text, Bitmap bitmap) {
        this.text = text;
        this.bitmap = bitmap;
    }

    public Bundle toBinderBasedBundle() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("text", text);
        bundle.putParcelable("bitmap", bitmap);
        return bundle;
    }

    public static Cue fromBundle(Bundle bundle) {
        return new Cue(bundle.getCharSequence("text"), bundle.getParcelable("bitmap"));
    }
}
