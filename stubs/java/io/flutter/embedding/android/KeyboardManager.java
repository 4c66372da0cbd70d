package io.flutter.embedding.android;

// Stand-in for Flutter's KeyboardManager: its responder callback type.
public class KeyboardManager {
    public interface Responder {
        interface OnKeyEventHandledCallback {
            void onKeyEventHandled(boolean canHandleEvent);
        }
    }
}
