package app.events;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.gallery.GalleryViewHolder;

import com.aw.mandalaapp.GalleryActivity;

public final class ThumbnailTask implements Runnable {

    public final GalleryActivity.ThumbnailLoader holder;
    public final int position;
    public final ImageView view;
    public final GalleryViewHolder item;
    public final Bitmap bitmap;

    public ThumbnailTask(GalleryActivity.ThumbnailLoader holder, int position, ImageView view, GalleryViewHolder item, Bitmap bitmap) {
        this.holder = holder;
        this.position = position;
        this.view = view;
        this.item = item;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        GalleryActivity.ThumbnailLoader holder = this.holder;
        final int position = this.position;
        ImageView view = this.view;
        GalleryViewHolder item = this.item;
        Bitmap bitmap = this.bitmap;
        GalleryActivity activity = holder.activity;
        boolean galleryRunning = GalleryActivity.running;
        // If the position scrolled off while the bitmap was loading, the view is cleared and faded
        // out so a reused holder shows no stale image.
        if (activity.isOffScreen(position, 0)) {
            view.setImageBitmap(null);
            item.fadeTo(item.contentImage, 0.0F);
        } else {
            view.setImageBitmap(bitmap);
            item.fadeTo(item.contentImage, 1.0F);
        }
    }
}
