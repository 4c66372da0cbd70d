// Stand-in for a font-loading callback (ResourcesCompat.FontCallback-like).
package widget;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypeface(Typeface typeface);
}
