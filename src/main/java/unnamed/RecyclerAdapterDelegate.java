package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Holds the batches of added holders waiting for their add animation, and runs that animation.
 */
public class RecyclerAdapterDelegate {
    public final ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsList = new ArrayList<>();

    /** Fades the holder's view in over RecyclerView's default add duration. */
    public void runAddAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().alpha(1.0f).setDuration(120L).start();
    }
}
