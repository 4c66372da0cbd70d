package io.flutter.plugin.common;

// Stand-in for Flutter's MessageCodec: type only (the stand-in passes values without encoding).
public interface MessageCodec<T> {
}
