/*
 * Drives MainActivity under Robolectric the way a Dart caller would. It sends onWebViewCallBack
 * with a URL on the payment channel, runs the main looper so the activity can show its dialog, and
 * prints the dialog's title and the URL its WebView loaded. When a page text is given, it finishes
 * the page through the WebView's client and answers the evaluated script with that text. It then
 * waits for the channel reply, pumping the main looper meanwhile.
 */
package app.zalvarex.com.osr_i_trust;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the host's part, as the Flutter engine and the Dart side would, and no more.
 * Run as {@code mvn -q test -Dtest=FlutterHostExample -Durl=URL [-Dpage=TEXT]}.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {

    @Test
    public void run() throws Exception {
        // The defaults apply when -Durl is absent; page stays null unless set, which skips the
        // page-finish step.
        String url = System.getProperty("url", "https://example.com/pay");
        String page = System.getProperty("page");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CompletableFuture<Object> reply = new CompletableFuture<>();
        activity.getFlutterView().send("flutter.native/onPaymentURLCallBack",
                new MethodCall("onWebViewCallBack", Collections.singletonMap("text", url)),
                reply::complete);
        // Idling runs what was posted to the main looper, so the dialog exists before
        // getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView webView = (WebView) shadowOf(dialog).getView();
        ShadowWebView shadow = shadowOf(webView);
        System.out.println("title: " + shadowOf(dialog).getTitle());
        System.out.println("url: " + shadow.getLastLoadedUrl());

        if (page != null) {
            shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
            // JSONObject.quote turns the text into a quoted JSON string, for example Paid becomes
            // "Paid" with the quotes, the form an evaluated script's result arrives in.
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(page));
        }
        System.out.println("reply: " + awaitReply(reply));
    }

    /** The reply comes on the main thread, so this runs its queue while waiting, as the host does. */
    static Object awaitReply(CompletableFuture<Object> reply) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // Idling between 50 ms sleeps lets a reply posted to the main looper run and complete the
        // future.
        while (!reply.isDone() && System.nanoTime() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When the deadline passes with no reply, getNow returns this placeholder text rather than
        // null.
        return reply.getNow("(none within 30 s)");
    }
}
