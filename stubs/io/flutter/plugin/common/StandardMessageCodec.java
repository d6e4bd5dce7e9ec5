// Stand-in for Flutter's StandardMessageCodec: creation arguments reach a platform view factory
// as the maps and values Dart gave, so this codec needs no encoding of its own here.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
