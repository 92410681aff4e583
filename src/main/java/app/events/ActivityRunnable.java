/*
 * Runs one of four actions on a FilterActivity, chosen by type. Type 0 shows the saved toast and
 * processes the current image, type 1 waits 2.5 seconds and then posts a type 2 instance, type 2
 * clears the share flag, and any other type hides the save item and shows the image.
 */
package app.events;

import android.widget.Toast;

import app.color.ViewHelper;
import app.util.BundleColors;
import com.aw.mandalaapp.FilterActivity;
import com.aw.mandalaapp.R;

public final class ActivityRunnable implements Runnable {

    public final int type;
    public final FilterActivity activity;

    public ActivityRunnable(FilterActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                ViewHelper.showToast(activity, R.string.txtImageSaved, Toast.LENGTH_SHORT);
                BundleColors.processImage(activity, FilterActivity.currentImage, 4, false);
                break;
            }
            case 1: {
                try {
                    // This blocks whichever thread runs type 1, so it should not be run on the UI
                    // thread.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // View.post queues type 2 onto the view's UI thread, because clearing the flag
                // touches the activity.
                activity.generalActionView.post(new ActivityRunnable(activity, 2));
                break;
            }
            case 2: {
                activity.clearShareFlag();

                break;
            }
            default: {
                activity.saveMenuItem.setVisible(false);

                activity.showImage();

                break;
            }
        }
    }
}
