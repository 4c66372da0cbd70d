package com.hongguo.app;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Map;

import plugin.rtc.ChannelCallDispatcher;
import plugin.rtc.DispatchingHandler;
import plugin.rtc.EventStreamHandler;
import plugin.rtc.PluginState;
import plugin.rtc.RtcPlatformViewFactory;

// The launcher activity: wires the app channel and the RTC plugin into the Flutter engine.
public class MainActivity extends FlutterActivity {
    public static final String APP_CHANNEL = "com.hongguo.app/app";
    public static final String RTC_METHODS = "plugin.rtc/methods";
    public static final String RTC_EVENTS = "plugin.rtc/events";
    public static final String RTC_VIEW = "plugin.rtc/view";

    // Icon names that setIcon accepts, each mapped to the suffix of its <activity-alias> in the
    // manifest (appended to the package name).
    public final Map<String, String> iconAliases = Map.of(
            "default", ".DefaultIcon",
            "red", ".RedIcon",
            "green", ".GreenIcon");

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        PluginState.appContext = getApplicationContext();
        DartExecutor messenger = flutterEngine.getDartExecutor();
        // The kind values are not read by onMethodCall in either handler.
        new MethodChannel(messenger, APP_CHANNEL).setMethodCallHandler(new ChannelCallDispatcher(0, this));
        new MethodChannel(messenger, RTC_METHODS).setMethodCallHandler(new DispatchingHandler(0));
        new EventChannel(messenger, RTC_EVENTS).setStreamHandler(new EventStreamHandler());
        flutterEngine.getPlatformViewsController().getRegistry()
                .registerViewFactory(RTC_VIEW, new RtcPlatformViewFactory(StandardMessageCodec.INSTANCE));
    }
}
