/*
 * Tests call startServer before launch so that every request the app sends reaches CloudApiServer.
 * launch then binds SpeechService through the shadow application and starts the manifest's
 * launcher activity. idle and waitFor let posted main-looper work and background replies progress
 * in small steps.
 */
package com.jalmerex.cloudtrans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cloudapi.CloudApiServer;

import com.jalmerex.cloudtrans.retrofit.RetrofitRequest;
import com.jalmerex.cloudtrans.service.SpeechService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, which Android and Google would play: the stand-in cloud server, SpeechService
 * bound through the shadow application, and the manifest's launcher activity started as Android
 * starts it.
 */
public final class AppHost {
    /**
     * Static and never stopped, so one server serves every test class run in the same JVM;
     * synchronized keeps two callers from creating it twice.
     */
    private static HttpServer server;

    private AppHost() {
    }

    public static synchronized void startServer(int port) throws IOException {
        if (server == null) {
            // Port 0 lets the OS choose a free port, and the URL reads the bound port back, e.g.
            // 54321. A later call with another port is ignored and the first port stays.
            server = CloudApiServer.start(port);
            System.setProperty(RetrofitRequest.API_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
    }

    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeechService service = Robolectric.setupService(SpeechService.class);
        // Registers this instance's binder for the component, so the activity's bindService
        // connects to the service created on the line above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeechService.class), service.onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible before the first idle runs
        // what those callbacks posted.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main looper has due, letting 20 ms pass. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 30 s deadline is wall-clock time; each round idles 20 ms of looper time and then
        // sleeps 20 ms of real time so that network and recorder threads can deliver results.
        // Callers assert on the false returned at timeout.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
