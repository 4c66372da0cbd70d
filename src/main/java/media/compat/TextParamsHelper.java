/*
 * Creates and builds platform PrecomputedText.Params builders. TextLayoutParams calls both only on
 * API 29 and above, and the built result is dropped.
 */
package media.compat;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextParamsHelper {

  public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
    return new PrecomputedText.Params.Builder(paint);
  }

  public static void buildParams(PrecomputedText.Params.Builder builder) {
    builder.build();
  }
}
