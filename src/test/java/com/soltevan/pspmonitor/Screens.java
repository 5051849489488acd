package com.soltevan.pspmonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.github.calneto.android.common.net.SimpleCallback;
import com.soltevan.pspmonitor.acitvity.IndexActivity;
import com.soltevan.pspmonitor.stores.GlobalStore;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gov.fsm.cpsp.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: starting screens as the app starts them, and waiting for background work. */
public final class Screens {

    /** Idles the main looper until condition holds (checked once a round), 30 s at the most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (long end = System.currentTimeMillis() + 30000; !met && System.currentTimeMillis() < end; met = condition.getAsBoolean()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition met in time", met);
    }

    /**
     * Starts a result screen (either version) on a plate of two vehicles, picks the second and
     * leaves the screen while that lookup (its checkAgainThread) runs; returns it once the lookup
     * has ended and what it sent has been handled.
     */
    public static <T extends Activity> T leftWhileAsking(Class<T> screen) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("type", "L").putExtra("number", "MC-11-22");
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        T result = c.get();
        GridView grid = result.findViewById(R.id.gv_repeat_car);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Thread query = (Thread) PayingTest.field(result, "checkAgainThread");
        c.pause().stop().destroy();
        query.join();
        shadowOf(Looper.getMainLooper()).idle();
        GlobalStore.getInstance().clearValueCache(); // the car chosen, as the next lookup clears it
        return result;
    }

    /** Starts what the launcher starts: the MAIN/LAUNCHER activity of the manifest. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("gov.fsm.cpsp");
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).create();
        // as on a device, an activity that finishes in onCreate is neither started nor shown
        return c.get().isFinishing() ? c.get() : c.start().postCreate(null).resume().visible().get();
    }

    /** The next intent activity started for one of the app's screens (permission requests aside), or null. */
    public static Intent nextIntent(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The next screen activity starts, waited for while background work runs. */
    public static Intent awaitIntent(Activity activity) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor(() -> intent[0] != null || (intent[0] = nextIntent(activity)) != null);
        return intent[0];
    }

    /** The next of the app's screens that activity started, created and shown. */
    public static Activity next(Activity activity) {
        return start(nextIntent(activity));
    }

    /** The screen intent names, created and shown. */
    public static Activity start(Intent intent) {
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** The home screen as a user reaches it: the launcher activity, after agreeing to the disclaimer on a fresh start. */
    public static IndexActivity home() throws Exception {
        Activity first = launch();
        Intent intent = nextIntent(first);
        if (intent == null) {
            return (IndexActivity) first;
        }
        Activity disclaimer = start(intent);
        disclaimer.findViewById(R.id.btnAgree).performClick();
        return (IndexActivity) next(disclaimer);
    }

    /** Runs a callback-style call to its end; [0] what onSuccess or onCatchException got, [1] what the task sent. */
    public static Object[] await(Activity activity, Consumer<SimpleCallback<Object>> call) throws InterruptedException {
        Object[] out = new Object[2];
        boolean[] done = {false};
        call.accept(new SimpleCallback<Object>(activity) {
            @Override public void onSuccess(int code, Object data) { out[0] = data; }
            @Override public void onSendData(String key, Object data) { out[1] = data; }
            @Override public void onCatchException(Exception e) { out[0] = e; }
            @Override public void onFinally() { done[0] = true; }
        });
        for (long end = System.currentTimeMillis() + 20000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback finished", done[0]);
        return out;
    }

}
