/*
 * Checks AsyncTaskRunner's main-looper posting on Robolectric's paused looper clock. A delayed
 * task runs only once its full delay has passed. After ReleaseRegistry releases the runner's
 * handler, a new post still runs.
 */
package dz.http.ext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import dz.core.release.ReleaseRegistry;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskRunnerTest {

    @Test
    public void delayedPostRunsAfterItsDelayAndSurvivesRelease() {
        List<String> ran = new ArrayList<>();
        AsyncTaskRunner.instance.postDelayed(1000L, () -> { ran.add("late"); return Unit.INSTANCE; });
        // At 999 ms the 1000 ms task has not run yet, and one more millisecond runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("late"), ran);

        // The registry drops the handler; the next post makes a new one.
        ReleaseRegistry.instance.release();
        AsyncTaskRunner.instance.post(() -> { ran.add("again"); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("late", "again"), ran);
    }
}
