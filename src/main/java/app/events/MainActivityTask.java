/*
 * Runnable whose kind picks a step in resizing and redrawing the main canvas. Kind 0 resizes the
 * shared canvas controller, centres the holder's bitmap on the content layer, replays strokes,
 * redraws the layers, refreshes the scratch controller, and then posts kind 1 to the main thread
 * to hide the progress dialog. Any kind other than 0 or 1 only invalidates the drawing view.
 */
package app.events;

import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.aw.mandalaapp.MainActivity;

import app.canvas.BitmapHolder;
import app.canvas.CanvasController;
import app.canvas.Layer;
import app.util.DisplayUtils;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0: {
                MainActivity main = this.activity;
                Point size = DisplayUtils.getDisplaySize(main.getBaseContext());
                // The larger display side is only a fallback. The larger of the view's sides and
                // the controller width wins when it is at least 1. For example, a 1080x1920
                // display with a 0x0 view and controller width 0 gives 1920.
                int newSize = Math.max(size.x, size.y);
                int oldSize = Math.max(main.drawingView.getWidth(), main.drawingView.getHeight());
                CanvasController controller = MainActivity.canvasController;
                oldSize = Math.max(oldSize, controller.getWidth());
                if(oldSize >= 1) {
                    newSize = oldSize;
                }
                controller.resize(newSize, false);
                BitmapHolder holder = controller.holder;
                // The bitmap is drawn onto the content layer only when a holder exists and scratch
                // mode is off.
                if(holder != null && ! MainActivity.itemConfig.scratchMode) {
                    Layer content = CanvasController.contentLayer;
                    if(content != null) {
                        Matrix matrix = new Matrix();
                        int layerWidth = content.getWidth();
                        if(layerWidth > 0) {
                            // Centring offsets: a layer 2000 wide and a 1600x1200 bitmap give x =
                            // 200 and y = 400. A layer of width 0 keeps the identity matrix.
                            float x = (layerWidth - holder.getBitmap().getWidth()) / 2F;
                            float y = (layerWidth - holder.getBitmap().getHeight()) / 2F;
                            matrix.setTranslate(x, y);
                        }
                        content.drawBitmapTo(holder, matrix, null);
                    }
                }
                controller.drawStrokes(0, MainActivity.itemConfig.activeStrokes.size() - controller.stackDepth);
                controller.redrawLayers();
                controller.dirty = true;
                MainActivity.scratchController.refresh();
                // The hide step goes through a main-looper Handler, so it runs on the UI thread
                // even when this task runs on another thread.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new MainActivityTask(main, 1));
                break;
            }
            case 1: {
                this.activity.processDialog.hide();
                break;
            }
            default: {
                this.activity.drawingView.invalidate();
            }
        }
    }
}
