/*
 * Binds a list of date headers and media items into a grid RecyclerView and drives a shared
 * multi-select mode. onCreateViewHolder sizes content cells from itemSize and
 * GalleryActivity.itemMargin. onBindViewHolder resets the reused holder, applies the look for the
 * static selectionMode, formats header dates, attaches click and long-click listeners, and queues
 * a GalleryActivity.LoadRequest so the thumbnail is filled in later. boundHolders tracks bound
 * holders until they are recycled. selectItem, called by GalleryLongClickListener, switches every
 * adapter into mode 2 and marks items as selected.
 */
package app.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.mandalaapp.GalleryActivity;
import com.aw.mandalaapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.events.ItemClickListener;

import app.drawing.HistoryManager;

import app.host.GalleryHost;

import app.media.HeaderItem;
import app.media.MediaItem;
import app.media.MediaItem2;

import androidx.core.content.ContextCompat;

import app.util.DisplayUtils;

public class GalleryAdapter extends RecyclerView.Adapter {

    public static final int VIEW_TYPE_CONTENT = 1;
    public static final int VIEW_TYPE_HEADER = 0;
    /**
     * Static, so it is shared by every adapter instance. A value of 2 shows check frames and
     * selection padding in onBindViewHolder; any other value gives the plain look.
     */
    public static int selectionMode = 1;
    public final List<MediaItem2> items;
    public final GalleryHost host;
    /**
     * Holds every currently bound holder, headers included: holders are added on bind and removed
     * in onViewRecycled.
     */
    public final Set<GalleryViewHolder> boundHolders = new HashSet<>();
    public final String todayLabel;
    public final String yesterdayLabel;
    public int lastListWidth = RecyclerView.NO_POSITION;
    /**
     * Cell width and height in pixels. While it is still -1, cells get -1 for both, which
     * ViewGroup.LayoutParams reads as MATCH_PARENT.
     */
    public int itemSize=-1;
    public ImageView transitionImage=null;

    public GalleryAdapter(List<MediaItem2> items, GalleryHost host,
                          String today, String yesterday) {
        this.items = items;
        this.host = host;
        this.todayLabel = today;
        this.yesterdayLabel = yesterday;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from HistoryManager's item at this position, not from items; a null or
        // HeaderItem result gives the header type.
        MediaItem2 item = HistoryManager.getInstance().itemAt(position);
        return item != null && !(item instanceof HeaderItem) ? VIEW_TYPE_CONTENT : VIEW_TYPE_HEADER;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflating with the parent but without attaching lets the RecyclerView build the layout
        // params. The cast below needs them to be GridLayoutManager.LayoutParams, so the list must
        // use a GridLayoutManager.
        FrameLayout root = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        if (type == VIEW_TYPE_CONTENT) {
            int itemSize=this.itemSize;
            int margin=(int)GalleryActivity.itemMargin;
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.mainGray11));
            GridLayoutManager.LayoutParams params =(GridLayoutManager.LayoutParams)root.getLayoutParams();
            params.setMargins(margin, margin,margin,margin);
            params.width=itemSize;
            params.height=itemSize;
            root.setLayoutParams(params);
        }
        return new GalleryViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GalleryViewHolder holder=(GalleryViewHolder)viewHolder;
        MediaItem2 item=holder.mediaItem=items.get(position);

        int addInfoVisibility=View.GONE;
        boolean isMediaItem=item instanceof MediaItem;
        if (isMediaItem) {
            MediaItem mediaItem=(MediaItem)item;
            int mediaType=mediaItem.type;
            addInfoVisibility=mediaType==2?View.VISIBLE:View.GONE;
            // Size and margins are set on every bind because a recycled holder keeps its earlier
            // size, and itemSize is public and may have changed since then.
            ViewGroup.LayoutParams layoutParams=holder.root.getLayoutParams();
            int itemSize=this.itemSize;
            int margin=(int)GalleryActivity.itemMargin;
            GridLayoutManager.LayoutParams params =(GridLayoutManager.LayoutParams)layoutParams;
            params.setMargins(margin, margin,margin,margin);
            params.width=itemSize;
            params.height=itemSize;
            holder.root.setLayoutParams(params);
        }
        holder.addInfoText.setVisibility(addInfoVisibility);

        // Resets what the holder's previous item left behind. The transition name becomes this
        // item's string, which also replaces any "transition_image". The image fades to 0 and the
        // bitmap is dropped until the queued load fills it.
        holder.contentImage.setTransitionName(item.toString());
        holder.fadeTo(holder.contentImage, 0);
        holder.contentImage.setImageBitmap(null);
        // In mode 2 the check frame shows, the header text shifts in by 15 dp, and the check mark
        // follows item.selected. Any other mode hides both and animates the header padding back to
        // 0.
        switch (selectionMode) {
            default:
                holder.hideCheck();
                holder.checkFrame.setVisibility(View.GONE);
                holder.animateHeaderPadding(0, 50);
                break;
            case 2:
                holder.checkFrame.setVisibility(View.VISIBLE);
                holder.animateHeaderPadding(15, 200);
                if (!item.selected) holder.resetSelection();
                else holder.animateCheckIn();
                break;
        }


        String headerText="";
        boolean isHeader = item instanceof HeaderItem;
        if (isHeader) {
            HeaderItem header = (HeaderItem) item;

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            headerText=header.date;
            // The date is expected as eight digits for year, month and day. If parsing fails, the
            // raw string set above stays as the label.
            try {
                headerText = DisplayUtils.formatDateLabel(formatter.parse(header.date), todayLabel, yesterdayLabel);
            } catch (ParseException ignored) {
                // Keep the raw date as the label.
            }
        }

        ImageView contentImage=holder.contentImage;
        TextView headerTextView=holder.headerText;
        int visibility=View.VISIBLE;
        if (isHeader) {
            visibility=View.GONE;
        }
        contentImage.setVisibility(visibility);
        headerTextView.setVisibility(isHeader?View.VISIBLE:View.GONE);
        headerTextView.setText(headerText);

        // New listeners are made on each bind and tied to this holder, so they act on whatever
        // item the holder currently shows.
        ItemClickListener listener = new ItemClickListener(this, holder, 1);
        View rootView = holder.root;
        rootView.setOnClickListener(listener);
        GalleryLongClickListener longClickListener = new GalleryLongClickListener(this, holder);
        rootView.setOnLongClickListener(longClickListener);

        GalleryHost host=this.host;
        if (host!=null) {
            // A non-null host must be a GalleryActivity. Only content items queue a thumbnail
            // load.
            GalleryActivity activity=(GalleryActivity)host;
            if (!isHeader) {
                activity.pendingLoads.add(new GalleryActivity.LoadRequest(holder, item));
            }
        }

        boundHolders.add(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        GalleryViewHolder holder=(GalleryViewHolder)viewHolder;
        boundHolders.remove(holder);
    }

    /**
     * Either branch switches to mode 2, shows the action items and reveals each visible item. A
     * content item is marked selected, and its check is animated if its holder is found; a header
     * goes to activity.applySelection. Does nothing without a host.
     */
    public final void selectItem(View itemView, MediaItem2 item) {
        if (host == null) return;
        boolean header=item instanceof HeaderItem;

        GalleryActivity activity=(GalleryActivity)host;

        if (!header) {
            selectionMode=2;
            item.selected=true;
            GalleryViewHolder viewHolder=activity.getViewHolder(item.position);
            if (viewHolder!=null) viewHolder.animateCheckIn();
            activity.showActionItems();
            for (MediaItem2 visibleItem : activity.getVisibleItems()) activity.revealItem(visibleItem);

            // Select the boundary item as well once every item after it is selected.
            HistoryManager historyManager=HistoryManager.getInstance();
            MediaItem2 firstItem=historyManager.findPreviousBoundary(item);
            List<MediaItem2> collectedItems=historyManager.collectAfter(firstItem);
            // An empty collectAfter result leaves allSelected true, so the boundary item is then
            // selected as well.
            boolean allSelected=true;
            for (MediaItem2 collectedItem:collectedItems) if (!collectedItem.selected) {
                allSelected=false;
                break;
            }
            if (allSelected) {
                firstItem.selected=true;
                viewHolder=activity.getViewHolder(firstItem.position);
                if (viewHolder!=null) viewHolder.animateCheckIn();
            }
        } else {
            selectionMode=2;
            activity.showActionItems();
            for (MediaItem2 visibleItem : activity.getVisibleItems()) activity.revealItem(visibleItem);
            activity.applySelection(item, true);
        }
    }

    /**
     * Gives the shared-element name to one image at a time: the previous image loses it before the
     * new one takes it. A null holder is ignored.
     */
    public void setTransitionHolder(GalleryViewHolder holder) {
        if (holder==null) return;
        ImageView imageView = holder.contentImage;
        if (transitionImage!=null) transitionImage.setTransitionName(null);
        imageView.setTransitionName("transition_image");
        transitionImage = imageView;
    }
}
