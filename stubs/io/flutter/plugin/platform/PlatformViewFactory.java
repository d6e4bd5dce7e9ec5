// Stand-in for Flutter's PlatformViewFactory: builds a PlatformView for a view type.
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    // The stand-in engine hands creation arguments over as they are, so it needs no codec.
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
