/*
 * Tells the grid how many columns each gallery row spans, by asking the shared HistoryManager for
 * the item at that index.
 */
package app.events;

import androidx.recyclerview.widget.GridLayoutManager;

import app.drawing.HistoryManager;
import app.media.MediaItem2;

import com.aw.mandalaapp.GalleryActivity;

public class GallerySpanLookup extends GridLayoutManager.SpanSizeLookup {

    /**
     * The activity argument is not kept; the lookup reads only HistoryManager.
     */
    public GallerySpanLookup(GalleryActivity activity) {
    }

    @Override
    public int getSpanSize(int index) {
        HistoryManager historyManager = HistoryManager.getInstance();
        MediaItem2 item = historyManager.itemAt(index);
        // An index with no item gets a span of 1.
        return item == null ? 1:item.spanSize();
    }



}
