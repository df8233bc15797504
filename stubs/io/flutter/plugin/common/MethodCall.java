// Stand-in for the Flutter engine's method call, which can't be had here: a method name and its
// arguments, as a map of names to values.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {

    public final String method;
    public final Map<String, ?> arguments;

    public MethodCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return (T) arguments.get(key);
    }
}
