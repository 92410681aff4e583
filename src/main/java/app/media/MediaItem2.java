/*
 * The base entry of the gallery grid. It gives every instance a distinct id from a static counter
 * and derives the day key from the name when it is built. Subclasses change spanSize to occupy
 * more grid columns.
 */
package app.media;

import app.drawing.HistoryManager;

/**
 * One entry of the gallery grid: a saved drawing or a day header.
 */
public class MediaItem2 {

    /**
     * Shared by all entries. Ids are unique only within the process, because they restart at 0.
     */
    private static int nextId;

    /**
     * Set once at construction, so copies rebuilt from a parcel get new ids.
     */
    public final int id = nextId++;
    public String name;
    /** yyyyMMdd day of the name's time stamp, "_" when it has none. */
    public String day;
    public int position;
    public int mediaIndex;
    public boolean selected;

    public MediaItem2(String name) {
        this.name = name;
        this.day = HistoryManager.toDayKey(name);
    }

    /**
     * Ordinary entries fill one grid cell.
     */
    public int spanSize() {
        return 1;
    }

    /** Unique per entry: used as the shared-element transition name. */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "_" + id;
    }
}
