/*
 * Drives RouteFragment inside MainActivity under Robolectric against a local HTTP server that
 * serves a temporary data folder. launch stores app_type in the settings before building the
 * activity: 1 gives the list with loading and retry views, and 2 gives a header row above the
 * routes. Rows are read only after RecyclerView has laid them out. Image downloads run on
 * AsyncTask.THREAD_POOL_EXECUTOR, and their results reach the views when the main looper is idled.
 */
package com.alnora.ynlgh.total.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.ynlgh.MainActivity;
import com.alnora.ynlgh.R;
import com.alnora.ynlgh.image.ImageDownLoader;
import com.alnora.ynlgh.service.GlobalParam;
import com.alnora.ynlgh.total.RouteLine.RouteLineListActivity;
import com.alnora.ynlgh.total.RouteLine.RouteLineViewActivity;
import com.alnora.ynlgh.total.model.RouteObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import static com.alnora.ynlgh.TestSupport.layout;
import static com.alnora.ynlgh.TestSupport.serve;
import static com.alnora.ynlgh.TestSupport.waitUntil;
import static com.alnora.ynlgh.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteFragmentTest {
    /**
     * Two routes: the first's thumbnail 101 is copied into the data folder, while 999 is never
     * present.
     */
    private static final String ROUTES = "[{\"name\":\"Old town\",\"thumb_file_id\":\"101\",\"route_line_day\":2,\"route_line_address\":\"Dali\"},"
            + "{\"name\":\"Lake loop\",\"thumb_file_id\":\"999\",\"route_line_day\":1,\"route_line_address\":\"Erhai\"}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private HttpServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        new File(data, "files").mkdirs();
        // Only file 101 is available to download.
        Files.copy(new File("stubs/data/files/101").toPath(), new File(data, "files/101").toPath());
        // A fresh server for each test, stopped in tearDown.
        server = serve(data);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void launch(int appType) {
        // commit writes synchronously, so the activity built next already sees the mode.
        GlobalParam.getSettings().edit().putInt("app_type", appType).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.rv_main);
    }

    private View row(final int position) throws Exception {
        // RecyclerView creates holders only during layout, so each poll lays out the whole window
        // before asking for the position.
        waitUntil(() -> {
            layout(activity.getWindow().getDecorView());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Bitmap image(View row) {
        // Assumes the row's image is held as a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_route)).getDrawable()).getBitmap();
    }

    /**
     * The failure state shows the retry button and text and hides the progress bar.
     */
    private boolean failShown() {
        return activity.findViewById(R.id.countryLoadingFailRetryButton).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.countryLoadingFailTextView).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.countryLoadingProgressBar).getVisibility() == View.GONE;
    }

    @Test
    public void serverModeShowsTheMainObjectsRoutesWithTheirImages() throws Exception {
        write(data, "routes/1.json", ROUTES);
        launch(1);
        final View first = row(0);
        assertEquals("Old town", text(first, R.id.tv_title));
        assertEquals("Days: 2 days\tLocation: Dali", text(first, R.id.tv_detail));
        // A width of 320 is taken as file 101 having been downloaded and shown.
        waitUntil(() -> image(first).getWidth() == 320);
        View second = row(1);
        assertEquals("Lake loop", text(second, R.id.tv_title));
        // File 999 is not on the server: the default image stays.
        assertSame(ImageDownLoader.getDefault_bmp640_400(), image(second));
        assertEquals(2, list.getAdapter().getItemCount());

        // Its holder is bound to the first route and back before that image arrives: it keeps its own.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Baseline of finished pool tasks, so that the wait below covers just the two loads
        // started by rebinding.
        long done = pool.getCompletedTaskCount();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        list.getAdapter().onBindViewHolder(holder, 0);
        list.getAdapter().onBindViewHolder(holder, 1);
        waitUntil(() -> pool.getCompletedTaskCount() >= done + 2);
        // Delivers the finished loads to the views; the holder, rebound to position 1, still shows
        // the default image instead of the first route's thumbnail.
        ShadowLooper.idleMainLooper();
        assertSame(ImageDownLoader.getDefault_bmp640_400(), image(second));
    }

    @Test
    public void failuresShowRetryAndRetryShowsTheRoutesOnce() throws Exception {
        launch(1);
        waitUntil(this::failShown); // no routes for the main id: "not found"
        assertEquals(0, list.getAdapter().getItemCount());

        // A JSON object in place of an array also ends in the failure state.
        write(data, "routes/1.json", "{\"not\":\"an array\"}");
        activity.findViewById(R.id.countryLoadingFailRetryButton).performClick();
        waitUntil(this::failShown);

        write(data, "routes/1.json", ROUTES);
        activity.findViewById(R.id.countryLoadingFailRetryButton).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.countryLoadingProgressBar).getVisibility());
        ((RouteFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).loadData();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void noServerShowsRetry() throws Exception {
        // With the server stopped before launch, the failed connection shows the same retry state.
        server.stop(0);
        launch(1);
        waitUntil(this::failShown);
    }

    @Test
    public void indexModeShowsTheHeaderAboveTheRoutes() throws Exception {
        write(data, "routes/1.json", ROUTES);
        launch(2);
        View head = row(0);
        // In index mode row 0 is the header, whose two groups each start with their label.
        assertEquals("Local routes", ((TextView) ((ViewGroup) head.findViewById(R.id.ll_guonei)).getChildAt(0)).getText());
        assertEquals("Foreign routes", ((TextView) ((ViewGroup) head.findViewById(R.id.ll_guowai)).getChildAt(0)).getText());
        // The routes shift down by one position.
        assertEquals("Old town", text(row(1), R.id.tv_title));
        assertEquals("Lake loop", text(row(2), R.id.tv_title));
        // Index mode's layout has no retry button.
        assertNull(activity.findViewById(R.id.countryLoadingFailRetryButton));
    }

    @Test
    public void headerButtonsOpenTheRouteListWithTheirPosition() throws Exception {
        write(data, "routes/1.json", ROUTES);
        launch(2);
        View head = row(0);
        // The local group opens the list with position 0, the foreign group with position 1.
        head.findViewById(R.id.ll_guonei).performClick();
        Intent local = shadowOf(activity).getNextStartedActivity();
        head.findViewById(R.id.ll_guowai).performClick();
        Intent foreign = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteLineListActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(0, local.getIntExtra("position", -1));
        assertEquals(1, foreign.getIntExtra("position", -1));
        // The list screen started with position 1 shows the foreign label.
        RouteLineListActivity screen = Robolectric.buildActivity(RouteLineListActivity.class, foreign).setup().get();
        assertEquals("Foreign routes", textOf(screen));
    }

    /**
     * Reads the first child of the screen's content view as its title.
     */
    private static String textOf(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void tappingARowsImageOpensThatRouteInBothModes() throws Exception {
        write(data, "routes/1.json", ROUTES);
        launch(1);
        // In mode 1, row 1 is the second route, handed over as a serializable RouteObject under
        // "route".
        row(1).findViewById(R.id.iv_route).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteLineViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Lake loop", ((RouteObject) intent.getSerializableExtra("route")).getName());
        RouteLineViewActivity screen = Robolectric.buildActivity(RouteLineViewActivity.class, intent).setup().get();
        assertEquals("Lake loop", textOf(screen));

        // Relaunching replaces the activity and list; in mode 2 the header takes row 0, so row 1
        // is the first route.
        launch(2);
        row(1).findViewById(R.id.iv_route).performClick();
        assertEquals("Old town", ((RouteObject) shadowOf(activity).getNextStartedActivity().getSerializableExtra("route")).getName());
    }
}
