package io.flutter.plugin.common;

// Stand-in for Flutter's StandardMessageCodec: the shared instance only.
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
