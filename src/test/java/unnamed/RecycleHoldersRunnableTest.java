/*
 * Checks RecycleHoldersRunnable with one batch of two fully transparent item views registered in a
 * RecyclerAdapterDelegate's additionsList. Running it must empty the batch and remove the batch
 * from the list. After 500 ms of main looper time both views must be at full alpha.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecycleHoldersRunnableTest {
    @Test
    public void runFadesInTheBatchAndDropsIt() {
        RecyclerAdapterDelegate owner = new RecyclerAdapterDelegate();
        ArrayList<RecyclerView.ViewHolder> batch = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View item = new View(RuntimeEnvironment.getApplication());
            item.setAlpha(0f);
            batch.add(new RecyclerView.ViewHolder(item) {});
        }
        // A copy is taken because run empties batch; the loop below still needs the holders.
        ArrayList<RecyclerView.ViewHolder> holders = new ArrayList<>(batch);
        owner.additionsList.add(batch);

        new RecycleHoldersRunnable(owner, batch).run();
        assertTrue(batch.isEmpty());
        assertTrue(owner.additionsList.isEmpty());
        // The fade-in is animated, so alpha reaches 1 only after the looper clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (RecyclerView.ViewHolder holder : holders) {
            assertEquals(1f, holder.itemView.getAlpha(), 0f);
        }
    }
}
