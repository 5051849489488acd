/*
 * Checks the service-point map and the crossing-camera list under Robolectric against the test
 * server. googleMap() waits until the map holds three markers, the sign that the served points
 * have loaded, before its camera and markers are read. The camera tests build CamActivity through
 * an ActivityController and destroy it in a finally block. row() finds a camera row by its area
 * heading, and nextFrame() waits for a frame bitmap different from the one shown.
 */
package com.soltevan.pspmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.soltevan.pspmonitor.Screens.home;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.nextIntent;
import static com.soltevan.pspmonitor.Screens.start;
import static com.soltevan.pspmonitor.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.soltevan.pspmonitor.acitvity.CamActivity;
import com.soltevan.pspmonitor.acitvity.IndexActivity;
import com.soltevan.pspmonitor.acitvity.MapActivity;

import java.lang.reflect.Field;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The map of service points and the crossing cameras. */
@RunWith(RobolectricTestRunner.class)
public class MapCamTest {

    /**
     * Runs once before any test of the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static GoogleMap googleMap(MapActivity screen) throws InterruptedException {
        // A one-element array lets the callback lambda hand the map back.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The served points give three markers, four points with two of them at one place.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 3);
        return map[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mapTileShowsServicePointsAndThePointsAtAPlace() throws Exception {
        IndexActivity home = home();
        home.findViewById(R.id.main_fun5).performClick();
        MapActivity screen = (MapActivity) next(home);
        GoogleMap map = googleMap(screen);
        // four points, two of them at one place: three markers, the camera on the box around them
        LatLngBounds bounds = map.getCameraBounds();
        assertEquals(22.1565, bounds.southwest.latitude, 1e-9);
        assertEquals(113.5439, bounds.southwest.longitude, 1e-9);
        assertEquals(22.2085, bounds.northeast.latitude, 1e-9);
        assertEquals(113.5866, bounds.northeast.longitude, 1e-9);
        // The camera's target latitude equals the box's centre latitude.
        assertEquals(bounds.getCenter().latitude, map.getCameraPosition().target.latitude, 1e-9);
        Marker shared = null;
        for (Marker m : map.getMarkers()) {
            // The shared place is found by exact coordinates; its longitude is the box's west
            // edge.
            if (m.getPosition().latitude == 22.1897 && m.getPosition().longitude == 113.5439) {
                shared = m;
            }
        }
        // The marker title joins the two names with a space, while the info window shown on click
        // joins them with none.
        assertEquals("交通廳 Departamento de Trânsito", shared.getTitle());
        assertEquals("交通廳Departamento de Trânsito", text(map.clickMarker(shared), R.id.title));

        // Tapping the info window opens a list of every point at that place, two here.
        map.clickInfoWindow(shared);
        ViewGroup body = next(screen).findViewById(R.id.bodyView);
        assertEquals(2, body.getChildCount());
        View first = body.getChildAt(0);
        assertEquals("交通廳服務中心 Centro de Serviços", text(first, R.id.name));
        assertEquals("澳門南灣大馬路 Avenida da Praia Grande", text(first, R.id.ad));
        assertEquals("09:00-17:45", text(first, R.id.oh));
        assertEquals("28000002", text(first, R.id.fax));
        assertEquals("28000001", text(first, R.id.tel));
        assertEquals("罰款繳付處 Balcão de multas", text(body.getChildAt(1), R.id.name));
        // The photo loads later, so the wait covers both its visibility and a set drawable.
        waitFor(() -> first.findViewById(R.id.image).getVisibility() == View.VISIBLE
                && ((ImageView) first.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void deviceFixJoinsTheBoxAndTheCameraKeepsToTheArea() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix lies south of the served points, 22.12 below the box's 22.1565, so the box grows
        // down to it while the north edge stays at 22.2085.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.12);
        fix.setLongitude(113.55);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Intent intent = new Intent(app, MapActivity.class).putExtra("isBack", true);
        GoogleMap near = googleMap((MapActivity) start(intent));
        assertEquals(22.12, near.getCameraBounds().southwest.latitude, 1e-9);
        assertEquals(22.2085, near.getCameraBounds().northeast.latitude, 1e-9);

        // a fix far outside: the box would centre outside the area, so the camera goes back to its last place
        fix.setLatitude(22.30);
        fix.setLongitude(114.17);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        GoogleMap far = googleMap((MapActivity) start(intent));
        // No bounds were set, because the grown box was not used.
        assertNull(far.getCameraBounds());
        LatLng target = far.getCameraPosition().target;
        // The camera keeps its earlier position, at these coordinates.
        assertEquals(22.188386, target.latitude, 1e-9);
        assertEquals(113.5410043, target.longitude, 1e-9);
    }

    /** The camera row at index of the area named area (the rows follow their area's heading). */
    private static View row(CamActivity screen, int area, int index) {
        // A heading row holds the area name in R.id.title and its camera rows follow it, so index
        // -1 gives the heading and 0 the first camera; this throws when no heading matches.
        ViewGroup list = screen.findViewById(R.id.camContext);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screen.getString(area).equals(text(list.getChildAt(i), R.id.title))) {
                return list.getChildAt(i + 1 + index);
            }
        }
        throw new AssertionError("no area " + screen.getString(area));
    }

    private static Bitmap bitmap(View row, int id) {
        ImageView image = row.findViewById(id);
        // Null while no bitmap is shown, for example before the first frame arrives.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static int icon(View row) {
        // The drawable resource of the status icon, read through its shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.st)).getDrawable()).getCreatedFromResId();
    }

    /** A tap, once the main thread has handled what came before it, as on a device. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    private static Bitmap nextFrame(View row) throws InterruptedException {
        // Compares by identity, so any new Bitmap counts as a new frame; when none is shown yet,
        // the wait is only for the first one.
        Bitmap old = bitmap(row, R.id.image);
        waitFor(() -> bitmap(row, R.id.image) != null && bitmap(row, R.id.image) != old);
        return bitmap(row, R.id.image);
    }

    @Test
    public void sideMenuCamerasShowStatusFramesAndChart() throws Exception {
        IndexActivity home = home();
        home.findViewById(R.id.image_title_left1).performClick();
        home.findViewById(R.id.menu_title_cam).performClick();
        // Building the tap's intent through a controller lets the finally block pause, stop and
        // destroy the screen.
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class, nextIntent(home)).setup();
        CamActivity screen = controller.get();
        try {
            // Index -1 is the area heading, which holds the status date.
            TextView date = row(screen, R.string.area1, -1).findViewById(R.id.date);
            waitFor(() -> date.length() > 0);
            long statusAt = System.currentTimeMillis();
            String firstDate = date.getText().toString();
            int[] icons = {R.drawable.st1, R.drawable.st2, R.drawable.st3, R.drawable.st4};
            int[] texts = {R.string.unblocked, R.string.busy, R.string.crowded, R.string.bypass};
            // Area 1's four cameras show statuses 1 to 4 in order, both icon and text.
            for (int i = 0; i < 4; i++) {
                assertEquals(icons[i], icon(row(screen, R.string.area1, i)));
                assertEquals(screen.getString(texts[i]), text(row(screen, R.string.area1, i), R.id.status));
            }
            // the first camera shows without a tap: its frame, new every 3 s, and its chart
            View first = row(screen, R.string.area1, 0);
            nextFrame(first);
            long frameAt = System.currentTimeMillis();
            nextFrame(first);
            // Two frames at least 2.5 s apart, which leaves slack under the 3 s period.
            assertTrue(System.currentTimeMillis() - frameAt >= 2500);
            assertTrue(bitmap(first, R.id.imageStat) != null);
            // the status again after 12 s
            waitFor(() -> !firstDate.equals(date.getText().toString()));
            // At least 11.5 s, which leaves slack under the 12 s status period.
            assertTrue(System.currentTimeMillis() - statusAt >= 11500);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void choosingCamerasTimeoutAndAreaDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class,
                new Intent(app, CamActivity.class).putExtra("isBack", true)).setup();
        CamActivity screen = controller.get();
        try {
            View first = row(screen, R.string.area1, 0);
            nextFrame(first);
            // The heading's tong control opens a dialog about the area.
            tap(row(screen, R.string.area1, -1).findViewById(R.id.tong));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.camTitle2), shadowOf(dialog).getTitle().toString());
            String message = shadowOf(dialog).getMessage().toString();
            assertTrue(message.startsWith(screen.getString(R.string.area1_tong)));
            // fromHtml strips the markup from the target text, and trim drops edge whitespace,
            // before the ending is compared.
            assertTrue(message.trim().endsWith(Html.fromHtml(screen.getString(R.string.area1_target)).toString().trim()));

            // another camera: its frame and chart, the first one's frame gone
            View second = row(screen, R.string.area1, 1);
            tap(second);
            nextFrame(second);
            waitFor(() -> bitmap(second, R.id.imageStat) != null);
            // Only one camera shows at a time: the first row's image layout is hidden once the
            // second is chosen.
            assertEquals(View.GONE, first.findViewById(R.id.imageLayout).getVisibility());
            // a vehicle-lane camera has no chart
            View lane = row(screen, R.string.area1, 3);
            tap(lane);
            Bitmap frame = nextFrame(lane);
            assertNull(bitmap(lane, R.id.imageStat));
            // an area-8 camera, built with no chart fields, shows its frame
            View airport = row(screen, R.string.area8, 0);
            tap(airport);
            nextFrame(airport);
            // Back on the lane camera, so a frame exists to compare after the timeout.
            tap(lane);
            frame = nextFrame(lane);

            // idle for 3 minutes: the panel; a tap resumes the frames
            Field current = CamActivity.class.getDeclaredField("refreshThread");
            current.setAccessible(true);
            Object thread = current.get(screen);
            Field started = thread.getClass().getDeclaredField("updateInfoLastTime");
            started.setAccessible(true);
            started.setLong(thread, System.currentTimeMillis() - 3 * 60 * 1000 - 1);
            View timeout = screen.findViewById(R.id.timeout);
            waitFor(() -> timeout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.camScroll).getVisibility());
            // A tap on the panel shows the list again, and frames resume, so a new bitmap follows.
            tap(timeout);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.camScroll).getVisibility());
            assertTrue(nextFrame(lane) != frame);

            // St 5 and 6 and a closed camera: their icons, and a tap tells why no frame comes
            View suspended = row(screen, R.string.area4, 0);
            View noImage = row(screen, R.string.area4, 1);
            View closed = row(screen, R.string.area6, 1);
            assertEquals(R.drawable.st5, icon(suspended));
            assertEquals(R.drawable.st6, icon(noImage));
            assertEquals(R.drawable.close, icon(closed));
            // Each tapped camera must raise its reason toast and keep its image hidden.
            Object[][] taps = {{suspended, screen.getString(R.string.suspenso)}, {noImage, screen.getString(R.string.semvisualizacao)},
                    {closed, Html.fromHtml(screen.getString(R.string.area6_tong)).toString()}};
            for (Object[] t : taps) {
                tap((View) t[0]);
                waitFor(() -> t[1].equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(View.GONE, ((View) t[0]).findViewById(R.id.image).getVisibility());
            }
            // back to the screen with no camera showing: no progress popup that no frame would close
            controller.pause().stop().restart().resume();
            // A second of real time lets any frame work started on resume run before the main
            // looper is drained.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            // The progress popup, held in the private field shelfPop, must not be showing.
            assertTrue(!((PopupWindow) PayingTest.field(screen, "shelfPop")).isShowing());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
