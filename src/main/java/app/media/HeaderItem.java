/*
 * A full-width gallery entry that marks the start of a day's items. It has no file name, so the
 * day it shows is set directly.
 */
package app.media;

/**
 * The day header above a day's items in the gallery grid.
 */
public class HeaderItem extends MediaItem2 {

    public final String date;

    public HeaderItem(String day) {
        super(null);
        // The super constructor derives day from a null name, so the given day is set here in its
        // place.
        this.day = day;
        this.date = day;
    }

    @Override
    public int spanSize() {
        // Spans 3 columns, where ordinary items span 1.
        return 3;
    }
}
