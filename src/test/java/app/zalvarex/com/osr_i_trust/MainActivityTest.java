/*
 * Checks MainActivity's handler for the payment channel under Robolectric. Each test sends
 * onWebViewCallBack through callWebView, which also idles the main looper and stores the newest
 * dialog and its WebView in fields. finishPage then completes the page load and feeds a result to
 * the evaluated script. The tests cover the dialog's title, URL and JavaScript setting, the
 * delayed reply and the thread it arrives on, how null or non-JSON results land in returnResponse,
 * the reset of that field on a new call, and closing the dialog.
 */
package app.zalvarex.com.osr_i_trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private AlertDialog dialog;
    private WebView webView;
    /**
     * Set by the reply callback, so a test can check which thread delivered the reply.
     */
    private Thread replyThread;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends onWebViewCallBack on the activity's channel, as the Dart side does. */
    private CompletableFuture<Object> callWebView(String url) {
        CompletableFuture<Object> reply = new CompletableFuture<>();
        activity.getFlutterView().send("flutter.native/onPaymentURLCallBack",
                new MethodCall("onWebViewCallBack", Collections.singletonMap("text", url)),
                value -> {
                    replyThread = Thread.currentThread();
                    reply.complete(value);
                });
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the latest dialog, so a second callWebView in one test moves dialog and webView to
        // the new one.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        webView = (WebView) shadowOf(dialog).getView();
        return reply;
    }

    /** Finishes the page through the WebView's own client and answers the script it evaluates. */
    private void finishPage(String jsResult) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // Pins the script the activity must evaluate; finishPage fails if any other expression was
        // run.
        assertEquals("document.documentElement.innerText", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(jsResult);
    }

    @Test
    public void callShowsThePageAndRepliesWithItsTextAfterTheDelay() throws Exception {
        long start = System.nanoTime();
        CompletableFuture<Object> reply = callWebView("https://pay.example/checkout");

        assertTrue(dialog.isShowing());
        assertEquals("Title here", shadowOf(dialog).getTitle().toString());
        assertEquals("https://pay.example/checkout", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // The argument is a JSON string literal; decoded, it is Paid, a newline, then ok in double
        // quotes, which is what the reply must carry.
        finishPage("\"Paid\\n\\\"ok\\\"\"");
        // The reply is still pending right after the page finishes; it is expected only at least
        // 10 seconds after the call, on the main looper's thread.
        assertFalse(reply.isDone());
        assertEquals("Paid\n\"ok\"", FlutterHostExample.awaitReply(reply));
        assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(10));
        assertEquals(Looper.getMainLooper().getThread(), replyThread);
    }

    @Test
    public void pageTextThatIsNullOrNotJsonIsStoredAsPlainText() {
        callWebView("https://pay.example/a");
        // A JavaScript null is expected to be stored as an empty string, and text that fails JSON
        // parsing is kept as it is.
        finishPage("null");
        assertEquals("", activity.returnResponse);

        finishPage("not json");
        assertEquals("not json", activity.returnResponse);
    }

    @Test
    public void laterCallDoesNotCarryAnEarlierPagesText() {
        callWebView("https://pay.example/first");
        finishPage("\"first page\"");
        assertEquals("first page", activity.returnResponse);

        callWebView("https://pay.example/second");
        // A new call is expected to reset returnResponse to empty before its own page finishes.
        assertEquals("", activity.returnResponse);
    }

    @Test
    public void closeDismissesTheDialog() {
        callWebView("https://pay.example/a");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismiss is handled through the main looper, so it must be idled before
        // isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
