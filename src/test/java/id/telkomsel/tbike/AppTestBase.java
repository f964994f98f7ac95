package id.telkomsel.tbike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubgeo.Gazetteer;
import stubserver.Route;
import stubserver.StubServer;

/** Starts the stub server once, points the app at it, and waits for Volley's answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = StubServer.start(0);
        System.setProperty("server.url", server.url());
    }

    private final List<Activity> created = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { created.remove(a); }
    };

    @Before
    public void trackActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        glideToStubServer();
    }

    /** Glide fetches with HttpURLConnection, not Volley: send its *.example requests to the stub server as TbikeRequestQueue does. */
    static void glideToStubServer() {
        Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override public ModelLoader<GlideUrl, InputStream> build(Context c, GenericLoaderFactory f) {
                return (url, w, h) -> new HttpUrlFetcher(new GlideUrl(url.toStringUrl().replaceFirst("^https://[^/]+\\.example:443", server.url())));
            }
            @Override public void teardown() { }
        });
    }

    /** Ends what a test left running (refresh loops, requests) so that nothing reaches the next test. */
    @After
    public void stopActivities() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity a : new ArrayList<>(created)) {
            try { instrumentation.callActivityOnPause(a); } catch (Throwable ignored) { }
            try { instrumentation.callActivityOnStop(a); } catch (Throwable ignored) { }
            try { instrumentation.callActivityOnDestroy(a); } catch (Throwable ignored) { }
        }
        TbikeRequestQueue.getInstance(RuntimeEnvironment.getApplication()).cancelPendingRequests(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). The condition
     *  reads the stub server's state under the lock its handlers hold. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.state()) { if (condition.getAsBoolean()) return; }
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting");
    }

    /** The app's one Volley queue. */
    protected static RequestQueue requestQueue() {
        return ReflectionHelpers.callInstanceMethod(TbikeRequestQueue.getInstance(RuntimeEnvironment.getApplication()), "getRequestQueue");
    }

    /** True when every request the app sent has been answered and its answer handled on the main thread.
     *  A cancelled request gets no answer; one that an earlier test left stays in the queue's set. */
    protected static boolean answered() {
        Set<Request<?>> current = ReflectionHelpers.getField(requestQueue(), "mCurrentRequests");
        synchronized (current) { return current.stream().allMatch(Request::isCanceled); }
    }

    /** The stub server's route at a path, for a test to wrap and put back. */
    protected static Route route(String path) {
        return ReflectionHelpers.<Map<String, Route>>getField(server, "routes").get(path);
    }

    /** Serves path with route until the returned original route is registered back. */
    protected static Route replaceRoute(String path, Route route) {
        Route original = route(path);
        server.register(path, route);
        return original;
    }

    /** Runs body while the server answers path with route, then puts the server's own route back. */
    protected static void withRoute(String path, Route route, Runnable body) {
        Route own = replaceRoute(path, route);
        try { body.run(); } finally { server.register(path, own); }
    }

    /** "street, city" of the gazetteer place nearest to lat, lng: how the app writes the geocoder
     *  stand-in's address there (address line, locality). */
    protected static String streetAndCity(double lat, double lng) {
        Gazetteer.Place p = Gazetteer.nearest(lat, lng);
        return p.street + ", " + p.city;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Prints the activity and its visible texts, and saves its screen as target/screens/NAME.png. */
    protected static void showScreen(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("SCREEN " + a.getClass().getSimpleName() + ": " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
