// Stand-in for the Flutter engine's view, which can't be had here: as the engine's messenger does,
// it routes a call sent on a channel name to the handler set on that name, and hands the handler's
// reply to the sender. Nothing is drawn.
package io.flutter.view;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterView {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call as the Dart side sends it; the handler answers through reply. */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        handlers.get(channel).onMethodCall(call, reply);
    }
}
