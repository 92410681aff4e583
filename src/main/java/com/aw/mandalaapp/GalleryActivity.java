/*
 * Hosts the gallery grid: on create it starts a background load task, sets up a three-column grid
 * backed by the shared HistoryManager item list, and wires the toolbar to clear, delete or share
 * the active selection. Selection state lives in HistoryManager and in the static
 * GalleryAdapter.selectionMode, while the toolbar's clear, delete and share items are shown or
 * hidden together, with shareItem's visibility standing for all three. Thumbnails are made off the
 * UI thread: LoadRequest pairs wait in pendingLoads, and a ThumbnailLoader thread, started in
 * onResume and stopped and joined in onPause through the static running flag, turns each into a
 * bitmap and posts it back to its view. The options menu must exist before resetItems or
 * showActionItems run, since both read the menu items it stores.
 */
package com.aw.mandalaapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.color.CanvasHelper;
import app.color.FileHelper;
import app.color.MediaStoreHelper;
import app.util.DisplayUtils;
import app.drawing.HistoryManager;
import app.drawing.VersionCheck;
import app.events.ActivityResultHandler;
import app.events.DeleteConfirmationListener;
import app.events.GalleryLoadTask;
import app.events.GallerySpanLookup;
import app.events.LayoutListener;
import app.events.ThumbnailTask;
import app.gallery.GalleryAdapter;
import app.gallery.GalleryViewHolder;
import app.host.GalleryHost;
import app.media.HeaderItem;
import app.media.MediaItem;
import app.media.MediaItem2;

import com.aw.mandalaapp.view.ConfirmationMessage;
import com.aw.mandalaapp.view.gallery.GalleryListLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GalleryActivity extends AppCompatActivity implements GalleryHost {

    /**
     * Loop condition of ThumbnailLoader; volatile so that the false written by onPause on the UI
     * thread is seen by the loader thread.
     */
    public static volatile boolean running = true;
    /**
     * Item spacing in pixels, set once in onCreate and read statically by other gallery code.
     */
    public static double itemMargin;
    /**
     * Current thumbnail thread; onResume creates it and onPause joins it and sets it to null.
     */
    public Thread loaderThread;
    public RecyclerView galleryList;
    public Toolbar toolbar;
    public MenuItem clearItem, deleteItem, shareItem;
    public Intent filterIntent;
    public ActivityResultLauncher<Intent> filterLauncher;
    public int selectedItemId;
    public GalleryAdapter adapter;
    public ConfirmationMessage confirmation;

    /**
     * Requests consumed in FIFO order by ThumbnailLoader, one per loop pass.
     */
    public final ConcurrentLinkedQueue<LoadRequest> pendingLoads = new ConcurrentLinkedQueue<>();

    /**
     * Debug helper that logs each item with its running index, starting at 0.
     */
    public static void logItems(List<MediaItem2> items) {
        int index = 0;
        for (MediaItem2 item : items) {
            Log.d("GalleryActivity", "\t[" + index++ + "] item: " + item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("GalleryActivity", "onCreate");

        // The load task runs on its own thread, so the layout below is built without waiting for
        // it.
        new Thread(new GalleryLoadTask(this, 0)).start();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAllowReturnTransitionOverlap(true);
        setContentView(R.layout.activity_gallery);

        galleryList = findViewById(R.id.panGalleryList);
        toolbar = findViewById(R.id.toolbar);
        confirmation = findViewById(R.id.msgConfirmation);
        // The listener is attached before the adapter is set, so it also sees the first layout
        // pass.
        galleryList.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 1));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        RecyclerView rv = galleryList;
        Context context = rv.getContext();

        // Three spans per row; GallerySpanLookup decides how many spans each position takes.
        GridLayoutManager man = new GalleryListLayoutManager(context, 3);
        man.setSpanSizeLookup(new GallerySpanLookup(this));
        rv.setLayoutManager(man);

        HistoryManager history = HistoryManager.getInstance();
        Log.d("GalleryContent", "getGalleryItems " + history.items.size() + " VS getContentItems " + history.pending.size());

        List<MediaItem2> items = history.items;
        String today = getBaseContext().getString(R.string.txtDateToday);
        String yesterday = getBaseContext().getString(R.string.txtDateYesterday);
        // The adapter is handed the shared history list itself, plus the localized labels for
        // today and yesterday.
        adapter = new GalleryAdapter(items, this, today, yesterday);
        rv.setAdapter(adapter);

        // 2 dp in pixels, rounded up. For example, 5.25 px becomes 6.
        itemMargin = Math.ceil(DisplayUtils.dpToPx(2.0F, getBaseContext()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);

        // Kept so that resetItems and showActionItems can toggle these items later.
        clearItem = menu.findItem(R.id.action_clear);
        deleteItem = menu.findItem(R.id.action_delete);
        shareItem = menu.findItem(R.id.action_share);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        selectedItemId = item.getItemId();
        switch (selectedItemId) {
            // Clear drops the selection and restores every visible cell.
            case R.id.action_clear:
                resetSelection();
                return true;
            case R.id.action_delete: {
                DeleteConfirmationListener listener = new DeleteConfirmationListener(this);
                // Skips adding the listener when an equal one is already registered, so choosing
                // delete again does not stack listeners.
                if (!confirmation.listeners.contains(listener)) {
                    confirmation.listeners.add(listener);
                }
                // The count is the number of active media items at the moment delete is chosen.
                confirmation.setItemCount(HistoryManager.getInstance().getActiveMediaItems().size());
                // the item count is only shown when more than one item is selected
                String text = 1 < confirmation.itemCount
                        ? confirmation.confirmText + " (" + confirmation.itemCount + ")"
                        : confirmation.confirmText;
                confirmation.txtMessage.setText(text);
                confirmation.setVisible(true);
                // The message panel slides up from 200 px below while its wrapper fades in; both
                // animations last 200 ms.
                TranslateAnimation slideIn = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F);
                slideIn.setDuration(200L);
                confirmation.panMessage.setAnimation(slideIn);
                Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(200L);
                confirmation.panWrapper.setAnimation(fadeIn);
                return true;
            }
            case R.id.action_share: {
                Context context = getBaseContext();
                HistoryManager history = HistoryManager.getInstance();
                ArrayList<Uri> uris = new ArrayList<>();
                // Items whose content URI resolves to null are dropped here and never shared.
                for (MediaItem mediaItem : history.getActiveMediaItems()) {
                    Uri uri = mediaItem.getContentUri(context);
                    if (uri == null) continue;
                    uris.add(uri);
                }

                // a single mime type when all files share it, otherwise any type
                String mimeType = null;
                for (Uri uri : uris) {
                    if (uri == null) continue;
                    String type = MediaItem.getType(uri) == 2 ? "application/pdf" : "image/png";
                    if (mimeType == null) {
                        mimeType = type;
                        continue;
                    }
                    if (!mimeType.equals(type)) {
                        mimeType = "*/*";
                        break;
                    }
                }
                String shareType = mimeType != null ? mimeType : "*/*";

                ArrayList<Uri> streams = new ArrayList<>();
                for (Uri uri : uris) {
                    if (uri == null) continue;
                    streams.add(uri);
                }
                try {
                    // The intent is started from the base context, which is not an activity, so
                    // FLAG_ACTIVITY_NEW_TASK is needed; the read-grant flag lets the receiving app
                    // open the content URIs.
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                            .setType(shareType)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(Intent.EXTRA_STREAM, streams)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    // A failure such as no app accepting the intent is logged, and the selection
                    // is still cleared below.
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("FileHelper", "couldn't start share activity to share files", e);
                }
                // The selection is cleared 2 s later, without holding up the UI thread.
                galleryList.postDelayed(this::resetSelection, 2000L);
                return true;
            }
            // Up with nothing selected leaves the gallery after resetting selectionMode; with a
            // selection it only clears it, matching onBackPressed.
            case android.R.id.home:
                List<MediaItem2> activeItems = HistoryManager.getInstance().getActiveItems();
                if (activeItems.isEmpty()) {
                    GalleryAdapter.selectionMode = 1;
                    finish();
                } else {
                    resetSelection();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The filter intent and its launcher are rebuilt on every start; results are handled by
        // ActivityResultHandler.
        filterIntent = new Intent(this, FilterActivity.class);
        filterLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult()
                , new ActivityResultHandler(this, 0));
    }

    /**
     * Calls takeActive on the shared HistoryManager, then restores the menu and the visible cells.
     */
    public final void resetSelection() {
        HistoryManager.getInstance().takeActive();
        resetItems();
    }

    /**
     * Only the cells currently attached to the RecyclerView are reset here; detached holders are
     * not touched.
     */
    public final void resetItems() {
        GalleryAdapter.selectionMode = 1;
        // The three actions are always toggled together, so shareItem's visibility is checked for
        // all of them.
        if (shareItem.isVisible()) {
            clearItem.setVisible(false);
            deleteItem.setVisible(false);
            shareItem.setVisible(false);
        }

        Log.d("GalleryActivity", "proceedItemsReset->child count: " + galleryList.getChildCount());
        int childCount = galleryList.getChildCount();
        // Walks the attached children from last to first; each holder's check frame is hidden and
        // its header padding animates back to 0 over 50 ms.
        for (int i = childCount - 1; -1 < i; i--) {
            GalleryViewHolder holder = (GalleryViewHolder) galleryList.getChildViewHolder(galleryList.getChildAt(i));
            holder.checkFrame.setVisibility(View.GONE);
            holder.animateHeaderPadding(0, 50);
            holder.resetSelection();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("GalleryActivity", "onBackPressed");
        // Back with a selection clears it instead of leaving the screen.
        if (!HistoryManager.getInstance().getActiveItems().isEmpty()) {
            resetSelection();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the selected flag on the chosen item and on everything collectAfter returns for it,
     * then updates their cells.
     */
    public final void applySelection(MediaItem2 selected, boolean value) {
        HistoryManager history = HistoryManager.getInstance();
        List<MediaItem2> collectedItems = history.collectAfter(selected);
        // The chosen item goes first so that its own cell is animated before the rest.
        collectedItems.add(0, selected);

        for (MediaItem2 item : collectedItems) {
            item.selected = value;
        }
        if (value) {
            // Turning selection on also switches the adapter's static selectionMode to 2; turning
            // it off leaves the mode unchanged.
            GalleryAdapter.selectionMode = 2;
            for (MediaItem2 item : collectedItems) {
                if (item == null) continue;
                GalleryViewHolder holder = getViewHolder(item.position);
                // The loop stops at the first item without a laid-out holder, so later items get
                // only their flag change and no animation.
                if (holder == null) break;
                holder.checkButton.setVisibility(View.VISIBLE);
                holder.animateCheckIn();
            }
        } else {
            for (MediaItem2 item : collectedItems) {
                if (item == null) continue;
                GalleryViewHolder holder = getViewHolder(item.position);
                if (holder == null) break;
                holder.hideCheck();
                holder.resetSelection();
            }
        }
    }

    /**
     * Returns null when the position has no holder laid out, for example when it is scrolled away.
     */
    public final GalleryViewHolder getViewHolder(int index) {
        return (GalleryViewHolder) galleryList.findViewHolderForAdapterPosition(index);
    }

    /**
     * Returns {first, last} visible adapter positions, e.g. {4, 12}, or null when there is no
     * layout manager, the lookup throws, or no item is visible (first position -1).
     */
    public final int[] getVisibleItemRange() {
        GridLayoutManager lm = ((GridLayoutManager) galleryList.getLayoutManager());
        if (lm == null) {
            return null;
        }
        int start = -1, end = -1;
        try {
            start = lm.findFirstVisibleItemPosition();
            end = lm.findLastVisibleItemPosition();
        } catch (NullPointerException e) {
            Log.e("GalleryActivity", "getVisibleItemRange->recycler view layout is null");
            end = -1;
            start = -1;
        }
        return start != -1 ? new int[]{start, end} : null;
    }

    /**
     * Example with visible range {10, 20} and margin 6: position 3 gives 9 < 10, so off screen;
     * position 4 is kept; position 27 gives 21 > 20, so off screen. With no range it returns
     * false, so loads still go ahead.
     */
    public final boolean isOffScreen(int position, int margin) {
        int[] range = getVisibleItemRange();
        if (range == null) {
            return false;
        }
        return position + margin < range[0] || range[1] < position - margin;
    }

    /**
     * Collects history items from the first to the last visible position inclusive, clamping the
     * start to 0; an empty list is returned when no range is known.
     */
    public final List<MediaItem2> getVisibleItems() {
        int[] range = getVisibleItemRange();
        if (range == null) {
            return new ArrayList<>();
        }
        int start = range[0], end = range[1];
        HistoryManager history = HistoryManager.getInstance();
        List<MediaItem2> items = new ArrayList<>();
        for (int i = start >= 0 ? start : 0; i < end + 1; i++) {
            try {
                MediaItem2 item = history.itemAt(i);
                if (item != null) {
                    items.add(item);
                }
            } catch (Exception e) {
                // positions that can't be resolved are skipped
            }
        }
        return items;
    }

    /**
     * Shows the check frame and animates the header padding to 15 over 200 ms, only if the frame
     * is not already visible, so repeated calls do not restart the animation.
     */
    public final void revealItem(MediaItem2 item) {
        GalleryViewHolder holder = getViewHolder(item.position);
        if (holder == null) return;

        if (holder.checkFrame.getVisibility() != View.VISIBLE) {
            holder.checkFrame.setVisibility(View.VISIBLE);
            holder.animateHeaderPadding(15, 200);
        }
    }

    /**
     * Shows all three actions at once; returns early when shareItem is already visible.
     */
    public final void showActionItems() {
        if (shareItem.isVisible()) return;
        clearItem.setVisible(true);
        deleteItem.setVisible(true);
        shareItem.setVisible(true);
    }

    /**
     * Stops the loader and waits for it on the UI thread, retrying the join after each
     * interruption until the thread has ended; the wait lasts at most the loader's current sleep
     * or request.
     */
    @Override
    public void onPause() {
        super.onPause();
        running = false;
        boolean retry = true;
        while (retry) {
            try {
                loaderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        loaderThread = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh thread each resume; running is set true before start so the new loop does not
        // exit at once.
        loaderThread = new Thread(new ThumbnailLoader());
        running = true;
        loaderThread.start();
    }

    /**
     * Pairs a holder with the item it was bound to when the request was made; the loader compares
     * the two later to drop stale requests.
     */
    public static class LoadRequest {
        public final GalleryViewHolder viewHolder;
        public final MediaItem2 item;

        public LoadRequest(GalleryViewHolder viewHolder, MediaItem2 item) {
            this.viewHolder = viewHolder;
            this.item = item;
        }
    }

    // Loads thumbnails for queued requests off the UI thread until the activity pauses.
    public class ThumbnailLoader implements Runnable {
        public final GalleryActivity activity = GalleryActivity.this;

        /**
         * Sleeps 50 ms while the queue is empty and otherwise handles one request per pass,
         * rechecking running each time, so the thread ends soon after onPause.
         */
        @Override
        public void run() {
            while (running) {
                if (pendingLoads.size() < 1) {
                    try {
                        Thread.sleep(50);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                LoadRequest request;
                // Polling under the queue lock keeps take-out to one thread at a time; a null
                // result just restarts the loop.
                synchronized (pendingLoads) {
                    request = pendingLoads.poll();
                }
                if (request == null) continue;

                GalleryViewHolder viewHolder = request.viewHolder;
                MediaItem2 item = request.item;
                // Header rows have no image, so their requests are dropped.
                if (item instanceof HeaderItem) continue;
                MediaItem mediaItem = (MediaItem) item;

                // skip requests whose holder was rebound or scrolled away
                int actualIdx = viewHolder.mediaItem.position;
                // Also drops requests more than 6 positions outside the visible range, so fast
                // scrolling does not build bitmaps nobody sees.
                if (actualIdx != mediaItem.position || isOffScreen(actualIdx, 6)) {
                    continue;
                }

                // For type 2 items under scoped storage, the item is replaced by a MediaStore
                // lookup on the thumbnail file's name; a null result means no bitmap is posted.
                if (mediaItem.type == 2) {
                    if (VersionCheck.isScopedStorage()) {
                        File file = mediaItem.getThumbnailFile();
                        mediaItem = MediaStoreHelper.findMediaItem(getBaseContext(), file.getName());
                    }
                }

                Context context = getBaseContext();
                int width = viewHolder.root.getWidth();
                Bitmap image = null;

                if (mediaItem != null) {
                    // A width of 0 or less means the cell has not been measured yet, so 500 px is
                    // used instead.
                    if (width <= 0) {
                        width = 500;
                    }
                    boolean hasUri = mediaItem.uri != null;
                    File file = mediaItem.file;
                    // Only items with a URI or an existing file get any bitmap, including the
                    // placeholder; otherwise nothing is posted.
                    if (hasUri || file != null && file.exists()) {
                        if (mediaItem.type == 1) {
                            try {
                                Rect bounds;
                                // On Q and later, a URI's size comes from MediaStoreHelper;
                                // otherwise only the file's bounds are decoded, without pixels.
                                if (hasUri && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    bounds = MediaStoreHelper.readImageSize(context, mediaItem.uri);
                                } else {
                                    String path = String.valueOf(file);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(path, options);
                                    bounds = new Rect(0, 0, options.outWidth, options.outHeight);
                                }
                                int h;
                                // The longer side is scaled up from the cell width. Example with
                                // width 300: a 600x300 image (ratio 2) gives h 600, width 300; a
                                // 300x600 image (ratio 0.5) gives h 300, width 600; a square gives
                                // 300 for both.
                                if (bounds.width() != bounds.height()) {
                                    float ratio = (float) bounds.width() / bounds.height();
                                    if (1 < ratio) {
                                        h = (int) (width * ratio);
                                    } else {
                                        h = width;
                                        width = (int) (width / ratio);
                                    }
                                } else {
                                    h = width;
                                }

                                Bitmap loadedBitmap;
                                int shortDim;

                                try {
                                    if (hasUri && VersionCheck.isScopedStorage()) {
                                        Uri uri = mediaItem.uri;
                                        // The target size passes h as width and width as height,
                                        // as worked out above.
                                        Size size = new Size(h, width);
                                        try {
                                            loadedBitmap = context.getContentResolver().loadThumbnail(uri, size, null);
                                        } catch (Exception ex) {
                                            Log.e("FileHelper30", "loadBitmapThumbnail->couldn't load uri: " + uri, ex);
                                            loadedBitmap = null;
                                        }
                                        if (loadedBitmap != null) {
                                            // With a bitmap from the resolver, the crop side is
                                            // its shorter side.
                                            width = Math.min(loadedBitmap.getWidth(), loadedBitmap.getHeight());
                                            shortDim = width;
                                        } else {
                                            shortDim = width;
                                            width = h;
                                        }
                                    } else {
                                        // The file path decodes at h by width, then swaps: for the
                                        // 300x600 example shortDim becomes 600 and width 300, so
                                        // the crop below is 300, the cell width.
                                        loadedBitmap = FileHelper.decodeScaledBitmap(String.valueOf(file), h, width, 2);
                                        shortDim = width;
                                        width = h;
                                    }
                                } catch (Exception ex) {
                                    // Width is set to h before the error is rethrown, so the
                                    // placeholder below takes that size; the outer catch logs the
                                    // error.
                                    width = h;
                                    throw ex;
                                }

                                if (loadedBitmap != null) {
                                    // Crops a square whose side is the smaller of the two sizes
                                    // worked out above.
                                    image = CanvasHelper.cropSquare(loadedBitmap, Math.min(width, shortDim));
                                }
                            } catch (Exception ef) {
                                Log.e("FileHelper", "[" + mediaItem.id + "|" + mediaItem.position + "]loadThumbnailFromItem->error loading the bitmap for item " + mediaItem, ef);
                            }
                        } else {
                            try {
                                // Other item types read a prepared thumbnail file next to the
                                // item's file.
                                image = FileHelper.decodeBitmap(FileHelper.thumbnailFile(file));
                            } catch (Exception exception) {
                                // a missing thumbnail falls back to the placeholder below
                            }
                        }

                        // grey placeholder when no thumbnail could be loaded
                        if (image == null) {
                            String idLabel = "";
                            // ARGB_8888 on Q and later, ARGB_4444 below, halving the placeholder's
                            // memory on older devices.
                            Bitmap.Config conf = Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444;

                            // The placeholder is a square with a side of the current width, filled
                            // grey.
                            image = Bitmap.createBitmap(width, width, conf);
                            Paint paint = new Paint();

                            Canvas canvas = new Canvas(image);
                            paint.setColor(Color.GRAY);
                            canvas.drawRect(new Rect(0, 0, image.getWidth(), image.getHeight()), paint);

                            paint.setTextSize(100);
                            paint.setColor(Color.WHITE);
                            int len = idLabel.length();
                            float textWidth = paint.measureText(idLabel, 0, len);
                            float x = (canvas.getWidth() - textWidth) / 2;
                            int textHeight = (canvas.getHeight() / 2);

                            // Half the sum of descent and ascent is the offset that centres the
                            // text vertically around the canvas middle.
                            float textOffset = (paint.descent() + paint.ascent()) / 2f;
                            canvas.drawText(idLabel, (int) x, (int) (textHeight - textOffset), paint);
                        }
                    }
                }

                if (image != null) {
                    ImageView imgView = viewHolder.contentImage;
                    // The bitmap is handed to the image view's UI thread together with the
                    // position it was made for, since views must not be changed from this thread.
                    imgView.post(new ThumbnailTask(this, actualIdx, imgView, viewHolder, image));
                }
            }
        }
    }
}
