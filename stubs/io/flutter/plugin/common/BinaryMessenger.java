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
    private final List<Message> received = new ArrayList<>();

    /** One call that reached the Dart side. */
    public static final class Message {
        public final String channel;
        public final MethodCall call;

        Message(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " -> " + call.method + " " + call.arguments;
        }
    }

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        received.add(new Message(channel, call));
    }

    /** What reached the Dart side so far, oldest first. */
    public List<Message> getReceived() {
        return received;
    }

    /** Delivers a call from Dart to the channel's handler; false when no handler is set. */
    public boolean sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }
}
