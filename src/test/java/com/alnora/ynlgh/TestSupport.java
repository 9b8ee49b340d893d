package com.alnora.ynlgh;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.alnora.ynlgh.service.GlobalParam;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import stubs.StubServer;

/** Shared fixtures: the stub server on 127.0.0.1, data files, waiting, layout and the device fix. */
public final class TestSupport {

    /** Starts the stub server over dataDir on a free port and points the app's setting at it. */
    public static HttpServer serve(File dataDir) throws IOException {
        HttpServer server = StubServer.start(dataDir, 0);
        GlobalParam.getSettings().edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        return server;
    }

    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the main looper until done is true, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call())
                return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
    }

    /** Sets the device's last known fix; null clears it. */
    public static void setLocation(Double lat, Double lng) {
        Location location = null;
        if (lat != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
        }
        LocationManager lm = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
