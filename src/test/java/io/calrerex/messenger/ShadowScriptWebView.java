package io.calrerex.messenger;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in, on the test host only, for the script engine of android.webkit.WebView, which Robolectric's WebView lacks.
 * Registered in robolectric.properties: a page given to loadDataWithBaseURL has its scripts run in Mozilla Rhino, inline
 * and {@code <script src>} files read from the assets, with the objects given to addJavascriptInterface as its globals
 * (Rhino hands a JavaScript array to a byte[] parameter); later {@code javascript:} URLs run in the same page. As in a
 * WebView, the script and the bridge's methods run on a JavaBridge thread, not the caller's; the caller waits for them,
 * as the test's clock stands still meanwhile, and the WebViewClient hears of the finished page on the main thread. A
 * script error is logged, as a WebView's console does. Only what the curve key page's hosts use.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {

    private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*\"([^\"]*)\"");
    private static final Map<String, Script> compiled = new ConcurrentHashMap<>();
    private static volatile HandlerThread bridge;

    @RealObject
    private WebView webView;
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private ScriptableObject page;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        onBridge(() -> {
            Context cx = enter();
            try {
                page = newPage(cx);
                for (Map.Entry<String, Object> bound : interfaces.entrySet()) {
                    page.put(bound.getKey(), page, Context.javaToJS(bound.getValue(), page));
                }
                Matcher script = SCRIPT.matcher(data.replaceAll("(?s)<!--.*?-->", ""));
                while (script.find()) {
                    Matcher src = SRC.matcher(script.group(1));
                    String name = src.find() ? src.group(1) : baseUrl;
                    String source = name.equals(baseUrl) ? script.group(2) : asset(baseUrl, name);
                    run(cx, name, source, true);
                }
            } finally {
                Context.exit();
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) client.onPageFinished(webView, baseUrl);
        });
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            super.loadUrl(url);
            return;
        }
        onBridge(() -> {
            Context cx = enter();
            try {
                if (page == null) page = newPage(cx);
                run(cx, "javascript:", url.substring("javascript:".length()), false);
            } finally {
                Context.exit();
            }
        });
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    private static ScriptableObject newPage(Context cx) {
        ScriptableObject scope = cx.initStandardObjects();
        scope.put("window", scope, scope);
        scope.put("self", scope, scope);
        return scope;
    }

    /** Runs the source in the page; a page's script is compiled once for all pages. */
    private void run(Context cx, String name, String source, boolean keep) {
        try {
            Script script = keep ? compiled.get(source) : null;
            if (script == null) script = cx.compileString(source, name, 1, null);
            if (keep) compiled.put(source, script);
            script.exec(cx, page);
        } catch (RhinoException e) {
            Log.e("WebView", name + ": " + e.details());
        }
    }

    private String asset(String baseUrl, String name) {
        try (InputStream in = webView.getContext().getAssets().open(baseUrl.replace("file:///android_asset/", "") + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the work on the JavaBridge thread and waits for it (on that thread itself, runs it at once). */
    private static void onBridge(Runnable work) {
        if (bridge != null && Looper.myLooper() == bridge.getLooper()) {
            work.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(work, null);
        synchronized (ShadowScriptWebView.class) {
            if (bridge == null || !new Handler(bridge.getLooper()).post(task)) {
                bridge = new HandlerThread("JavaBridge");
                bridge.start();
                new Handler(bridge.getLooper()).post(task);
            }
        }
        try {
            task.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
