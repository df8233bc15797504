// Stand-in for the file that the Flutter tool writes from the Dart side's plugin list, which isn't
// here and names no plugin: it registers none.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterActivity registry) {
    }
}
