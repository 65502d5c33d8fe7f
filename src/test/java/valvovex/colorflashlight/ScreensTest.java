/*
 * Robolectric tests that open each screen the way a user would, by clicking its button on the main
 * screen, and then check the torch's flash mode, background colours, the siren player's state and
 * camera release. Before each test, Phone.complete supplies a flash, sensors and the camera
 * permission, and the siren resource is registered with the shadow media player. Screens that work
 * on background threads are polled in real time by await, which also drains the main looper so
 * posted UI changes land. Timed main-thread work is advanced with idle. BusyCamera is enabled only
 * where a test's Config names it.
 */
package valvovex.colorflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void phone() {
        Phone.complete();
        // Registers the siren's resource URI so the shadow player can prepare it; MediaInfo takes
        // a 10000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://valvovex.colorflashlight/" + R.raw.policesiren),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Starts the screen that a button of the main screen starts. */
    private static <T extends Activity> ActivityController<T> open(int button, Class<T> screen) {
        // The main screen is fully set up first, so the button's click listener is attached before
        // the click.
        Flashlight main = Robolectric.buildActivity(Flashlight.class).setup().get();
        main.findViewById(button).performClick();
        // The intent the click started becomes the new screen's intent, so that screen sees the
        // same extras and action a real launch would.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due in that
     * span, for example delayed colour changes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, in real time, for a screen's background thread. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives a condition 3 seconds; once past the deadline the assertion fails with what as its
        // message.
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs tasks that background threads posted to the main thread, since the test thread
            // owns the main looper and nothing else drains it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Counts the threads that are running the given loop. */
    private static long running(Class<?> loop) {
        // A thread counts when any frame of its current stack belongs to loop's class, so a thread
        // sleeping inside the loop's run still counts.
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().equals(loop.getName()))).count();
    }

    /** A camera that another app holds while busy is set. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Volatile because the test thread sets it while screen threads read it inside open.
         */
        static volatile boolean busy;

        @Implementation
        protected static Camera open() {
            // While busy, open fails the way a held camera would, so the screen's own handling of
            // that failure is exercised.
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Once free, the call falls through to the ordinary shadow camera, so Phone.flashMode
            // sees the same parameters.
            return ShadowCamera.open();
        }
    }

    private static BooleanSupplier torch(final String mode) {
        // The expected mode goes first, so a null flash mode yields false instead of throwing.
        return () -> mode.equals(Phone.flashMode());
    }

    private static int color(Activity screen, int id) {
        // The view's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    private static BooleanSupplier color(Activity screen, int id, int color) {
        return () -> color(screen, id) == color;
    }

    @Test
    public void sosFlashlightRunsAPassOnTheTorchUntilUnchecked() throws Exception {
        SOSFlashlight sos = open(R.id.flashlight_sos_button, SOSFlashlight.class).get();
        sos.findViewById(R.id.soslight).performClick();
        idle(500);
        await("torch on at the first step", torch(Camera.Parameters.FLASH_MODE_TORCH));
        await("torch off at the next", torch(Camera.Parameters.FLASH_MODE_OFF));
        await("torch on again", torch(Camera.Parameters.FLASH_MODE_TORCH));
        // Unchecking must leave the torch off within a second, however far through the pass the
        // loop was.
        sos.findViewById(R.id.soslight).performClick();
        Thread.sleep(1000);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());

        // Re-checking resumes the pass; having been stopped right after an on step, the next step
        // is dark.
        sos.findViewById(R.id.soslight).performClick();
        idle(500);
        Thread.sleep(100);
        assertEquals("a pass resumed on a dark step starts dark",
                Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());
        // Unchecking and re-checking at once must still leave exactly one loop thread, so no stale
        // thread keeps blinking.
        sos.findViewById(R.id.soslight).performClick();
        sos.findViewById(R.id.soslight).performClick();
        idle(500);
        Thread.sleep(1000);
        assertEquals(1, running(SOSFlashlight.SosLoopRunnable.class));
        // Stops the loop so its thread does not outlive the test.
        sos.findViewById(R.id.soslight).performClick();
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void sosFlashlightGoesOnWhileAnotherAppHoldsTheCamera() throws Exception {
        SOSFlashlight sos = open(R.id.flashlight_sos_button, SOSFlashlight.class).get();
        // Set after the screen opens, so only the loop's own open calls fail.
        BusyCamera.busy = true;
        sos.findViewById(R.id.soslight).performClick();
        idle(500);
        Thread.sleep(400);
        // The loop keeps running on one thread while the camera is held, instead of ending or
        // spawning more.
        assertEquals(1, running(SOSFlashlight.SosLoopRunnable.class));
        BusyCamera.busy = false;
        await("torch on once the camera is free", torch(Camera.Parameters.FLASH_MODE_TORCH));
        sos.findViewById(R.id.soslight).performClick();
    }

    @Test
    public void strobFlashlightBlinksUntilUncheckedOrLeft() throws Exception {
        ActivityController<StrobFlashlight> controller =
                open(R.id.flashlight_strob_button, StrobFlashlight.class);
        StrobFlashlight strob = controller.get();
        // Round 0 stops by unchecking; round 1 toggles twice and then pauses the screen. Each
        // round must end with the torch off and the camera field cleared.
        for (int i = 0; i < 2; i++) {
            strob.findViewById(R.id.stroblight).performClick();
            await("torch on", torch(Camera.Parameters.FLASH_MODE_TORCH));
            await("torch off", torch(Camera.Parameters.FLASH_MODE_OFF));
            await("torch on again", torch(Camera.Parameters.FLASH_MODE_TORCH));
            if (i == 0) {
                strob.findViewById(R.id.stroblight).performClick();
            } else {
                strob.findViewById(R.id.stroblight).performClick();
                strob.findViewById(R.id.stroblight).performClick();
                // Gives the old loop 200 ms to end before threads are counted.
                Thread.sleep(200);
                assertEquals(1, running(StrobFlashlight.StrobLoopRunnable.class));
                controller.pause();
            }
            Thread.sleep(300);
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());
            assertEquals(null, ReflectionHelpers.getField(strob, "camera"));
        }
    }

    @Test
    public void sosScreenlightGoesBlackAndWhiteUntilClosed() throws Exception {
        SOSScreenlight sos = open(R.id.screenlight_sos_button, SOSScreenlight.class).get();
        await("black first", color(sos, R.id.activity_sosscreenlight, Color.BLACK));
        await("then white", color(sos, R.id.activity_sosscreenlight, Color.WHITE));
        sos.findViewById(R.id.turn_off_sos_screenlight).performClick();
        assertTrue(sos.isFinishing());
    }

    @Test
    public void strobScreenlightBlinksUntilLeftOrStopped() throws Exception {
        ActivityController<StrobScreenlight> controller =
                open(R.id.screenlight_strob_button, StrobScreenlight.class);
        StrobScreenlight strob = controller.get();
        await("black", color(strob, R.id.activity_strobscreenlight, Color.BLACK));
        await("white", color(strob, R.id.activity_strobscreenlight, Color.WHITE));
        await("black again", color(strob, R.id.activity_strobscreenlight, Color.BLACK));
        controller.pause();
        Thread.sleep(200);
        // Runs colour changes posted before the pause, so the sample below is the settled colour.
        idle(0);
        int left = color(strob, R.id.activity_strobscreenlight);
        Thread.sleep(300);
        idle(0);
        // The colour after another 300 ms matches, which shows blinking stopped while paused.
        assertEquals(left, color(strob, R.id.activity_strobscreenlight));
        // Expects the button to show the stop text.
        assertEquals(strob.getString(R.string.screenlight_stop_button),
                ((Button) strob.findViewById(R.id.turn_off_strob_screenlight)).getText());
        strob.findViewById(R.id.turn_off_strob_screenlight).performClick();
        assertTrue(strob.isFinishing());
    }

    @Test
    public void policeScreenlightBlinksWithTheSirenUntilStopped() {
        ActivityController<PoliceScreenlight> controller =
                open(R.id.screenlight_police_button, PoliceScreenlight.class);
        PoliceScreenlight police = controller.get();
        // The siren is already playing once setup completes.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(police.mp).getState());
        idle(250);
        // After 250 ms the two halves show blue and red; 125 ms later the first half is black.
        assertEquals(Color.BLUE, color(police, R.id.firstscreen));
        assertEquals(Color.RED, color(police, R.id.secondscreen));
        idle(125);
        assertEquals(Color.BLACK, color(police, R.id.firstscreen));

        controller.pause();
        // A second of paused time brings no change, so the blinking stopped on pause.
        idle(1000);
        assertEquals(Color.BLACK, color(police, R.id.firstscreen));
        // Resumed before the stop click, so it is tested on a running screen.
        controller.resume();
        police.findViewById(R.id.turn_off_police_screenlight).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(police.mp).getState());
        assertTrue(police.isFinishing());
    }

    @Test
    public void screenlightStepsThroughItsColoursOnTapAndCloses() {
        Screenlight light = open(R.id.screenlight_color_button, Screenlight.class).get();
        View screen = light.findViewById(R.id.activity_screenlight);
        // White appears twice: the tap after yellow wraps back to white, and the sixth tap is
        // still checked to work.
        int[] colours = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};
        for (int colour : colours) {
            assertEquals(colour, color(light, R.id.activity_screenlight));
            screen.performClick();
        }
        light.findViewById(R.id.turn_off_screenlight).performClick();
        assertTrue(light.isFinishing());
    }

    @Test
    public void cameraViewPreviewsWhileShownAndReleasesTheCamera() {
        ActivityController<CameraView> controller = open(R.id.cameraview, CameraView.class);
        SurfaceView view = controller.get().findViewById(R.id.camera_surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake holder fires no callbacks on its own, so the test invokes surfaceCreated on
        // each one the screen registered.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the screen's private camera field to inspect its shadow.
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());

        // Pausing and stopping, then destroying the surface, must end with the camera released.
        controller.pause().stop();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void screensLoadTheirInterstitialsAndTheMainScreenHasItsBanner() {
        Class<?>[] screens = {Flashlight.class, SOSFlashlight.class, SOSScreenlight.class,
                PoliceScreenlight.class};
        for (Class<?> screen : screens) {
            // Cleared per screen so the first TestApp entry is this screen's own.
            ShadowLog.clear();
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertEquals(screen.getSimpleName(), "--> Ad failed to be received callback (interstitial).",
                    ShadowLog.getLogsForTag("TestApp").get(0).msg);
            if (activity instanceof Flashlight) {
                // Only the main screen is expected to inflate the banner.
                assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
            }
        }
    }
}
