/*
 * Keeps a pending list of media items and builds a display list from it, inserting a header item
 * wherever the day changes between consecutive items. After rebuildItems, each entry's position is
 * its index in items, and mediaIndex counts the media items before it. collectAfter and
 * findPreviousBoundary use position to walk the run of items between headers. Selection flags on
 * the items drive the active-item queries, and takeActive also clears them.
 */
package app.drawing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.media.HeaderItem;
import app.media.MediaItem;
import app.media.MediaItem2;

public class HistoryManager {

    public static HistoryManager instance;
    public final List<MediaItem> pending = Collections.synchronizedList(new ArrayList<>());
    public final List<MediaItem2> items = Collections.synchronizedList(new ArrayList<>());

    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * The first 18 characters must match the pattern. The result is the 8-digit day of that
     * timestamp, or "_" for null, short or unparsable names.
     */
    public static String toDayKey(String fileName) {
        Date date = null;
        if (fileName != null && fileName.length() >= 18) {
            String datePart = fileName.substring(0, 18);
            SimpleDateFormat datePattern = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH);
            try {
                date = datePattern.parse(datePart);
            } catch (ParseException e) {
                date = null;
            }
        }

        return date == null ? "_" : dayFormat.format(date);
    }

    public static HashMap<String, ArrayList<MediaItem2>> groupByKey(List<MediaItem2> allItems) {
        HashMap<String, ArrayList<MediaItem2>> grouped = new HashMap<>();
        for (MediaItem2 item : allItems) {
            // Each distinct day, including null, becomes one key, and items keep their list order
            // within a group.
            ArrayList<MediaItem2> group = grouped.containsKey(item.day) ? grouped.get(item.day) : new ArrayList<>();
            grouped.put(item.day, group);
            if (group == null) {
                continue;
            }
            group.add(item);
        }

        return grouped;
    }

    public MediaItem2 itemAt(int position) {
        // Valid positions run from 0 to size minus 1. Anything else returns null instead of
        // throwing.
        if (position < 0 || items.size() < position + 1) {
            return null;
        }
        return items.get(position);
    }

    public synchronized List<MediaItem2> getActiveItems() {
        ArrayList<MediaItem2> activeItems = new ArrayList<>();
        for (MediaItem2 item : items) {
            if (item == null) {
                continue;
            }
            if (item.selected) {
                activeItems.add(item);
            }
        }
        return activeItems;
    }

    //returns the active items and clears their active flag
    public List<MediaItem2> takeActive() {
        List<MediaItem2> activeItems = getActiveItems();
        for (MediaItem2 item : activeItems) {
            item.selected = false;
        }
        return activeItems;
    }

    public List<MediaItem2> collectAfter(MediaItem2 currentItem) {
        // Relies on the positions set by rebuildItems. For example, an item at position 4 collects
        // from index 5 until the next header or the end of items.
        int nextPosition = currentItem.position + 1;
        ArrayList<MediaItem2> collectedItems = new ArrayList<>();
        int index = nextPosition;
        for (int count= nextPosition; count<items.size(); ++count) {
            MediaItem2 item = itemAt(index);
            //stop execution when we've reached the end or the start of the next day
            if (item==null || item instanceof HeaderItem) {
                break;
            }
            collectedItems.add(item);
            ++index;
        }

        return collectedItems;
    }

    public MediaItem2 findPreviousBoundary(MediaItem2 currentItem) {
        // Walks backwards and returns the nearest header before the item, or null if none precedes
        // it.
        int index = currentItem.position - 1;
        while (index >= 0) {
            MediaItem2 item = itemAt(index);
            //stop execution as soon as we've reached the end or the start of a day
            if (item == null || item instanceof HeaderItem) {
                return item;
            }
            --index;
        }

        return null;
    }

    public List<MediaItem> getActiveMediaItems() {
        List<MediaItem2> activeItems = getActiveItems();
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        for (MediaItem2 item: activeItems) {
            // Selected entries that are not MediaItem instances are left out.
            if (!(item instanceof MediaItem)) {
                continue;
            }
            mediaItems.add((MediaItem)item);
        }

        return mediaItems;
    }

    public final synchronized void rebuildItems() {
        items.clear();
        ArrayList<MediaItem2> newItems = new ArrayList<>();
        MediaItem previousItem = null;

        for (int i = 0; i < pending.size(); i++) {
            MediaItem nextItem = pending.get(i);
            // The first item always gets a header. Comparing with equals means every pending item
            // except the last needs a non-null day. For example, days A, A, B give header A, item,
            // item, header B, item.
            if (previousItem == null || !previousItem.day.equals(nextItem.day)) {
                newItems.add(new HeaderItem(nextItem.day));
            }
            newItems.add(nextItem);
            previousItem = nextItem;
        }

        items.addAll(newItems);

        int itemIndex = 0;
        int mediaIndex = 0;
        for (MediaItem2 item : items) {
            // Continuing the example, positions run 0 to 4 and mediaIndex runs 0, 0, 1, 2, 2. A
            // header shares the mediaIndex of the item that follows it.
            item.position = itemIndex++;
            item.mediaIndex = mediaIndex;
            if (item instanceof MediaItem) {
                ++mediaIndex;
            }
        }
    }

}
