// Stand-in for Flutter's MessageCodec: type only (the stand-in passes values without encoding).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
