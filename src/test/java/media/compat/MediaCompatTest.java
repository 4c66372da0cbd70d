/*
 * Checks that TextLayoutParams equality and hashing cover the paint, text direction, break
 * strategy and hyphenation frequency. The paint part compares size, font features and typeface.
 * Params built from PrecomputedText.Params with the same settings are equal.
 */
package media.compat;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaCompatTest {
    static TextPaint paint() {
        TextPaint p = new TextPaint();
        // A fixed size lets two separately made paints compare equal.
        p.setTextSize(12);
        return p;
    }

    static TextLayoutParams params(TextPaint p, TextDirectionHeuristic d, int brk, int hyph) {
        return new TextLayoutParams(p, d, brk, hyph);
    }

    @Test
    public void textParamsEqualOnAllFourValues() {
        TextDirectionHeuristic ltr = TextDirectionHeuristics.LTR;
        TextLayoutParams a = params(paint(), ltr, 1, 0);
        TextLayoutParams b = params(paint(), ltr, 1, 0);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        PrecomputedText.Params pp = new PrecomputedText.Params.Builder(paint())
                .setBreakStrategy(1).setHyphenationFrequency(0).setTextDirection(ltr).build();
        // Wrapping platform Params that hold the same four values gives an equal object.
        assertEquals(a, new TextLayoutParams(pp));
        assertNotEquals(a, params(paint(), TextDirectionHeuristics.RTL, 1, 0));
        assertNotEquals(a, params(paint(), ltr, 2, 0));
        assertNotEquals(a, params(paint(), ltr, 1, 1));
        TextPaint size = paint();
        size.setTextSize(13);
        assertNotEquals(a, params(size, ltr, 1, 0));
        TextPaint feat = paint();
        feat.setFontFeatureSettings("smcp");
        assertNotEquals(a, params(feat, ltr, 1, 0));
        TextPaint face = paint();
        face.setTypeface(Typeface.DEFAULT_BOLD);
        assertNotEquals(a, params(face, ltr, 1, 0));
        // Also checks the reverse direction, so the inequality holds both ways.
        assertNotEquals(params(face, ltr, 1, 0), a);
        // An object of another type is never equal.
        assertNotEquals(a, "x");
    }
}
