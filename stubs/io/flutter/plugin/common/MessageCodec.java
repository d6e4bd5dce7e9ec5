// Stand-in for Flutter's MessageCodec: the codec type a PlatformViewFactory is built with.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
