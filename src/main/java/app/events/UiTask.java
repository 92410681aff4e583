package app.events;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import app.color.FileHelper;
import app.color.ViewHelper;
import app.drawing.ConvolutionFilter;
import app.media.MediaItem;

import com.aw.mandalaapp.FilterActivity;
import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.view.LayeredImageView;

/**任务对象，task 表示任务ID，比如 0，1，2，分别执行不同的任务*/
public final class UiTask implements Runnable {

    /**
     * Picks the branch in run(): 0 loads a thumbnail, 1 runs the convolution, 2 shows an effect
     * bitmap, any other value shows the continue dialog.
     */
    public final int task;
    public final Object container;
    public final Object item;

    /**
     * run() casts container and item to the types its task expects. Tasks 0 to 2 need a
     * FilterActivity, the others a MainActivity, so a mismatched pair throws ClassCastException.
     */
    public UiTask(AppCompatActivity container, Object item, int task) {
        this.task = task;
        this.container = container;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (task) {
            //根据不同的任务执行不同的事件
            case 0:
                FilterActivity filterActivity = (FilterActivity) container;
                MediaItem mediaItem = (MediaItem) item;

                // Checking before the load lets a cancelled request skip the disk read entirely.
                if (!Thread.currentThread().isInterrupted()) {
                    MediaItem thumbnailItem = mediaItem;
                    // Items with type 2 are swapped for their thumbnail item. If none is
                    // found the bitmap stays null and null is still handed to the updater.
                    if (thumbnailItem.type == 2) {
                        thumbnailItem = FileHelper.findThumbnailItem(filterActivity.getBaseContext(), thumbnailItem);
                    }
                    Bitmap bitmap = thumbnailItem == null ? null:FileHelper.loadItemBitmap(filterActivity.getBaseContext(), thumbnailItem);

                    // apply the bitmap only if the thread was not interrupted
                    if (!Thread.currentThread().isInterrupted()) {
                        // The shared updater is filled here and posted, so the view only changes
                        // on the UI thread.
                        filterActivity.bitmapUpdater.bitmap = bitmap;
                        filterActivity.layeredImage.post(filterActivity.bitmapUpdater);
                    }
                }
                break;

            case 1:
                FilterActivity activity = (FilterActivity) container;
                double[][] kernel = (double[][]) item;
                Bitmap bottomBitmap = activity.layeredImage.getBottomBitmap();
                // the bottom bitmap may be missing or already recycled
                if ((bottomBitmap == null || bottomBitmap.isRecycled())) {
                    activity.processDialog.scheduleHide();
                    break;
                }
                int width = bottomBitmap.getWidth();
                int height = bottomBitmap.getHeight();
                int pixelCount = width * height;
                int[] sourcePixels = new int[pixelCount];
                bottomBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
                int[] filteredPixels = new int[pixelCount];
                // Example: a 400x300 image gives quarters starting at (0,0), (200,0), (0,150) and
                // (200,150), each 200x150. For an odd size the second column/row takes the extra
                // pixel, e.g. 401 wide gives 200 and 201.
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                // filter each quarter of the image in its own thread
                Thread[] threads = new Thread[4];
                int threadCount = 0;
                for (int row = 0; row < 2; row++) {
                    for (int column = 0; column < 2; column++) {
                        ConvolutionFilter.Worker worker = new ConvolutionFilter.Worker(sourcePixels, filteredPixels, width,
                                height, kernel, column * halfWidth, row * halfHeight,
                                column == 0 ? halfWidth : width - halfWidth,
                                row == 0 ? halfHeight : height - halfHeight);
                        threads[threadCount] = new Thread(worker);
                        threads[threadCount].start();
                        threadCount++;
                    }
                }
                // All workers must finish before filteredPixels is read. An interrupt ends the
                // wait on one worker and moves on to the next.
                for (int i = 0; i < threadCount; i++) {
                    try {
                        threads[i].join();
                    } catch (InterruptedException interruptedException) {}
                }
                Bitmap filteredBitMap = Bitmap.createBitmap(filteredPixels, width, height, bottomBitmap.getConfig());
                // set the filtered bitmap to the foreground
                LayeredImageView localFilterImage = activity.layeredImage;
                // remove current foreground image, on the UI thread where the view draws it
                activity.processDialog.post(() -> {
                    Bitmap previousTopBitmap = localFilterImage.topBitmap;
                    if (previousTopBitmap != null) {
                        // The view lets go of the old top bitmap before it is recycled, so it never
                        // draws a recycled bitmap.
                        localFilterImage.setTopBitmap(null);
                        if (!previousTopBitmap.isRecycled()) {
                            previousTopBitmap.recycle();
                        }
                    }
                });
                // set the filtered bitmap as the bottom bitmap and close dialog
                activity.processDialog.post(new BottomBitmapTask(activity, filteredBitMap, bottomBitmap));
                break;

            // This runs on the UI thread, posted by FilterApplyTask with the filtered bitmap as
            // item.
            case 2:
                FilterActivity filterActivity2 = (FilterActivity) container;
                Bitmap effectBitmap = (Bitmap) item;
                filterActivity2.layeredImage.setTopBitmap(effectBitmap);
                filterActivity2.processDialog.hide();
                break;

            default:
                MainActivity mainActivity = (MainActivity) container;
                ImageButton scrContextualButton = (ImageButton) item;
                ViewHelper.showContinueDialog(scrContextualButton.getContext(), new DialogClickHandler(mainActivity, 1));
                break;
        }
    }
}
