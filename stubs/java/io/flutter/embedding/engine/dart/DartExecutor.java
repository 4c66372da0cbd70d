// Stand-in for Flutter's DartExecutor: the engine's messenger. It keeps each channel's handler by
// name, and invokeMethod and listen play the Dart side of a method channel and an event channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    // Dart side: calls method on channel with args. A channel without a handler answers
    // notImplemented, as Flutter's missing-plugin reply does.
    public Reply invokeMethod(String channel, String method, Object args) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            // Runs the handler at once, not through Flutter's asynchronous message delivery.
            handler.onMethodCall(new MethodCall(method, args), reply);
        }
        return reply;
    }

    // Dart side: listens on channel; the returned list keeps every event the sink is sent.
    public List<Object> listen(String channel, Object args) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on channel " + channel);
        }
        List<Object> events = new ArrayList<>();
        handler.onListen(args, events::add);
        return events;
    }

    // The answer to one method call, as Dart would receive it.
    public static final class Reply implements MethodChannel.Result {
        public boolean notImplemented;
        public Object value;

        /**
         * Unlike Flutter, a second reply is not refused; the last success wins.
         */
        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
