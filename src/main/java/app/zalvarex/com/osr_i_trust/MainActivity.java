/*
 * Opens a URL sent from Flutter in a WebView inside a dialog, reads the loaded page's visible text
 * through JavaScript, and hands that text back to Flutter after a fixed delay. onCreate registers
 * the channel handler, which calls showPaymentPage and starts the timer. showPaymentPage clears
 * returnResponse and loads the page. Each finished load runs innerText, unwraps the result with
 * readJsString and stores it through showHTML. The timer task then reads returnResponse, the only
 * shared state, so a second call clears the text the first call's timer will return.
 */
package app.zalvarex.com.osr_i_trust;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FlutterActivity {

    /**
     * The text of the page that the latest call opened, or "" until it arrives.
     */
    String returnResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plugins are registered before the channel is set up, so both are in place before Flutter
        // sends its first call.
        GeneratedPluginRegistrant.registerWith(this);

        Intent intent = getIntent();
        intent.getAction();
        intent.getData();

        // Calls with any method name other than "onWebViewCallBack" are never answered through
        // result.
        new MethodChannel(getFlutterView(), CHANNEL).setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {

                          public void onMethodCall(MethodCall call,final MethodChannel.Result result) {
                              if(call.method.equals("onWebViewCallBack")) {
                                  // The "text" argument carries the URL to open, not page text.
                                  String paymentUrl = call.argument("text");
                                  showPaymentPage(paymentUrl);

                              // Reply with whatever page text has been captured after a fixed delay
                              Timer t = new Timer();
                              // The reply goes out 10000 ms after the dialog opens, whether or not
                              // the page has finished, on the main thread as Flutter requires. It
                              // carries whatever text showHTML last stored, which is "" if none has
                              // arrived yet. The timer's thread ends after this one task.
                              t.schedule(new TimerTask() {
                                  @Override
                                  public void run() {
                                      t.cancel();
                                      runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              result.success(returnResponse);
                                          }
                                      });
                                  }

                              }, 10000);
                              }
                          }


                });
    }


    /**
     * Builds and shows the dialog and attaches the page-load callbacks; the captured text reaches
     * Flutter only through returnResponse.
     */
    private void showPaymentPage(String paymentUrl) {
        Log.d("","-------"+paymentUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the Alert Dialog Title
        builder.setTitle("Title here");
        WebView wv = new WebView(MainActivity.this);
        // Cleared before loading so the timer cannot return text from a page an earlier call
        // opened.
        returnResponse = "";

        wv.loadUrl(paymentUrl);
        builder.setView(wv);

        // Set the Action Buttons

        builder.setNegativeButton(
                "Close",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Dismissing the dialog does not stop the timer, so Flutter still gets a
                        // reply after the delay.
                        dialog.dismiss();
                    }

                });

        builder.show();

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(wv, url);
                Log.d("WebView", "your current url when webpage loading.. finish" + url);
                // Runs on every finished load, redirects included, so the text of the last page to
                // finish wins.
                view.evaluateJavascript("document.documentElement.innerText", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        new MyJavaScriptInterface().showHTML(readJsString(value));
                    }
                });
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("WebView", "your current url when webpage loading.." + url);
            }

        });

    }

    /**
     * evaluateJavascript gives a JSON-encoded value, and wrapping it in brackets lets JSONArray
     * parse a bare string. For example, "\"Paid\\nOK\"" becomes Paid, a newline, then OK. "null"
     * becomes "", and a null value also gives "" because concatenation turns it into "[null]".
     * Input that does not parse is returned unchanged.
     */
    private static String readJsString(String value) {
        try {
            JSONArray array = new JSONArray("[" + value + "]");
            return array.isNull(0) ? "" : array.optString(0, "");
        } catch (JSONException e) {
            return value;
        }
    }

    /**
     * Must match the channel name used on the Flutter side, or calls never reach this handler.
     */
    private static final String CHANNEL = "flutter.native/onPaymentURLCallBack";

    /**
     * An inner class, so showHTML writes straight into the enclosing activity's returnResponse.
     */
    class MyJavaScriptInterface{
        @JavascriptInterface
        public void showHTML(String html) {
            returnResponse = html;
            Log.e("======html",html);
        }
    }
}
