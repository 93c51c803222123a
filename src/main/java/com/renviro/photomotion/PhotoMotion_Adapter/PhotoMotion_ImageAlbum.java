/*
 * Shows one row per album, with the album name and a cover image loaded through Glide, using a
 * placeholder drawable until the cover arrives. The context passed in must also implement
 * AlbumClickListener; a tap on a row passes that album's name to it. The adapter keeps the
 * caller's list itself, so any change to that list needs a notify call before RecyclerView sees
 * it.
 */
package com.renviro.photomotion.PhotoMotion_Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renviro.photomotion.PhotoMotion_Views.AppTextView;
import com.renviro.photomotion.R;

import java.util.ArrayList;

import unnamed.Album;
import unnamed.AlbumClickListener;

public class PhotoMotion_ImageAlbum extends RecyclerView.Adapter<PhotoMotion_ImageAlbum.ViewHolder> {
    public ArrayList<Album> albums;
    public AlbumClickListener callback;
    public Context context;

    public PhotoMotion_ImageAlbum(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
        // The cast throws ClassCastException right away if the context does not implement
        // AlbumClickListener.
        this.callback = (AlbumClickListener) context;
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.titleText.setText(this.albums.get(i).name);
        // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll names that
        // do not fit.
        holder.titleText.setSelected(true);
        Glide.with(this.context).load(this.albums.get(i).coverPath).placeholder(R.drawable.banner).into(holder.imageView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;
        public AppTextView titleText;

        public ViewHolder(View view) {
            super(view);
            this.imageView = (RoundedImageView) view.findViewById(R.id.image_view_album_image);
            this.titleText = (AppTextView) view.findViewById(R.id.text_view_album_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, not when the row was bound, so a
                    // recycled holder reports the album it shows now.
                    PhotoMotion_ImageAlbum.this.callback.onAlbumClick(PhotoMotion_ImageAlbum.this.albums.get(ViewHolder.this.getAdapterPosition()).name);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photomotion_album_select, viewGroup, false));
    }
}
