// Stand-in for the Flutter engine's activity, which can't be had here: it gives the subclass a
// FlutterView that carries the method channels. No engine runs and no Dart code is loaded.
package io.flutter.app;

import android.app.Activity;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {

    private final FlutterView flutterView = new FlutterView();

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
