package app.events;

import com.aw.mandalaapp.FilterActivity;
import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.filter.CropFilterView;
import com.aw.mandalaapp.view.overlay.ProcessDialog;

/**根据 id 执行不同的视图任务 */
public final class ViewTask implements Runnable {

    /**
     * 0 expects a FilterActivity.EnterTransitionListener, 1 a CropFilterView, and any other id a
     * ProcessDialog as container.
     */
    public final int id;
    public final Object container;

    public ViewTask(Object container, int id) {
        this.id = id;
        this.container = container;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                FilterActivity.EnterTransitionListener listener = (FilterActivity.EnterTransitionListener) this.container;
                listener.activity.layeredImage.clearAnimation();
                // The image waits for the end of the enter transition (showOnResume is off).
                listener.activity.showImage();
                break;
            case 1:
                CropFilterView cropFilterView = (CropFilterView) this.container;
                cropFilterView.cropOverlay.invalidate();
                break;
            default:
                //加载屏幕
                ProcessDialog processDialog = (ProcessDialog) this.container;
                processDialog.hide();
                processDialog.setDialogType(ProcessDialog.DialogType.Delayed);
                processDialog.setText(processDialog.getResources().getString(R.string.txtProcessing));
                break;
        }
    }
}
