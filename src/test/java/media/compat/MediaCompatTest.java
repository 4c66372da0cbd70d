package media.compat;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import com.alivc.rtc.share.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MediaCompatTest {
    @Test
    public void foregroundServicePostsOnAlirtcChannel() {
        Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager snm = Shadows.shadowOf(nm);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("alirtc_push").getImportance());
        assertEquals("alirtc_push", nm.getNotificationChannel("alirtc_push").getName().toString());
        Notification n = snm.getNotification(17);
        assertEquals("alirtc_push", n.getChannelId());
        assertEquals("c", NotificationAudioCompat.createNotificationChannel(2, "c", "n").getId());
    }

    static TextPaint paint() {
        TextPaint p = new TextPaint();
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
        assertNotEquals(params(face, ltr, 1, 0), a);
        assertNotEquals(a, "x");
    }
}
