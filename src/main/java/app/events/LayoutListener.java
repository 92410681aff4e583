package app.events;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.GalleryAdapter;
import app.gallery.GalleryViewHolder;
import app.media.HeaderItem;
import com.aw.mandalaapp.FilterActivity;
import com.aw.mandalaapp.GalleryActivity;
import com.aw.mandalaapp.view.filter.CropFilterView;

/**
 * Global layout callback chosen by type. target must be a FilterActivity for type 0 and a
 * GalleryActivity otherwise.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int type;
    public final Object target;

    public LayoutListener(AppCompatActivity target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.type) {
            case 0:
                final FilterActivity filterActivity = (FilterActivity) target;
                // crop có được kích hoạt không
                if (filterActivity.cropFilterView.getCropOverlay().autoScaleSelection) {
                    // kiểm tra kích hoạt
                    final CropFilterView cropfilter = filterActivity.cropFilterView;
                    if (cropfilter.autoScale) {
                        // ngăn vòng lặp sự kiện
                        cropfilter.setChangeAutoScale(false);
                        // tắt tự động co giãn vùng cắt
                        filterActivity.cropFilterView.cropOverlay.setAutoScaleCropSelection(false);
                    }

                    // While autoScaleSelection stays on, every layout pass resets the crop border
                    // to the image's on-screen bounds.
                    filterActivity.cropFilterView.getCropOverlay().setBorderBounds(filterActivity.layeredImage.getViewsImageBounds());
                    filterActivity.cropFilterView.invalidate();
                }
                break;
            default:
                final GalleryActivity galleryActivity = (GalleryActivity) target;
                final GalleryAdapter adapter = galleryActivity.adapter;
                final int listWidth = galleryActivity.galleryList.getWidth();
                // chiều rộng không đổi thì thôi
                if (listWidth == adapter.lastListWidth)
                    break;

                // đang cập nhật
                adapter.lastListWidth = listWidth;
                // Three columns, each losing itemMargin on both sides. A 1080-pixel list with a
                // margin of 3 gives 360 - 6 = 354, and 354 + 2 × 3 fills the 360-pixel column.
                // The width is divided as an int first.
                final int itemSize = (int) (listWidth / 3 - (GalleryActivity.itemMargin * 2.0));
                // change size
                adapter.itemSize = itemSize;
                for (final GalleryViewHolder holder : adapter.boundHolders) {
                    // Header items keep their own size. Only holders in boundHolders are
                    // resized here.
                    if (holder.mediaItem != null && !(holder.mediaItem instanceof HeaderItem)) {
                        int margin = (int) GalleryActivity.itemMargin;
                        // view
                        View view = holder.root;
                        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                        params.setMargins(margin, margin, margin, margin);
                        // set measure
                        params.width = itemSize;
                        params.height = itemSize;
                        view.setLayoutParams(params);
                    }
                }
                break;
        }
    }
}
