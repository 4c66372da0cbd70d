package com.hongguo.app;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: starts MainActivity as Android would and plays Dart's part. Each call in the
 * "calls" property (separated by ';') is "app METHOD k=v...", "rtc METHOD k=v..." or
 * "view KIND [uid=U]"; every result, event and created view is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Used when no "calls" system property is given.
     */
    private static final String EXAMPLE =
            "app getChannelCode; rtc join token=t1 mode=video name=ann; rtc muteMic mute=true; view local; rtc leave";

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        DartExecutor dart = engine.getDartExecutor();
        List<Object> events = dart.listen(MainActivity.RTC_EVENTS, null);
        // Counts events already printed, so each call prints only the events it produced.
        int printed = 0;
        int viewId = 0;
        for (String call : System.getProperty("calls", EXAMPLE).split(";")) {
            String[] words = call.trim().split("\\s+");
            // A call needs at least a kind and a method, so blank or one-word entries are skipped.
            if (words.length < 2) {
                continue;
            }
            // k=v words become the arguments; true and false become Booleans.
            Map<String, Object> args = new HashMap<>();
            for (int i = 2; i < words.length; i++) {
                // Split on the first '=' only, so a value may contain '='; a word without '=' maps
                // to an empty string.
                String[] pair = words[i].split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                args.put(pair[0], value.equals("true") || value.equals("false") ? Boolean.valueOf(value) : value);
            }
            String line;
            if (words[0].equals("view")) {
                // The view kind travels as the "kind" argument, alongside any uid=U.
                args.put("kind", words[1]);
                PlatformView view = engine.getPlatformViewsController().getRegistry()
                        .createView(MainActivity.RTC_VIEW, activity, viewId++, args);
                line = view.getView().getClass().getName();
            } else {
                // Any first word other than "app" goes to the RTC method channel.
                String channel = words[0].equals("app") ? MainActivity.APP_CHANNEL : MainActivity.RTC_METHODS;
                DartExecutor.Reply reply = dart.invokeMethod(channel, words[1], args);
                line = reply.notImplemented ? "notImplemented" : String.valueOf(reply.value);
            }
            // Events reach the sink through the main looper.
            ShadowLooper.idleMainLooper();
            System.out.println(call.trim() + " -> " + line);
            for (; printed < events.size(); printed++) {
                System.out.println("event " + events.get(printed));
            }
        }
    }
}
