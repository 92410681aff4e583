/*
 * Compares gallery items by name alone, using String order. A missing name counts as empty, so
 * those items sort before all others.
 */
package app.drawing;

import java.util.Comparator;

import app.media.MediaItem;

/**
 * Orders items by name, which starts with the save time stamp (yyyyMMdd_HHmmssSSS), so oldest
 * first. The gallery sorts with it and then reverses the list to show the newest first.
 */
public final class GalleryComparator implements Comparator<MediaItem> {

    /**
     * Holds no state, so the one instance can be shared.
     */
    public static final GalleryComparator INSTANCE = new GalleryComparator();

    @Override
    public int compare(MediaItem a, MediaItem b) {
        String nameA = a.name == null ? "" : a.name;
        String nameB = b.name == null ? "" : b.name;
        return nameA.compareTo(nameB);
    }
}
