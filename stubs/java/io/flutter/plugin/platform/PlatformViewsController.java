package io.flutter.plugin.platform;

// Stand-in for Flutter's PlatformViewsController: holds the view registry.
public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
