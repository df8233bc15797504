// Stand-in for the Flutter engine's method channel, which can't be had here: it sets its handler on
// the view that carries the channels, under the channel's name.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class MethodChannel {

    private final FlutterView messenger;
    private final String name;

    public MethodChannel(FlutterView messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);
    }
}
