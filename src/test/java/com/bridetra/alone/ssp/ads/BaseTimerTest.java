/*
 * Checks BaseTimer through a subclass that turns each tick into seconds left on a plain holder and
 * cancels itself at the end. The main looper is advanced by hand, so each second of countdown is a
 * second of looper time.
 */
package com.bridetra.alone.ssp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The verify-code button's countdown: ticks 0..59 once a second, the first at once, and the
 * subclass's cancel at tick 60 restores the button through onFinish.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTimerTest {

    /**
     * shown holds one seconds-left value per tick, and restored counts onFinish calls.
     */
    static class Button {
        final List<Integer> shown = new ArrayList<>();
        int restored;
    }

    static class Countdown extends BaseTimer<Button> {
        Countdown(Button b) {
            super(b);
        }

        @Override
        protected void onTick(Button b, int tick) {
            // Tick t shows 60 − t, so tick 0 shows 60 and tick 59 shows 1. Tick 60 shows nothing
            // and cancels.
            if (tick < 60) {
                b.shown.add(60 - tick);
            } else {
                cancel();
            }
        }

        @Override
        protected void onStart(Button b) {
        }

        @Override
        protected void onFinish(Button b) {
            b.restored++;
        }
    }

    @Test
    public void countsDownSixtySecondsThenRestoresAndRestartsFromTheTop() {
        Button button = new Button();
        Countdown countdown = new Countdown(button);
        countdown.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, button.shown.size());
        assertEquals(60, (int) button.shown.get(0));

        // 61 more seconds covers ticks 1 to 60, ending in the self-cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(60, button.shown.size());
        assertEquals(1, (int) button.shown.get(59));
        assertEquals(1, button.restored);
        assertFalse(countdown.isRunning());

        // A restart begins again at tick 0, so the 61st value recorded is 60 again.
        countdown.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(countdown.isRunning());
        assertEquals(60, (int) button.shown.get(60));
        // A cancel from outside also runs onFinish.
        countdown.cancel();
        assertEquals(2, button.restored);
    }
}
