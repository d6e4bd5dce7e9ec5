// Stand-in for the Flutter engine's BinaryMessenger: it joins the native side to the Dart side.
// Calls that the plugins send to Dart are kept in order so that a caller can read them, and calls
// from Dart are handed to the handler that a MethodChannel registered under its name.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<MethodCall> received = new ArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(MethodCall call) {
        received.add(call);
    }

    /** What reached the Dart side so far, oldest first. */
    public List<MethodCall> getReceived() {
        return received;
    }

    /** Delivers a call from Dart to the channel's handler. */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        // A channel with no handler throws NullPointerException here, while Flutter gives Dart an
        // empty reply.
        handlers.get(channel).onMethodCall(call, result);
    }
}
