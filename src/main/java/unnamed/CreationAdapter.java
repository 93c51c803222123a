/*
 * Fills a RecyclerView from a list of saved file paths, loading each thumbnail through Glide. Each
 * row's click listener opens PhotoMotion_VideoCreation with that row's path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_VideoCreation;
import com.renviro.photomotion.R;

import java.util.ArrayList;

/**
 * Grid of saved videos, each shown by a thumbnail; a tap opens the video's screen.
 */
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.ViewHolder> {
    public Context context;
    public ArrayList<CreationItem> items;

    public CreationAdapter(Context context, ArrayList<CreationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photomotion_creation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads straight from the file path, so the adapter keeps no bitmaps of its own.
        Glide.with(context).load(items.get(position).path).into(holder.thumbnail);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.creation_thumbnail);
            // The listener is set once per holder and looks up the position on each click, so it
            // follows the row the holder is bound to at that moment.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoMotion_VideoCreation.class);
                    // The path is passed under the key videourl.
                    intent.putExtra("videourl", items.get(getAdapterPosition()).path);
                    context.startActivity(intent);
                }
            });
        }
    }
}
