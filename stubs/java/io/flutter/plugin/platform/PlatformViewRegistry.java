// Stand-in for Flutter's PlatformViewRegistry: keeps view factories by view type.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    // As in Flutter, a type can be registered once; a second registration is refused.
    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    // Dart side: creates a view of a registered type, as Flutter does when a widget shows one.
    public PlatformView createView(String viewType, Context context, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No view factory for type " + viewType);
        }
        return factory.create(context, viewId, args);
    }
}
