/*
 * Runs the main drawing screen: it binds the layout's controls and registers itself with the
 * drawing view, the canvas controller and the option dialogs. It keeps the static shared state
 * (itemConfig, canvasController, scratchController) in step with the UI. Touches fade the control
 * bars, and menu items start undo, save, share, axes, origin and scratch-mode actions. Long work
 * runs in tasks that report to a TaskResultHandler built with a per-action code while the process
 * dialog shows, and actionBusy blocks a second menu action until the current one clears it.
 * Lifecycle order matters: onCreate binds views and listeners, onStart registers the gallery
 * launcher, onResume reloads preferences and then either reloads a picked image or starts the
 * scratch controller, and onPause stops that controller and detaches from the canvas.
 */
package com.aw.mandalaapp;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.events.ActivityResultHandler;
import app.events.ColorUpdateTask;
import app.events.DialogOkListener;
import app.events.DialogOptionListener;
import app.events.ItemClickListener;
import app.events.MainActionListener;
import app.events.MainActivityTask;
import app.events.StoragePermissions;
import app.events.TaskResultHandler;
import app.events.UndoMenuTask;
import app.events.ViewAnimationTask;

import app.canvas.BitmapHolder;
import app.canvas.CanvasController;

import com.aw.mandalaapp.view.DrawingView;
import com.aw.mandalaapp.view.overlay.AboutDialog;
import com.aw.mandalaapp.view.overlay.ActionDialog;
import com.aw.mandalaapp.view.overlay.ProcessDialog;

import app.drawing.ItemConfig;
import config.ModeHolder;
import config.PaintMode;
import app.drawing.PrefsUtil;
import app.drawing.Stroke;
import app.drawing.VersionCheck;

import app.dialog.BackgroundOptionsDialog;
import app.dialog.BorderOptionsDialog;
import app.dialog.BrushOptionsDialog;
import app.dialog.ExportOptionsDialogFragment;
import app.dialog.ScratchColorsDialogFragment;

import app.drawable.BrushPreviewDrawable;
import app.drawable.ColorSwatchDrawable;

import app.util.BundleColors;
import app.util.DisplayUtils;

import listener.BlendListener;
import listener.DrawingCallback;
import listener.Listener;
import listener.TouchListener;
import listener.ViewListener;
import listener.ZoomListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.media.MediaItem;

import share.IntentClipUtil;
import util.Ordinals;

import app.export.CircleArtTask;
import app.export.SaveImageTask;
import app.export.SavePdfTask;
import app.export.ScratchPaperController;
import app.export.TaskChain;

import app.color.CanvasHelper;
import app.color.ColorPalette;
import app.color.FileHelper;
import app.color.ViewHelper;

/**
 * The activity is itself the listener for spinner selections, drawing-view events, canvas
 * callbacks, touches, zoom and dialog changes, so each interface method below is reached through
 * the registrations made in onCreate, onResume and showColorSettings.
 */
public class MainActivity extends AppCompatActivity implements
    AdapterView.OnItemSelectedListener,
    ViewListener,
    DrawingCallback,
    TouchListener,
    BlendListener,
    Listener,
    ZoomListener {

    /**
     * Assigned in bindDrawingView. resetDrawing and applyScratchMode rebind it first when it is
     * still null, because they can run before bindViews.
     */
    public DrawingView drawingView;
    /**
     * Static so that the static hideUndoItem can reach the inflated menu; it stays null until
     * onCreateOptionsMenu runs, and hideUndoItem checks for that.
     */
    public static Menu optionsMenu;

    /** Drawing configuration data singleton **/
    public static final ItemConfig itemConfig = ItemConfig.INSTANCE;
    /**
     * A process-wide singleton that holds the canvas layers and the dirty and invalid flags used
     * to request redraws; every instance of this activity shares it.
     */
    public static final CanvasController canvasController = CanvasController.INSTANCE;
    /**
     * One scratch controller for the process. onCreate moves it as an overlay onto the current
     * drawing view, onResume starts it and onPause stops its thread.
     */
    public static final ScratchPaperController scratchController = new ScratchPaperController();

    /**
     * Set just before the gallery is launched. onPause then releases the canvas layers, and the
     * next onResume clears the flag and reloads on a worker thread behind the process dialog.
     */
    public static boolean pendingLoad = false;

    /** Flag indicating user has pressed back-button once **/
    public boolean backPressedOnce = false;

    /** intent for the gallery activity **/
    public Intent galleryIntent;

    /**
     * Created once in onStart; results go to an ActivityResultHandler built with code 1.
     */
    public ActivityResultLauncher<Intent> galleryLauncher;

    /**
     * Updates the <code>DrawingView</code>'s bitmap based on the passed media item.
     *
     * @param nextItem media item to load
     * @param scratchPaperMode scratchPaperMode flag
     */
    public final void loadImage(final MediaItem nextItem, final boolean scratchPaperMode) {
        // A null bitmap ends the load with nothing changed, so the mode and canvas stay as they
        // were.
        Bitmap bitmap = FileHelper.loadItemBitmap(getBaseContext(), nextItem);
        if (bitmap == null) return;
        // The target side is the larger of the view's longer side and the canvas width, and the
        // screen's longer side is used only when both are zero. For example, a 1080x1920 view with
        // a canvas width of 0 gives size 1920.
        final Point screenSize = DisplayUtils.getDisplaySize(getBaseContext());
        final int screenDimension = Math.max(screenSize.x, screenSize.y);
        int viewSize = Math.max(drawingView.getWidth(), drawingView.getHeight());
        final int width = Math.max(viewSize, canvasController.getWidth());
        final int size = width >= 1 ? width : screenDimension;

        // A bitmap that is not already size x size is cropped to a square of that side. The
        // uncropped source is recycled straight away because only the cropped copy is kept.
        if (bitmap.getWidth() != size || bitmap.getHeight() != size) {
            final Bitmap source = bitmap;
            bitmap = CanvasHelper.cropToFill(source, size, size);
            source.recycle();
        }

        itemConfig.scratchMode = scratchPaperMode;
        // ModeHolder follows the new mode only while musicEnabled is set.
        if (itemConfig.musicEnabled) {
            ModeHolder.mode = itemConfig.scratchMode ? PaintMode.SCRATCH : PaintMode.PAINT;
        }
        // applyScratchMode resets the brush width, the colours and the scratch menu item before
        // the view is reset, so the loaded image starts with the defaults of its mode.
        applyScratchMode(scratchPaperMode);

        drawingView.reset();
        canvasController.dirty = true;
        drawingView.updateOffsets();

        // The bitmap reaches the canvas inside a new holder. editingImage records that a
        // paint-mode image is being edited rather than scratch paper.
        BitmapHolder holder = new BitmapHolder("temp holder", bitmap);
        canvasController.setBitmapHolder(holder);

        editingImage = !scratchPaperMode;
        canvasController.dirty = true;
    }

    /**
     * Convenience method used to pad a given int value by spaces.
     *
     * @param value the value to be padded
     *
     * @return String padded value
     */
    public static String padToThreeDigits(final int value) {
        // Pads on the left with spaces up to three characters: 7 becomes "  7" and 42 becomes "
        // 42". With four or more characters (1234 or -100), needed is negative, so the char array
        // constructor throws and the plain digits are returned.
        boolean failed = false;

        final String digits = "" + value;
        final int length = digits.length();
        final int needed = 3 - length;
        String result;
        try {
            // new char[needed] holds needed NUL characters, and each is replaced by a space;
            // needed 0 gives an empty prefix, so 123 comes back unchanged.
            result = new String(new char[needed]).replace("\0", " ") + digits;
        } catch (Exception e) {
            failed = true;
            result = "" + value;
        }
        if (failed) return "" + value;
        return result;
    }

    /**
     * Shows the multi-origin spinner instead of the facets label or the other way round.
     * Also executes redrawing the canvas.
     */
    public final void setMultiOriginVisible(boolean visible) {
        // nested is written and refreshed before any view changes, so the configuration matches
        // the request even on the hide path.
        ItemConfig config = itemConfig;
        config.nested = visible;
        config.refresh();

        int multiOriginSpinnerVisibility = View.GONE;
        int controllerVisibility;

        // A visible multi-origin shows the multi-origin spinner in place of the facets label.
        // Hiding it also drops the multi-origin point and the guide.
        if (visible) {
            controllerVisibility = View.GONE;
            multiOriginSpinnerVisibility = View.VISIBLE;
        }
        else {
            config.pivot = null;
            config.setPivot(null);
            config.nested = false;
            config.refresh();
            config.refresh();
            config.showGuide = false;
            controllerVisibility = View.VISIBLE;
        }

        // Clearing axesDrawn and setting dirty makes the next frame draw the axes and guide again
        // for the new origin state.
        drawingView.axesDrawn = false;
        canvasController.dirty = true;

        multiOriginSpinner.setVisibility(multiOriginSpinnerVisibility);
        facetsText.setVisibility(controllerVisibility);

        // The reset item exists only after the menu is inflated. When it does exist, it ends up
        // visible exactly when the multi-origin is.
        if (multiOriginResetItem != null) {
            if (multiOriginResetItem.isVisible() != visible) {
                multiOriginResetItem.setVisible(visible);
            }
        }
    }

    /**
     * The origin is back at the centre: the multi-origin is hidden, and so is the origin-reset
     * item, since there is nothing to reset.
     */
    @Override
    public void onCentered() {
        setMultiOriginVisible(false);
        if (originResetItem != null) {
            if (originResetItem.isVisible()) {
                originResetItem.setVisible(false);
            }
        }
    }

    /**
     * The origin has moved off centre: the multi-origin is hidden and the origin-reset item is
     * offered.
     */
    @Override
    public void onOriginMoved() {
        setMultiOriginVisible(false);
        if (originResetItem != null) {
            if (!originResetItem.isVisible()) {
                originResetItem.setVisible(true);
            }
        }
    }

    @Override
    public void onRefreshed() {
        // A refresh shows the multi-origin spinner and its reset item.
        setMultiOriginVisible(true);
    }

    /**
     * Convenience method used to reset the <code>DrawingView</code>
     */
    public final void resetDrawing() {
        // Can be called before views are bound, so the drawing view is looked up on demand.
        if (drawingView == null) {
            bindDrawingView();
        }
        final ItemConfig config = itemConfig;
        // needsRedraw true marks a fresh drawing. onTouchStart sets it false, and the scratch menu
        // action asks for confirmation only while it is false.
        config.needsRedraw = true;

        // undoItem is used without a null check, so this relies on the menu having been inflated.
        undoItem.setVisible(false);

        editingImage = false;
        drawingView.reset();
        setMultiOriginVisible(false);
        // Scratch mode needs new paper, generated by a background task, and this path leaves
        // actionBusy as it is. Paint mode drops the bitmap and clears actionBusy at once.
        if (config.scratchMode) {
            createScratchPaper();
        }
        else {
            canvasController.setBitmapHolder(null);
            drawingView.updateOffsets();
            actionBusy = false;
        }
    }
    /**
     * True while an image loaded through loadImage in paint mode is on the canvas; resetDrawing
     * and switchScratchMode clear it.
     */
    public boolean editingImage;

    /**
     * Starts a new drawing once the current one need not be kept. The new button shrinks and
     * comes back. In scratch mode the scratch colours are offered first, and onChange makes the new
     * drawing with the chosen ones.
     */
    public final void showColorSettings() {
        // reduce_size shrinks the new button now, and a ViewAnimationTask thread is started for
        // the same button.
        final View newButton = findViewById(R.id.btnNew);
        AnimatorSet animator = (AnimatorSet)
                AnimatorInflater.loadAnimator(getBaseContext(), R.animator.reduce_size);
        animator.setTarget(newButton);
        animator.start();
        new Thread(new ViewAnimationTask(this, newButton, 0)).start();
        // In scratch mode the reset waits for the colours dialog, and onChange calls resetDrawing
        // once the user confirms. The dialog receives a clone of the colours, so
        // CanvasHelper.colors changes only when onChange assigns the result.
        if (itemConfig.scratchMode) {
            ScratchColorsDialogFragment dialog = new ScratchColorsDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putIntArray("scratchColors", CanvasHelper.colors.clone());
            dialog.setArguments(bundle);
            // The contains check keeps the activity from being registered twice on the same
            // dialog.
            if (!dialog.listeners.contains(this)) {
                dialog.listeners.add(this);
            }
            dialog.show(getSupportFragmentManager(), "ScratchColorsOptionsDialog");
            return;
        }
        resetDrawing();
    }

    /**
     * The new button on a drawing that is already saved: no question is asked.
     */
    public final void confirmNewDrawing() {
        // Clears actionBusy first so the reset that follows is not blocked.
        actionBusy = false;
        showColorSettings();
    }

    @Override
    public void onZoom(final float scalePercent, final PointF anchor) {
        // A zoom keeps the reset button visible; onReset hides it and returns to scale 1 with the
        // default anchor.
        setZoom(scalePercent, true, anchor);
    }

    @Override
    public void onReset() {
        setZoom(1f, false, null);
        // The axes are redrawn at the new scale only when they are shown.
        if (itemConfig.showAxes) {
            drawingView.axesDrawn = false;
        }
    }

    @SuppressLint("SetTextI18n")
    public final void setZoom(final float scalePercent, final boolean visible,
                         final PointF anchor) {

        // The label is updated first. A null anchor means the drawing view's default offset is
        // used. The canvas is marked invalid only when the anchor differs by PointF.equals, so
        // repeated events at the same anchor do not force a rebuild.
        updateZoomLabel(scalePercent, visible);

        final PointF offset;
        if (anchor == null) offset = drawingView.getDefaultZoomOffsetForBitmapManager();
        else offset = anchor;

        PointF contentOffset = canvasController.anchor;
        if (contentOffset == null || !contentOffset.equals(offset)) {
            canvasController.anchor = offset;
            canvasController.invalid = true;
        }
    }

    /**
     * Set while a menu action runs; onOptionsItemSelected ignores every item while it is true.
     */
    public boolean actionBusy;

    /**
     * Static so that onConfigurationChanged compares against the last known orientation; onCreate
     * sets it again from the current configuration.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Back is consumed in priority order. A visible process dialog swallows it, the about and
     * action overlays close, and a stroke is undone while the canvas is not in its base state.
     * Only when none of these applies does the first press arm backPressedOnce and the second
     * leave the activity. Each consumed press and each menu action clears the flag, so the two
     * presses must come one after the other.
     */
    @Override
    public void onBackPressed() {
        if (processDialog.getVisibility() == View.VISIBLE) {
            backPressedOnce = false;
            return;
        }
        if (aboutDialog.getVisibility() == View.VISIBLE) {
            backPressedOnce = false;
            aboutDialog.setVisible(false);
            return;
        }
        if (actionDialog.getVisibility() == View.VISIBLE) {
            backPressedOnce = false;
            actionDialog.setVisibility(View.GONE);
            actionDialog.setAnimation(null);
            return;
        }
        if (!canvasController.isBaseState()) {
            backPressedOnce = false;
            undo();
            return;
        }
        if (!backPressedOnce) {
            backPressedOnce = true;
            return;
        }
        super.onBackPressed();
    }

    public final void tintMenuItem(final MenuItem menuItem, final int color) {
        // mutate gives the wrapped icon its own state, so tinting this item does not tint other
        // users of the same drawable.
        DrawableCompat.wrap(menuItem.getIcon()).mutate().setTint(color);
    }

    public final void updateUndoTitle(final int undoneCount, final int totalCount) {
        if (undoItem != null) {
            String caption = getResources().getString(R.string.action_undo);
            // Builds the caption followed by the two counts; for example, undoneCount 2 and
            // totalCount 5 add " (2/5)".
            String text = caption + " (" + undoneCount + "/" + totalCount + ")";
            undoItem.setTitle(text);
        }
    }

    public static void hideUndoItem() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_undo).setVisible(false);
        }
    }

    public final void updateAxesIcon(final boolean visible) {
        if (axesItem == null) {
            return;
        }
        // The icon and title name the action the item will perform: while the axes are visible,
        // the item offers to turn them off, and the other way round.
        int drawableRes = visible ? R.drawable.ic_action_axes_off : R.drawable.ic_action_axes_on;
        int labelRes = visible ? R.string.action_axes_off : R.string.action_axes_on;
        axesItem.setIcon(AppCompatResources.getDrawable(MainActivity.this, drawableRes));
        axesItem.setTitle(getResources().getString(labelRes));
    }

    public final void updateScratchItem(final boolean scratchMode) {
        if (scratchItem == null) {
            return;
        }
        // In scratch mode the item offers paint with a white tint; otherwise it offers scratch
        // with a black tint. A failure while loading or tinting leaves the previous icon in place.
        int drawableRes = scratchMode ? R.drawable.ic_action_brush : R.drawable.ic_action_scratch;
        final int labelRes = scratchMode ? R.string.action_paint : R.string.action_scratch;
        scratchItem.setTitle(getResources().getString(labelRes));
        int tintRes = scratchMode ? R.color.mainWhite : R.color.mainBlack;
        Context ctx = getBaseContext();
        try {
            Drawable icon = AppCompatResources.getDrawable(ctx, drawableRes);
            if (icon != null) {
                int color = ContextCompat.getColor(ctx, tintRes);
                DrawableCompat.wrap(icon).mutate().setTint(color);
                scratchItem.setIcon(icon);
            }
        } catch (Exception ignored) {
        }
    }

    public final void switchScratchMode(final boolean targetScratch) {
        // Unlike loadImage, the view is reset after the mode settings change. Switching to paint
        // drops any bitmap and clears actionBusy at once, while switching to scratch leaves that
        // to the paper task.
        applyScratchMode(targetScratch);
        drawingView.reset();
        if (itemConfig.musicEnabled) {
            ModeHolder.mode = targetScratch ? PaintMode.SCRATCH : PaintMode.PAINT;
        }
        editingImage = false;
        if (targetScratch) {
            createScratchPaper();
        }
        else {
            canvasController.setBitmapHolder(null);
            drawingView.updateOffsets();
            canvasController.dirty = true;
            actionBusy = false;
        }
    }

    public final void applyScratchMode(final boolean enabled) {
        if (drawingView == null) {
            bindDrawingView();
        }
        itemConfig.scratchMode = enabled;
        itemConfig.needsRedraw = true;
        hideUndoItem();
        updateScratchItem(enabled);
        // delta is the border-to-brush ratio and is kept across the switch. For example,
        // totalWidth 15 and width 10 give delta 0.5; turning scratch on sets width 5 and
        // totalWidth 5 + 0.5 * 5 = 7.5, and turning it off again gives 10 and 15.
        float totalSize = itemConfig.totalWidth;
        float brushSize = itemConfig.width;
        float delta = (totalSize - brushSize) / brushSize;
        itemConfig.width = enabled ? 5f : 10f;
        itemConfig.totalWidth = itemConfig.width + delta * itemConfig.width;
        // Scratch draws white on black with one colour and no outline. Paint resets only the brush
        // colour to black and keeps the other settings.
        if (enabled) {
            Log.d("BRUSH", "resetBrushAndBorderColorToDefault->isScratchMode");
            itemConfig.brushColors = new int[]{Color.WHITE};
            itemConfig.scratchBackgroundColor = Color.BLACK;
            itemConfig.colorful = false;
            itemConfig.outlined = false;
        }
        else {
            itemConfig.brushColors = new int[]{Color.BLACK};
        }
        // Controls are refreshed after width and colours change, and the border button and label
        // are hidden in scratch mode.
        updateControls();
        ViewHelper.setViewVisible(borderButton, !itemConfig.scratchMode);
        ViewHelper.setViewVisible(borderInfo, !itemConfig.scratchMode);
        setMultiOriginVisible(false);
    }

    public Toolbar toolbar;

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {}

    public Button zoomResetButton;
    public final void updateZoomLabel(final float scalePercent, final boolean visible) {
        ViewHelper.setViewVisible(zoomResetButton, visible);
        // btnResetZoom is a format string filled with scalePercent. Locale.ROOT keeps the number
        // format the same whatever the device locale is.
        final String text = String.format(Locale.ROOT,
                getString(R.string.btnResetZoom), scalePercent);
        zoomResetButton.setText(text);
    }

    public TextView facetsText;
    /**
     * Views missing from the current layout are skipped.
     */
    public static void setClickListenerIfPresent(final View view, final View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public final void setClickListenerById(final int id, final View.OnClickListener listener) {
        // A null listener is ignored, and any listener already set on the view is left in place.
        if (listener == null) return;
        setClickListenerIfPresent(findViewById(id), listener);
    }

    public final void bindDrawingView() {
        drawingView = findViewById(R.id.signature_canvas);
    }

    public Button galleryButton;

    public LinearLayout topControls;

    public LinearLayout bottomControls;

    /**
     * The animation thread started last; fadeControls interrupts it before starting another.
     */
    public Thread workerThread;

    public AboutDialog aboutDialog;
    public ActionDialog actionDialog;
    public ProcessDialog processDialog;

    /**
     * Convenience method used to control the views disappearing/appearing behavior
     *
     * @param fadeIn flag indicating whether to hide/show the views
     */
    public final void fadeControls(final boolean fadeIn) {
        // Runs on every touch start and end, and does nothing before the control bars are bound.
        if (topControls == null || bottomControls == null) return;

        // Fading out leaves the bars at a quarter opacity instead of hiding them.
        final float endAlpha = fadeIn ? 1f : .25f;

        /*
         * Cancels the current animations and fades to the new alpha
         */
        animateAlpha(topControls, endAlpha);
        animateAlpha(bottomControls, endAlpha);
        if (workerThread != null) {
            workerThread.interrupt();
        }
        // The button's old animation is cleared before a direction is chosen. Fading out shrinks
        // the button and hides it when the animator ends; fading in starts a new ViewAnimationTask
        // thread for it.
        final View newButton = findViewById(R.id.btnNew);
        newButton.setAnimation(null);
        if (!fadeIn) {
            AnimatorSet animator = (AnimatorSet)
                    AnimatorInflater.loadAnimator(getBaseContext(), R.animator.reduce_size);
            animator.setTarget(newButton);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    newButton.setVisibility(View.GONE);
                }

            });
            animator.start();
            return;
        }
        workerThread = new Thread(new ViewAnimationTask(this, newButton, 0));
        workerThread.start();
    }

    @Override
    public void undo() {
        // The process dialog is shown before the chain starts. Code 2 tells the handler this is
        // the undo result, as opposed to image save (0), PDF save (1), scratch paper (4) and PDF
        // share (5).
        processDialog.show();
        TaskChain chain = new TaskChain(itemConfig, canvasController);
        chain.addListener(new TaskResultHandler(MainActivity.this, 2));
        chain.start();
    }

    @Override
    public void onTouchEnd() {
        // The end of a touch brings the controls back to full opacity.
        fadeControls(true);
    }

    @Override
    public void onTouchStart() {
        // A new stroke empties the list of undone strokes and marks the drawing as having content.
        fadeControls(false);
        final ItemConfig config = itemConfig;
        config.undoneStrokes.clear();
        config.needsRedraw = false;
    }

    public final void saveImage() {
        BitmapHolder dataHolder;
        // The final holder, the image handed to the save task, is taken before the dialog shows;
        // the result comes back with code 0.
        dataHolder = canvasController.getFinalHolder();

        String textProgress = getResources().getString(R.string.txtSavingImageProgress);

        processDialog.setText(textProgress);
        processDialog.setDialogType(ProcessDialog.DialogType.Direct);
        processDialog.show();
        SaveImageTask task = new SaveImageTask(getBaseContext(), dataHolder);
        int taskCode = 0;
        TaskResultHandler handler = new TaskResultHandler(MainActivity.this, taskCode);
        task.addListener(handler);
        task.start();
    }

    /**
     * Saves the canvas as pdf document.
     */
    public final void savePdf() {
        // The PDF task receives the stroke list together with the canvas width, the holder, both
        // background colours and the mode flag.
        Stroke[] strokes = itemConfig.getStrokesArray();

        String text = getResources().getString(R.string.txtSavingPdfProgress);
        processDialog.setText(text);
        processDialog.setDialogType(ProcessDialog.DialogType.Direct);
        processDialog.show();
        int taskCode = 1;
        SavePdfTask task = new SavePdfTask(getBaseContext(),
                canvasController.getWidth(), canvasController.holder,
                itemConfig.backgroundColor, itemConfig.scratchBackgroundColor, itemConfig.scratchMode, strokes);
        TaskResultHandler handler = new TaskResultHandler(MainActivity.this, taskCode);
        task.addListener(handler);
        task.start();
    }

    // Layout
    public TextView brushInfo;
    public TextView borderInfo;

    public ImageView brushButton;
    public ImageView borderButton;
    public ImageView backgroundButton;

    public MenuItem axesItem;
    public MenuItem scratchItem;
    public MenuItem multiOriginResetItem;
    public MenuItem undoItem;
    public MenuItem originResetItem;
    public MenuItem savePdfItem;
    public MenuItem shareItem;
    public MenuItem sharePdfItem;
    public MenuItem saveItem;

    @Override
    public void onPause() {
        super.onPause();

        // Layers are released only while a gallery load is pending, since onResume then rebuilds
        // the canvas from the picked image; dirty makes the next draw repaint.
        if (pendingLoad) {
            CanvasController.activeLayer.release();
            CanvasController.contentLayer.release();
            CanvasController.finalLayer.release();
            CanvasController.tempLayer.release();
            canvasController.dirty = true;
        }

        ScratchPaperController controller = scratchController;
        // Clearing running asks the scratch thread to finish, and join waits for it. An interrupt
        // repeats the wait. A thread that was never started is null, so join throws
        // NullPointerException, which is logged and ends the loop.
        controller.running = false;
        boolean retry = true;
        while (retry) {
            try {
                controller.thread.join();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            retry = false;
        }
        controller.thread = null;

        CanvasController canvas = canvasController;
        // The activity leaves the canvas listeners while paused, and onResume adds it back. The
        // stored last-use time is compared with a one-day gap in onCreate.
        if (canvas.listeners.contains(MainActivity.this)) canvas.listeners.remove(MainActivity.this);
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        PrefsUtil.putLongPref(preferences, "PrefDateLastUsed", System.currentTimeMillis());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The gallery intent is rebuilt on every start, and the permission handler launches it.
        galleryIntent = new Intent(this, GalleryActivity.class);

        // Registered once per activity: a restart keeps the launcher and its observer.
        if (galleryLauncher == null) {
            ActivityResultHandler handler = new ActivityResultHandler(MainActivity.this, 1);
            galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), handler);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuBuilder's restricted setOptionalIconsVisible makes items in the overflow show their
        // icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);

        // The menu and its items are kept so later code can change their visibility, titles and
        // icons.
        optionsMenu = menu;

        undoItem = menu.findItem(R.id.action_undo);
        multiOriginResetItem = menu.findItem(R.id.action_multi_origin_reset);
        scratchItem = menu.findItem(R.id.action_scratch);
        saveItem = menu.findItem(R.id.action_save);
        originResetItem = menu.findItem(R.id.action_origin_reset);
        savePdfItem = menu.findItem(R.id.action_save_pdf);
        axesItem = menu.findItem(R.id.action_axes);
        shareItem = menu.findItem(R.id.action_share);
        sharePdfItem = menu.findItem(R.id.action_share_pdf);

        final ItemConfig config = itemConfig;

        // Axes and scratch items match the current configuration before the menu first shows.
        updateAxesIcon(config.showAxes);
        updateScratchItem(config.scratchMode);

        int tintedColor = ContextCompat.getColor(getBaseContext(), R.color.mainWhite);

        tintMenuItem(undoItem, tintedColor);
        tintMenuItem(saveItem, tintedColor);
        tintMenuItem(axesItem, tintedColor);
        tintMenuItem(shareItem, tintedColor);

        // Undo is offered only while there is something to undo.
        if (canvasController.isBaseState()) {
            hideUndoItem();
        }

        savePdfItem.setVisible(true);
        sharePdfItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Ignores any item while another action is running. Branches that finish at once clear
        // actionBusy themselves; branches that start a task or wait for permission leave it set.
        if (actionBusy) return true;
        backPressedOnce = false;
        actionBusy = true;
        final int id = item.getItemId();
        if (id == R.id.action_save) {
            // The save runs at once only when requestStoragePermission returns true.
            if (StoragePermissions.requestStoragePermission(this, 2)) {
                saveImage();
            }
        }
        else if (id == R.id.action_scratch) {
            // The target mode is the opposite of the current mode.
            boolean switchToScratch = !itemConfig.scratchMode;

            // needsRedraw false means strokes exist, so a continue dialog asks first and
            // DialogOkListener carries the target mode. actionBusy is cleared so the dialog's
            // follow-up action is not blocked.
            if (!itemConfig.needsRedraw) {
                actionBusy = false;
                ViewHelper.showContinueDialog(MainActivity.this,
                        new DialogOkListener(MainActivity.this, switchToScratch));
            } else {
                switchScratchMode(switchToScratch);
            }
        }
        else if (id == R.id.action_undo) {
            undo();
        }
        else if (id == R.id.action_axes) {
            // setAxesVisible also stores the choice in preferences and swaps the item's icon.
            setAxesVisible(!itemConfig.showAxes);
            actionBusy = false;
        }
        else if (id == R.id.action_origin) {
            setMultiOriginVisible(false);
            // Hides the multi-origin before entering origin-moving mode.
            itemConfig.movingOrigin = true;
            actionBusy = false;
        }
        else if (id == R.id.action_origin_reset) {
            setMultiOriginVisible(false);
            itemConfig.movingOrigin = false;

            // Puts the origin back at the centre of a canvas of the current width.
            drawingView.centerOrigin(canvasController.getWidth());
            actionBusy = false;
        }
        else if (id == R.id.action_multi_origin) {
            itemConfig.movingOrigin = false;
            // Turns on the guide and forces axes and canvas to redraw so it appears.
            itemConfig.showGuide = true;
            drawingView.axesDrawn = false;
            canvasController.dirty = true;
            actionBusy = false;
        }
        else if (id == R.id.action_multi_origin_reset) {
            setMultiOriginVisible(false);
            actionBusy = false;
        }
        else if (id == R.id.action_save_pdf) {
            if (StoragePermissions.requestStoragePermission(this, 3)) {
                savePdf();
            }
        }
        else if (id == R.id.action_share) {
            final BitmapHolder dataHolder = canvasController.getFinalHolder();
            // The final image is written as a PNG at quality 90 into a unique file in the cache
            // directory. A failed write returns without starting any share.
            Bitmap bitmap = dataHolder.getBitmap();
            final String title = getResources().getString(R.string.txtShareImageDialogTitle);
            String text = getResources().getString(R.string.txtShareImageDialogText);

            String extension = "png";
            File toFile = FileHelper.createUniqueFile(extension, getCacheDir());
            int quality = 90;
            File result = FileHelper.saveBitmap(getBaseContext(), bitmap, toFile, quality);

            if (result == null) {
                actionBusy = false;
                return super.onOptionsItemSelected(item);
            }

            try {
                // FileProvider turns the cache file into a content URI under the app's provider
                // authority, so the receiving app reads it through a URI grant rather than a file
                // path.
                Uri uri = FileProvider.getUriForFile(this, "com.aw.mandalaapp.provider", toFile);

                Intent intent = new Intent().setAction(Intent.ACTION_SEND);
                // Calling-package and calling-activity extras are put under both the androidx and
                // the support keys, so receivers that read either key can see the caller.
                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", getPackageName());
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                Context context = this;
                Activity activity = null;
                // Unwraps context wrappers until an Activity is found; its component name becomes
                // the calling-activity extra.
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity = (Activity)context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // if we cannot find an activity for this context, we can't add the callingActivity as
                // ComponentName to the intent
                if (activity != null) {
                    ComponentName componentName = activity.getComponentName();
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                }

                intent.setType("image/png");

                // SHARE MESSAGE
                intent.putExtra(Intent.EXTRA_SUBJECT, text);
                // With a URI, the intent uses ACTION_SEND with EXTRA_STREAM and clip data built
                // from the list. Without one, the stream, the clip data and the read-grant flag
                // are removed, so only the subject text is sent.
                ArrayList<Uri> list = null;
                if (uri != null) {
                    list = new ArrayList<Uri>();
                    list.add(uri);
                }
                boolean hasMultipleUris = false;
                if (list != null && list.size() > 1) {
                    hasMultipleUris = true;
                }
                if (!hasMultipleUris) {
                    intent.setAction(Intent.ACTION_SEND);
                    if (list == null || list.isEmpty()) {
                        intent.removeExtra(Intent.EXTRA_STREAM);
                        intent.setClipData(null);
                        intent.setFlags(intent.getFlags() & (~Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    }
                    else {
                        intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
                        IntentClipUtil.setClipDataFromStreams(intent, list);
                    }
                }
                else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                    IntentClipUtil.setClipDataFromStreams(intent, list);
                }
                // The chooser carries the read grant so whichever app is picked can open the URI.
                // Any failure is logged, and the action still ends with actionBusy cleared.
                Intent chooserIntent = Intent.createChooser(intent, title);
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(chooserIntent);
            } catch (Exception e) {
                Log.e("FileHelper", "couldn't start activity by activity to share image " + toFile, e);
            }

            actionBusy = false;
        }
        else if (id == R.id.action_share_pdf) {
            final ItemConfig config = itemConfig;
            final Stroke[] strokes = config.getStrokesArray();
            // The PDF is shared only when strokes exist. This SavePdfTask constructor takes the
            // cache directory, and its result comes back with code 5; with no strokes, the action
            // just clears actionBusy.
            if (strokes.length > 0) {
                processDialog.setDialogType(ProcessDialog.DialogType.Direct);
                processDialog.show();

                TaskResultHandler handler =
                        new TaskResultHandler(MainActivity.this, 5);

                int backgroundColor = config.backgroundColor;
                int scratchBackgroundColor = config.scratchBackgroundColor;
                int width = canvasController.getWidth();
                BitmapHolder finalHolder = canvasController.holder;
                File cacheDir = getCacheDir();
                boolean scratchMode = config.scratchMode;
                SavePdfTask task = new SavePdfTask(width, finalHolder,
                        backgroundColor, scratchBackgroundColor, cacheDir, scratchMode, strokes);
                task.addListener(handler);
                task.start();
            }
            else {
                actionBusy = false;
            }
        }
        else if (id == R.id.action_about) {
            // The about overlay fades in over 250 ms with an accelerating alpha.
            AboutDialog dialog = aboutDialog;
            dialog.setVisible(true);
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setInterpolator(new AccelerateInterpolator());
            final long duration = 250L;
            animation.setDuration(duration);
            dialog.setAnimation(animation);
            actionBusy = false;
        }

        // Each branch falls through to super, so the framework's default handling also runs.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets onCreate and onResume call bindViews only once per instance.
     */
    public boolean viewsBound = false;

    @Override
    public void onResume() {
        super.onResume();

        ItemConfig config = itemConfig;
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // These flags default to true when never stored; setAxesVisible writes PrefFlagAxes back.
        config.showAxes = preferences.getBoolean("PrefFlagAxes", true);
        config.musicEnabled = preferences.getBoolean("PrefFlagMusic", true);
        config.soundEnabled = preferences.getBoolean("PrefFlagSound", true);
        if (!viewsBound) {
            bindViews();
            viewsBound = true;
        }
        CanvasController canvas = canvasController;
        // Registration is undone in onPause.
        if (!canvas.listeners.contains(this)) {
            canvas.listeners.add(this);
        }
        setAxesVisible(config.showAxes);
        ViewHelper.setViewVisible(borderButton, !config.scratchMode);
        ViewHelper.setViewVisible(borderInfo, !config.scratchMode);
        updateControls();
        ((SwitchCompat) findViewById(R.id.swEdged)).setChecked(config.constrained);
        ((SwitchCompat) findViewById(R.id.swMirror)).setChecked(config.mirrored);
        float scale = config.scale;
        // The zoom reset button is shown only when the scale is not exactly 1.
        updateZoomLabel(scale, scale != 1f);
        // After a gallery pick, the reload runs on a worker thread behind the process dialog.
        // Otherwise the canvas is marked dirty and the scratch controller is started.
        if (MainActivity.pendingLoad) {
            MainActivity.pendingLoad = false;
            processDialog.show();
            new Thread(new MainActivityTask(MainActivity.this, 0)).start();
        }
        else {
            canvas.dirty = true;
            scratchController.start();
        }
        PrefsUtil.putLongPref(getPreferences(MODE_PRIVATE),
                "PrefDateLastUsed", System.currentTimeMillis());
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int newOrientation = configuration.orientation;
        // Only a real orientation change resets the zoom; a configuration change with the same
        // orientation leaves it alone.
        if (newOrientation == orientation) return;
        resetZoom();
        orientation = newOrientation;
    }

    public final void resetZoom() {
        // The configuration's scale and last point are cleared as well as the label and anchor, so
        // the drawing and the button agree on scale 1.
        itemConfig.lastPoint = null;
        itemConfig.scale = 1f;
        setZoom(1f, false, null);
        if (itemConfig.showAxes) {
            drawingView.axesDrawn = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 2 is the read path. The gallery opens when read access is granted or not
            // required on this platform version, and pendingLoad is set before the launch so
            // onPause releases the layers.
            case 2 :
                if (StoragePermissions.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || VersionCheck.isPermissionNotRequired()) {
                    pendingLoad = true;
                    galleryLauncher.launch(galleryIntent, null);
                }
                return;
            case 1 : {
                // Code 1 is the write path. When granted, it resumes the action chosen by
                // storageRequestCode; ordinal 0 just clears actionBusy.
                if (StoragePermissions.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    switch (Ordinals.ordinal(StoragePermissions.storageRequestCode)) {
                        case 1 : saveImage(); break;
                        case 2 : savePdf(); break;
                        case 0 : actionBusy = false; break;
                    }
                    return;
                }
                else {
                    // A refusal clears actionBusy and shows an alert explaining that the file
                    // could not be saved without storage access.
                    actionBusy = false;
                    String messageTitle = getResources().getString(R.string.errorFileSaveFailed);
                    String messageBody = getResources().getString(R.string.txtExternalStoragePermission);
                    new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(messageTitle)
                            .setMessage(messageBody)
                            .setPositiveButton(android.R.string.yes, DialogOptionListener.optionZero)
                            .setNegativeButton(android.R.string.no, DialogOptionListener.optionOne)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
    }

    @Override
    public void clear(final int totalCount) {
        // Both callbacks post runnables to the drawing view, so the updates run on the main thread
        // whichever thread reports.
        drawingView.post(new ColorUpdateTask(MainActivity.this, totalCount, 0));
    }

    @Override
    public void showDepth(final int undoneCount, final int totalCount) {
        drawingView.post(new UndoMenuTask(MainActivity.this, undoneCount, totalCount));
    }

    public Spinner facetsSpinner;
    public Spinner multiOriginSpinner;

    public final void bindSpinners() {
        facetsSpinner = findViewById(R.id.spinnerFacets);
        multiOriginSpinner = findViewById(R.id.spinnerFacetsMultiOrigin);
    }

    /**
     * Updates the controls bar text & drawables with current configuration data.
     */
    public final void updateControls() {
        // The background button shows the background of the current mode.
        backgroundButton.setBackgroundColor(itemConfig.scratchMode ?
                itemConfig.scratchBackgroundColor : itemConfig.backgroundColor);

        ColorSwatchDrawable picture = new ColorSwatchDrawable();
        picture.setBounds(backgroundButton.getLeft(), backgroundButton.getTop(), backgroundButton.getRight(), backgroundButton.getBottom());
        int color = itemConfig.scratchMode ? itemConfig.scratchBackgroundColor : itemConfig.backgroundColor;
        // The swatch's alpha grows with brightness: (brightness - 100) / 230 clamped to 0..1,
        // times 255. Brightness 215 gives 115 / 230 = 0.5 and alpha 127; 100 or less gives 0, so
        // the swatch vanishes on dark colours.
        int brightness = ColorPalette.brightness(color);
        int alpha = (int) (255 * Math.min(1f, Math.max(0f, ((brightness - 100)/230f))));
        picture.paint.setAlpha(alpha);
        backgroundButton.setImageDrawable(picture);
        // The border label shows totalWidth minus width truncated to an int; totalWidth 15 and
        // width 10 show 5.
        borderInfo.setText(getString(R.string.txtInteger, (int)(itemConfig.totalWidth - itemConfig.width)));
        // With outlines off, the border preview uses the deactivated colour. It is drawn as two
        // circles of 20 dp and 13 dp, the inner one white.
        int borderColor = itemConfig.outlined ? itemConfig.borderColor : getResources().getColor(R.color.colorDeactivated);
        float outerRadius = DisplayUtils.dpToPx(20f, getBaseContext());
        float innerRadius = DisplayUtils.dpToPx(13f, getBaseContext());
        BrushPreviewDrawable outlinePicture = new BrushPreviewDrawable();
        outlinePicture.colors = new int[]{borderColor, Color.WHITE};
        outlinePicture.radii = new float[]{outerRadius, innerRadius};
        borderButton.setImageDrawable(outlinePicture);

        brushInfo.setText(getString(R.string.txtInteger, (int)(itemConfig.width)));
        updateBrushPreview(brushButton);
    }

    public final void updateBrushPreview(final ImageView view) {
        // A colourful preview shows every brush colour and a plain one only the first, so
        // brushColors must hold at least one colour.
        BrushPreviewDrawable preview = new BrushPreviewDrawable();
        preview.radii = new float[]{DisplayUtils.dpToPx(20f, getBaseContext())};
        preview.colorful = itemConfig.colorful;
        if (preview.colorful) {
            preview.colors = itemConfig.brushColors;
        }
        else {
            preview.colors = new int[]{itemConfig.brushColors[0]};
        }
        view.setImageDrawable(preview);
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The label is decoded as an integer: "8" gives 8 segments and an angleStep of 45 degrees.
        // An unparsable label falls back to 1 segment, an angleStep of 360.
        final String label = (String) adapterView.getItemAtPosition(position);
        int facets = 1;
        try {
            facets = Integer.decode(label);
        } catch (Exception ignored) {}
        if (adapterView == this.facetsSpinner) {
            itemConfig.segments = facets;
            itemConfig.angleStep = 360.0 / facets;
        }
        else {
            itemConfig.innerSegments = facets;
        }
        // Colourful mode refreshes the palette for the new count and redraws the brush preview.
        if (itemConfig.colorful) {
            itemConfig.updatePaletteColors();
            updateBrushPreview(brushButton);
        }
        // An immediate redraw happens only when axes or the guide are on screen.
        if (itemConfig.showAxes || itemConfig.showGuide) {
            drawingView.axesDrawn = false;
            canvasController.dirty = true;
        }
    }

    public final void setAxesVisible(final boolean visible) {
        // The choice is stored under PrefFlagAxes, which onResume reads back. A failure to store
        // it is ignored, and the flag still changes for this session.
        itemConfig.showAxes = visible;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("PrefFlagAxes", visible);
            editor.apply();
        } catch (Exception ignored) {
        }
        updateAxesIcon(visible);
        // Only showing the axes forces them to be drawn again, but dirty is set either way so
        // hiding also repaints.
        if (visible) {
            drawingView.axesDrawn = false;
        }
        canvasController.dirty = true;
    }

    public final void createScratchPaper() {
        String messageText = getResources().getString(R.string.txtCreatingScratchPaperProgress);
        processDialog.setText(messageText);
        processDialog.setDialogType(ProcessDialog.DialogType.Direct);
        processDialog.show();
        // Scratch paper is generated at the canvas width by a CircleArtTask whose result comes
        // back with code 4.
        int width = canvasController.getWidth();
        CircleArtTask task = new CircleArtTask(width);
        task.addListener(new TaskResultHandler(MainActivity.this, 4));
        task.start();
    }

    public final void handleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        // The intent must carry a media item and a mode extra: 3 loads the item as scratch paper,
        // 2 loads it in paint mode, and any other value is ignored.
        MediaItem item = BundleColors.getItem(intent);
        int mode = intent.getIntExtra("mode", -1);
        if (item == null) {
            return;
        }
        boolean scratchMode;
        if (mode == 3) {
            scratchMode = true;
        }
        else if (mode == 2) {
            scratchMode = false;
        }
        else {
            return;
        }
        loadImage(item, scratchMode);
    }

    @Override
    public void onChange(final Object sender, final int resultCode) {
        // Only dialog fragments with both a tag and arguments are handled; the tag picks which
        // results are read from the arguments bundle.
        if (!(sender instanceof DialogFragment)) {
            return;
        }
        final Fragment frag = (Fragment) sender;
        String tag = frag.getTag();
        if (tag == null) return;
        Bundle result = frag.getArguments();
        if (result == null) return;
        switch (tag) {
            case "BackgroundOptionsDialog":
                final int color = result.getInt("backgroundColor");
                // In scratch mode the background choice sets the scratch background.
                if (itemConfig.scratchMode) {
                    itemConfig.scratchBackgroundColor = color;
                }
                else {
                    itemConfig.backgroundColor = color;
                }
                canvasController.dirty = true;
                break;
            case "BorderOptionsDialog":
                // The border dialog sets totalWidth directly, so its size is the full width
                // including the brush.
                itemConfig.borderColor = result.getInt("borderColor");
                itemConfig.totalWidth = result.getFloat("borderSize");
                itemConfig.outlined = result.getBoolean("borderMode");
                break;
            case "BrushOptionsDialog":
                itemConfig.brushColors = result.getIntArray("brushColors");
                itemConfig.width = result.getFloat("brushSize");
                float brushSizeBorderFactor = result.getFloat("brushBorderFraction");
                float size = itemConfig.width;
                // The border is a fraction of the brush but at least 1: size 10 with fraction 0.05
                // gives max(0.5, 1) = 1 and a totalWidth of 11; fraction 0.5 gives 15.
                itemConfig.totalWidth = size + Math.max(brushSizeBorderFactor * size, 1f);
                itemConfig.colorful = result.getBoolean("colorfulMode");
                if (itemConfig.colorful) {
                    int[] colors = itemConfig.brushColors;
                    // The palette is filled by cycling through the chosen colours: with three
                    // colours, slots 0, 1, 2, 3 take colours 0, 1, 2, 0.
                    for (int i = 0; i < ColorPalette.PALETTE.length; i++) {
                        ColorPalette.PALETTE[i] = colors[i % colors.length];
                    }
                }
                break;
            case "ScratchColorsOptionsDialog":
                // New scratch paper is made with the chosen colours.
                CanvasHelper.colors = result.getIntArray("scratchColors");
                resetDrawing();
                break;
        }
        // Controls are refreshed after any handled dialog.
        updateControls();
    }

    public final void bindViews() {

        // Finds every widget the other methods use; viewsBound keeps this from running more than
        // once per instance.
        toolbar = findViewById(R.id.toolbar);
        bindDrawingView();
        galleryButton = findViewById(R.id.btnGallery);
        zoomResetButton = findViewById(R.id.btnZoomReset);
        topControls = findViewById(R.id.topControls);
        bottomControls = findViewById(R.id.bottomControls);
        aboutDialog = findViewById(R.id.ovlAbout);
        actionDialog = findViewById(R.id.ovlAction);
        processDialog = findViewById(R.id.ovlProcess);
        bindSpinners();
        facetsText = findViewById(R.id.txtFacets);
        backgroundButton = findViewById(R.id.btnBackgroundOptions);
        borderInfo = findViewById(R.id.txtBorderInfo);
        borderButton = findViewById(R.id.btnBorderOptions);
        brushInfo = findViewById(R.id.txtBrushInfo);
        brushButton = findViewById(R.id.btnBrushOptions);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed and the status bar hidden: through the insets controller on API 30
        // and later, and with the fullscreen window flag before that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        orientation = getResources().getConfiguration().orientation;
        Window window = getWindow();
        if (window != null) {
            if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                try {
                    WindowInsetsController windowInsetsController = window.getInsetsController();
                    if (null != windowInsetsController) {
                        windowInsetsController.hide(WindowInsets.Type.statusBars());
                    }
                } catch (NullPointerException ignored) {}
            }
            else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        setContentView(R.layout.activity_main);
        if (!viewsBound) {
            bindViews();
            viewsBound = true;
        }

        setSupportActionBar(toolbar);
        // After recreation the fragment manager restores open dialogs, but not their listener
        // lists, so the activity registers again with each one found by tag.
        if (savedInstanceState != null) {
            BackgroundOptionsDialog background = (BackgroundOptionsDialog)
                    getSupportFragmentManager().findFragmentByTag("BackgroundOptionsDialog");
            if (background != null) {
                if (!background.listeners.contains(this)) {
                    background.listeners.add(this);
                }
            }
            BorderOptionsDialog border = (BorderOptionsDialog)
                    getSupportFragmentManager().findFragmentByTag("BorderOptionsDialog");
            if (border != null) {
                if (!border.listeners.contains(this)) {
                    border.listeners.add(this);
                }
            }
            BrushOptionsDialog brush = (BrushOptionsDialog)
                    getSupportFragmentManager().findFragmentByTag("BrushOptionsDialog");
            if (brush != null) {
                if (!brush.listeners.contains(this)) {
                    brush.listeners.add(this);
                }
            }
            ExportOptionsDialogFragment export = (ExportOptionsDialogFragment)
                    getSupportFragmentManager().findFragmentByTag("ExportOptionsDialog");
            if (export != null) {
                if (!export.listeners.contains(this)) {
                    export.listeners.add(this);
                }
            }
            ScratchColorsDialogFragment scratchColors = (ScratchColorsDialogFragment)
                    getSupportFragmentManager().findFragmentByTag("ScratchColorsOptionsDialog");
            if (scratchColors != null) {
                if (!scratchColors.listeners.contains(this)) {
                    scratchColors.listeners.add(this);
                }
            }
        }

        // The static colour table is parsed only once per process. colorsLoaded is set only after
        // every slot is filled.
        if (CanvasHelper.colors == null) {
            // Each entry is parsed as a colour string. An entry that fails to parse takes a random
            // palette colour; nextInt(length - 1) never picks the last slot.
            String[] hexColors = getResources().getStringArray(R.array.scratch_mode_colors);
            CanvasHelper.colors = new int[hexColors.length];
            for (int i = 0; i < hexColors.length; i++) {
                try {
                    CanvasHelper.colors[i] = Color.parseColor(hexColors[i]);
                } catch (Exception e) {
                    CanvasHelper.colors[i] = ColorPalette.PALETTE[ColorPalette.random.nextInt(
                            ColorPalette.PALETTE.length - 1)];
                }
            }

            CanvasHelper.colorsLoaded = true;
        }

        DrawingView drawing = drawingView;
        if (drawing != null) {
            // The view gets the canvas controller and this activity in each of its four listener
            // lists, added once each.
            drawing.setBitmapManager(canvasController);
            if (!drawing.viewListeners.contains(MainActivity.this)) {
                drawing.viewListeners.add(MainActivity.this);
            }
            if (!drawing.touchListeners.contains(MainActivity.this)) {
                drawing.touchListeners.add(MainActivity.this);
            }
            if (!drawing.callbacks.contains(MainActivity.this)) {
                drawing.callbacks.add(MainActivity.this);
            }
            if (!drawing.zoomListeners.contains(MainActivity.this)) {
                drawing.zoomListeners.add(MainActivity.this);
            }
        }
        ScratchPaperController controller = scratchController;
        DrawingView targetDrawingView = drawingView;

        // The overlay is moved from any previous drawing view to this one, so an old view no
        // longer draws it and the new view holds it only once.
        DrawingView previousDrawingView = controller.drawingView;
        if (previousDrawingView != null) {
            if (previousDrawingView.overlays.contains(controller)) {
                previousDrawingView.overlays.remove(controller);
            }
        }
        controller.drawingView = targetDrawingView;
        if (targetDrawingView != null) {
            if (!targetDrawingView.overlays.contains(controller)) {
                targetDrawingView.overlays.add(controller);
            }
        }
        controller.canvasController = canvasController;
        String preselection = getResources().getString(R.string.lblFacetsPreselection);
        // Create an ArrayAdapter using the string array and a default spinner layout
        Spinner spinner = facetsSpinner;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.facets_array, R.layout.spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // Both spinners use the same facets array and start at the preselection label; setting a
        // selection later makes onItemSelected apply it to the configuration.
        spinner.setSelection(adapter.getPosition(preselection));

        Spinner multiSpinner = multiOriginSpinner;
        adapter = ArrayAdapter.createFromResource(this, R.array.facets_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        multiSpinner.setAdapter(adapter);
        multiSpinner.setOnItemSelectedListener(this);
        multiSpinner.setSelection(adapter.getPosition(preselection));

        View newButton = findViewById(R.id.btnNew);
        setClickListenerIfPresent(newButton,
                new ItemClickListener(MainActivity.this, newButton, 0));
        // Each MainActionListener carries a code that picks its action; each row and its switch
        // share one listener, so both react the same way.
        MainActionListener listener = new MainActionListener(this, 3);
        setClickListenerById(R.id.llEdge, listener);
        setClickListenerById(R.id.swEdged, listener);
        listener = new MainActionListener(this, 4);
        setClickListenerById(R.id.llMirror, listener);
        setClickListenerById(R.id.swMirror, listener);
        listener = new MainActionListener(this, 5);
        setClickListenerIfPresent(aboutDialog, listener);
        listener = new MainActionListener(this, 6);
        setClickListenerIfPresent(actionDialog, listener);
        listener = new MainActionListener(this, 7);
        setClickListenerById(R.id.llFacets, listener);
        listener = new MainActionListener(this, 8);
        setClickListenerIfPresent(actionDialog.getButtonOk(), listener);
        listener = new MainActionListener(this, 9);
        setClickListenerIfPresent(actionDialog.getButtonOpen(), listener);
        listener = new MainActionListener(this, 10);
        setClickListenerIfPresent(zoomResetButton, listener);
        listener = new MainActionListener(this, 11);
        setClickListenerIfPresent(galleryButton, listener);

        listener = new MainActionListener(this, 0);
        setClickListenerById(R.id.btnBrushOptions, listener);
        listener = new MainActionListener(this, 1);
        setClickListenerById(R.id.btnBorderOptions, listener);
        listener = new MainActionListener(this, 2);
        setClickListenerById(R.id.btnBackgroundOptions, listener);

        // store first used timestamp
        if (!VersionCheck.checked) {
            // First use is stored once. A last use older than 86400000 ms, one day, also restarts
            // PrefDateStart.
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings.getLong("PrefDateFirstUsed", -1L) == -1L) {
                PrefsUtil.putLongPref(settings, "PrefDateFirstUsed", currentTimeMillis);
            }
            VersionCheck.checked = true;
            if (settings.getLong("PrefDateLastUsed", -1L) + 86400000L < currentTimeMillis) {
                PrefsUtil.putLongPref(settings, "PrefDateStart", currentTimeMillis);
                PrefsUtil.putLongPref(settings, "PrefDateLastUsed", currentTimeMillis);
            }
            // at most one announcement per day
            if (currentTimeMillis >= settings.getLong("PrefDateLastNotified", -1L) + 86400000L) {
                Object[] announcements = VersionCheck.pendingAnnouncements(settings);
                if (announcements.length >= 1) {
                    Object announcement = announcements[0];
                    try {
                        actionDialog.setMode(ActionDialog.Mode.FeatureAnnouncement);
                        getResources();
                        throw null;
                    } catch (Exception e) {
                        actionDialog.reset();
                    }
                }
            }
        }

        // The launch intent is handled first and then consumed, so it does not load the item a
        // second time.
        handleIntent(getIntent());
        BundleColors.consumeIntent(getIntent(), null);
    }

    public final void animateAlpha(final View view, final float alpha) {
        // Fading in takes 250 ms and fading out 50 ms; a running view Animation is cancelled
        // before the property animation starts.
        final int duration = view.getAlpha() < alpha ? 250 : 50;
        final Animation animation = view.getAnimation();
        if (animation != null) animation.cancel();
        view.animate().alpha(alpha).setDuration(duration);
    }

    public final void showSaveResult(final MediaItem mediaItem) {
        // The saved item is read back, and whether that works decides the message shown. The open
        // button needs both success and API 24 or later, and the extra error text is empty on
        // success.
        final Bitmap bitmap = FileHelper.loadItemBitmap(getBaseContext(), mediaItem);
        boolean success = bitmap != null;
        actionDialog.setMode(ActionDialog.Mode.FileSaved);
        int title = success ?
                R.string.txtFileSavedSuccessfully :
                R.string.errorFileSaveFailed;
        actionDialog.setStatus(getResources().getString(title));
        if (bitmap != null)
            actionDialog.setContent(bitmap);
        boolean visibility = success && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        actionDialog.setOpenButtonVisibility(visibility);
        String error = success ? "" :
                getResources().getString(R.string.errorFileSaveFailedAdditionalInfo);
        actionDialog.setError(error);
        actionDialog.fadeIn();
    }

    public final void dismissActionDialog() {
        // Hides the overlay, clears its animation and content, and marks the canvas dirty so the
        // drawing is repainted.
        actionDialog.setVisibility(View.GONE);
        actionDialog.setAnimation(null);
        actionDialog.reset();
        canvasController.dirty = true;
    }

}
