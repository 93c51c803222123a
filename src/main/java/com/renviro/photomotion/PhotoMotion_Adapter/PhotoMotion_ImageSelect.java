/*
 * Binds each Image's path to a rounded thumbnail loaded through Glide, with a placeholder drawable
 * shown until the load finishes. The constructor casts the context to ImageClickListener, so a
 * context that does not implement it fails at construction. Items are looked up by position in the
 * list the adapter was given: at bind time for the thumbnail and at click time for the callback.
 * The list is kept as passed in, so changes to it need a notify call.
 */
package com.renviro.photomotion.PhotoMotion_Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renviro.photomotion.PhotoMotion_Utils.Image;
import com.renviro.photomotion.R;

import java.util.ArrayList;

import unnamed.ImageClickListener;

/**
 * Adapter for the images of one album. A tap hands the image's path to the hosting context.
 */
public class PhotoMotion_ImageSelect extends RecyclerView.Adapter<PhotoMotion_ImageSelect.ViewHolder> {
    public ImageClickListener callback;
    public Context context;
    public ArrayList<Image> images;

    public PhotoMotion_ImageSelect(Context context, ArrayList<Image> images) {
        this.context = context;
        this.images = images;
        this.callback = (ImageClickListener) context;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly.
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder imageHolder, int i) {
        // Glide.with(context) ties the request to that context's lifecycle, so loads stop when it
        // is destroyed.
        Glide.with(this.context).load(this.images.get(i).path).placeholder(R.drawable.banner).into(imageHolder.imageView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photomotion_image_selectnew, viewGroup, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;

        public ViewHolder(View view) {
            super(view);
            this.imageView = (RoundedImageView) view.findViewById(R.id.image_view_image_select);
            // The listener is set once per holder at creation, not on each bind, so it must
            // resolve the item from the holder's current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same path that is loaded as the thumbnail source is what the
                    // listener receives.
                    PhotoMotion_ImageSelect.this.callback.onImageSelected(PhotoMotion_ImageSelect.this.images.get(ViewHolder.this.getAdapterPosition()).path);
                }
            });
        }
    }
}
