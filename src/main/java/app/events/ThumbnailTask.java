/*
 * Delivers a loaded thumbnail bitmap to a gallery image view, first checking whether the row's
 * position is still on screen.
 */
package app.events;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.gallery.GalleryViewHolder;

import com.aw.mandalaapp.GalleryActivity;

public final class ThumbnailTask implements Runnable {

    public final GalleryActivity.ThumbnailLoader loader;
    public final int position;
    public final ImageView view;
    public final GalleryViewHolder viewHolder;
    public final Bitmap bitmap;

    public ThumbnailTask(GalleryActivity.ThumbnailLoader loader, int position, ImageView view, GalleryViewHolder viewHolder, Bitmap bitmap) {
        this.loader = loader;
        this.position = position;
        this.view = view;
        this.viewHolder = viewHolder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        GalleryActivity activity = loader.activity;
        // If the position is now off screen, the view is cleared and the holder's content image
        // fades to 0 instead of showing the bitmap. Otherwise the bitmap is shown and the content
        // image fades to fully opaque.
        if (activity.isOffScreen(position, 0)) {
            view.setImageBitmap(null);
            viewHolder.fadeTo(viewHolder.contentImage, 0.0F);
        } else {
            view.setImageBitmap(bitmap);
            viewHolder.fadeTo(viewHolder.contentImage, 1.0F);
        }
    }
}
