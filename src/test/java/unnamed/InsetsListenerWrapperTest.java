/*
 * Checks that InsetsListenerWrapper passes the top system window inset through the given function
 * and keeps the left, right and bottom insets, and that it returns the same insets object when the
 * function leaves the top unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsetsListenerWrapperTest {
    @Test
    public void onlyTheTopInsetFollowsThePolicy() {
        View view = new View(RuntimeEnvironment.getApplication());
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(1, 40, 3, 4)).build();

        WindowInsetsCompat result = new InsetsListenerWrapper(top -> top - 24).onApplyWindowInsets(view, insets);
        // The top becomes 40 - 24 = 16; left 1, right 3 and bottom 4 are kept.
        assertEquals(Insets.of(1, 16, 3, 4), result.getSystemWindowInsets());
        assertSame(insets, new InsetsListenerWrapper(top -> top).onApplyWindowInsets(view, insets));
    }
}
