/*
 * Checks that MultiInputStream reads its streams one after another and passes over an empty one in
 * the middle when copied with StreamUtils.copy.
 */
package dz.transfer.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.stream.util.StreamUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The files of one send task joined into one response body, as HttpService joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiInputStreamTest {

    @Test
    public void anEmptyFileBetweenTwoOthersIsPassedOverAndTheCopyRunsWhileTheCallbackIsNotDone() throws Exception {
        MultiInputStream in = new MultiInputStream(new InputStream[] {new ByteArrayInputStream(new byte[] {1, 2}),
                new ByteArrayInputStream(new byte[0]), new ByteArrayInputStream(new byte[] {3})});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The callback always returns false, so the copy is never stopped. It returns true and
        // writes 1, 2, 3, the two non-empty streams in order.
        assertTrue(StreamUtils.copy(in, out, (copied, total) -> false, 2));
        assertArrayEquals(new byte[] {1, 2, 3}, out.toByteArray());
    }
}
