/*
 * Value object for the settings that shape precomputed text layout: a paint plus a direction
 * heuristic, a break strategy and a hyphenation frequency. It can be built from those values or
 * copied out of a platform PrecomputedText.Params. equals compares the paint attribute by
 * attribute through checkLayoutParams. hashCode and toString read the paint attributes too, and
 * each chooses between the locale list and the single locale by API level.
 */
package media.compat;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {
  /**
   * The paint is kept by reference, so later changes to that TextPaint change the results of
   * equals, hashCode and toString.
   */
  public final TextPaint paint;
  public final TextDirectionHeuristic direction;
  public final int breakStrategy;
  public final int hyphenationFrequency;

  public TextLayoutParams(
      TextPaint paint,
      TextDirectionHeuristic textDir,
      int breakStrategy,
      int hyphenationFrequency) {
    // On API 29 and above, the same values are also run through the platform Params builder. The
    // built object is not kept, and the fields below are assigned the same way on every API level.
    if (Build.VERSION.SDK_INT >= 29) {
      TextParamsHelper.buildParams(
          TextParamsHelper.newParamsBuilder(paint)
              .setBreakStrategy(breakStrategy)
              .setHyphenationFrequency(hyphenationFrequency)
              .setTextDirection(textDir));
    }
    this.paint = paint;
    this.direction = textDir;
    this.breakStrategy = breakStrategy;
    this.hyphenationFrequency = hyphenationFrequency;
  }

  /**
   * Reads all four values from the platform Params. A null params throws NullPointerException.
   */
  public TextLayoutParams(PrecomputedText.Params params) {
    this.paint = params.getTextPaint();
    this.direction = params.getTextDirection();
    this.breakStrategy = params.getBreakStrategy();
    this.hyphenationFrequency = params.getHyphenationFrequency();
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof TextLayoutParams)) {
      return false;
    }
    TextLayoutParams other = (TextLayoutParams) o;
    // The direction heuristic is compared with ==, by reference, after all paint checks pass.
    return checkLayoutParams(other)
        && direction == other.direction;
  }

  private boolean checkLayoutParams(TextLayoutParams params) {
    // Below API 23, break strategy and hyphenation frequency are skipped, so two params that
    // differ only there compare equal.
    if (Build.VERSION.SDK_INT >= 23)
      if (breakStrategy != params.breakStrategy
          || hyphenationFrequency != params.hyphenationFrequency) {
        return false;
      }
    TextPaint olpPaint = params.paint;
    // Checks run in order: size, scale, skew, letter spacing, font feature settings (null-safe
    // through TextUtils.equals), flags, then locales. API 24 and above compares the whole locale
    // list and older levels compare the single locale. The first mismatch returns false.
    if (paint.getTextSize() != olpPaint.getTextSize()
        || paint.getTextScaleX() != olpPaint.getTextScaleX()
        || paint.getTextSkewX() != olpPaint.getTextSkewX()
        || (paint.getLetterSpacing() != olpPaint.getLetterSpacing()
            || !TextUtils.equals(paint.getFontFeatureSettings(), olpPaint.getFontFeatureSettings()))
        || (paint.getFlags() != olpPaint.getFlags())
        || Build.VERSION.SDK_INT >= 24
            && !paint.getTextLocales().equals(olpPaint.getTextLocales())
        || Build.VERSION.SDK_INT < 24
            && !paint.getTextLocale().equals(olpPaint.getTextLocale())) {
      return false;
    } else if (paint.getTypeface() == null) {
      return olpPaint.getTypeface() == null;
    }
    return paint.getTypeface().equals(olpPaint.getTypeface());
  }

  @Override
  public final int hashCode() {
    TextDirectionHeuristic tdh = direction;
    // Picks the locale list or the single locale using the same API 24 split as checkLayoutParams.
    return Build.VERSION.SDK_INT >= 24
        ? Objects.hash(
            paint.getTextSize(),
            paint.getTextScaleX(),
            paint.getTextSkewX(),
            paint.getLetterSpacing(),
            paint.getFlags(),
            paint.getTextLocales(),
            paint.getTypeface(),
            paint.isElegantTextHeight(),
            tdh,
            breakStrategy,
            hyphenationFrequency)
        : Objects.hash(
            paint.getTextSize(),
            paint.getTextScaleX(),
            paint.getTextSkewX(),
            paint.getLetterSpacing(),
            paint.getFlags(),
            paint.getTextLocale(),
            paint.getTypeface(),
            paint.isElegantTextHeight(),
            tdh,
            breakStrategy,
            hyphenationFrequency);
  }

  @Override
  public final String toString() {
    // The output looks like {textSize=42.0, textScaleX=1.0, ...}, with fields separated by ", ".
    StringBuilder sb = new StringBuilder("{");
    sb.append("textSize=").append(paint.getTextSize());
    sb.append(", textScaleX=").append(paint.getTextScaleX());
    sb.append(", textSkewX=").append(paint.getTextSkewX());
    sb.append(", letterSpacing=").append(paint.getLetterSpacing());
    sb.append(", elegantTextHeight=").append(paint.isElegantTextHeight());
    if (Build.VERSION.SDK_INT >= 24) {
      sb.append(", textLocale=").append(paint.getTextLocales());
    } else {
      sb.append(", textLocale=").append(paint.getTextLocale());
    }
    sb.append(", typeface=").append(paint.getTypeface());
    // Variation settings appear only on API 26 and above, so the same params print differently
    // across API levels.
    if (Build.VERSION.SDK_INT >= 26) {
      sb.append(", variationSettings=").append(paint.getFontVariationSettings());
    }
    sb.append(", textDir=").append(direction);
    sb.append(", breakStrategy=").append(breakStrategy);
    sb.append(", hyphenationFrequency=").append(hyphenationFrequency);
    sb.append("}");
    return sb.toString();
  }
}
