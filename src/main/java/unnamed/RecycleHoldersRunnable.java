/*
 * Runs the owner's add animation on each holder in a queued batch, then empties the batch and
 * removes it from the owner's additionsList.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecycleHoldersRunnable implements Runnable {
    public final RecyclerAdapterDelegate owner;
    public final ArrayList holders;

    public RecycleHoldersRunnable(RecyclerAdapterDelegate adapterDelegate, ArrayList holders) {
        this.owner = adapterDelegate;
        this.holders = holders;
    }

    @Override
    public void run() {
        // This is an unchecked cast; a non-ViewHolder element throws ClassCastException.
        for (RecyclerView.ViewHolder holder : (ArrayList<RecyclerView.ViewHolder>) this.holders) {
            this.owner.runAddAnimation(holder);
        }

        // Clearing happens only after every holder's animation has been started.
        this.holders.clear();
        this.owner.additionsList.remove(this.holders);
    }
}
