// Stand-in for Flutter's MethodCall: a method name and its arguments (a Map, or null).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The value under key in the Map arguments; null when there are no arguments.
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Flutter also reads a JSONObject; here any non-Map throws ClassCastException.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
