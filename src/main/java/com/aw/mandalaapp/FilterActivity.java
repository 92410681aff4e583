/*
 * Shows one image in a LayeredImageView and routes the actions of four panels (general actions,
 * image filters, crop, effect) through onChange. Effect previews are drawn on the top layer over
 * the untouched bottom bitmap and are merged only on commit, while crops replace the bottom bitmap
 * directly. The static currentImage and isSharedIntent are set in onCreate and read by most
 * actions, and bitmap loading and filtering run on background threads through tasks that receive
 * this activity. Back handling closes the innermost open panel state one step at a time, and only
 * then leaves through BundleColors.processImage.
 */
package com.aw.mandalaapp;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aw.mandalaapp.view.LayeredImageView;
import com.aw.mandalaapp.view.filter.CropFilterView;
import com.aw.mandalaapp.view.filter.EffectFilterView;
import com.aw.mandalaapp.view.filter.GeneralActionView;
import com.aw.mandalaapp.view.filter.ImageFilterView;
import com.aw.mandalaapp.view.overlay.DeleteOverlay;
import com.aw.mandalaapp.view.overlay.ProcessDialog;

import app.filter.EffectFilter;
import app.events.ActivityRunnable;
import app.events.CropTouchHandler;
import app.events.DialogClickHandler;
import app.events.FilterAnimationListener;
import app.events.FilterApplyTask;
import app.events.LayoutListener;
import app.events.StoragePermissions;
import app.events.TaskResultHandler;
import app.events.UiTask;
import app.events.ViewTask;
import app.export.SaveImageTask;
import listener.BlendListener;
import filter.FilterChangeListener;
import filter.FilterView;
import helper.BitmapHelper;
import app.color.FileHelper;
import app.color.ViewHelper;
import app.drawing.ConvolutionFilter;
import app.media.MediaItem;
import app.canvas.BitmapHolder;
import app.util.BundleColors;
import app.util.DisplayUtils;

import java.io.File;
import java.util.Collection;

public class FilterActivity extends AppCompatActivity
		implements FilterChangeListener, BlendListener {

	/**
	 * Static, so it outlives this instance; onCreate sets it for an ACTION_SEND image and
	 * clearShareFlag resets it, and while it is true onResume hides the delete and share buttons.
	 */
	public static boolean isSharedIntent;
	/**
	 * Static image being shown; onCreate finishes the activity when no item can be resolved for
	 * it.
	 */
	public static MediaItem currentImage;

	public Toolbar toolbar;
	public LayeredImageView layeredImage;
	public ProcessDialog processDialog;
	public MenuItem saveMenuItem;
	/**
	 * Panel restored by clearSelection after a tap has hidden every panel; starts as
	 * generalActionView and is updated by SingleTapListener to whichever panel was visible.
	 */
	public FilterView activeFilterView = null;
	public EffectFilterView effectFilterView;
	public CropFilterView cropFilterView;
	public GeneralActionView generalActionView;
	public ImageFilterView imageFilterView;
	/**
	 * All four panels, iterated by SingleTapListener to hide them; stays null until onCreate fills
	 * it.
	 */
	public FilterView[] filterViews;
	/**
	 * Most recently started bitmap load, kept so that loadBitmap can interrupt it before starting
	 * another.
	 */
	public Thread loadThread;
	/**
	 * Set by markEdited; makes exportCurrentImage write the bottom bitmap to a new file and makes
	 * leaving the image filter panel ask for confirmation.
	 */
	public boolean edited = false;
	/**
	 * Chooses processing code 4 instead of 0 when handleBack leaves the activity.
	 */
	public boolean exportOnExit = false;
	/**
	 * True while a single tap has hidden all panels; the next tap or back press restores them.
	 */
	public boolean inFilterSelection = false;
	/**
	 * Turned off on API 26 and above, where the shared element enter transition listener shows the
	 * image instead of onResume.
	 */
	public boolean showOnResume = true;
	/**
	 * Runnable whose bitmap field is filled before it runs; running it swaps that bitmap in as the
	 * bottom layer.
	 */
	public final BitmapUpdater bitmapUpdater = new BitmapUpdater();

	/**
	 * Previews an effect on the top layer, always computed from the bottom bitmap so effects never
	 * stack on an earlier preview. For filters without strength support the intensity becomes the
	 * top-layer alpha, so re-selecting the same filter only changes alpha and returns without new
	 * work. Filters with strength support draw at full alpha and are always recomputed on a
	 * background FilterApplyTask.
	 */
	public final void applyEffectFilter(
			final EffectFilter filterType, final EffectFilter oldFilterType, final float intensity) {
		effectFilterView.setApplyingFilter(true);
		processDialog.show();
		// For example, intensity 0.5 gives (int) 127.5 = 127 out of 255.
		int alpha = (int) (intensity * 255);
		boolean sameFilter = filterType == oldFilterType;
		boolean sameIntensity = false;
		if (filterType.strengthEnabled) {
			sameIntensity = false;
			alpha = 255;
		} else {
			sameIntensity = true;
		}
		layeredImage.setTopAlpha(alpha);
		// Only the alpha changed, so the existing top bitmap is reused and the dialog shown above
		// is hidden again here.
		if (sameFilter && sameIntensity) {
			effectFilterView.setApplyingFilter(false);
			layeredImage.invalidate();
			processDialog.hide();
			return;
		}

		Bitmap baseBitmap = layeredImage.getBottomBitmap();

		new Thread(new FilterApplyTask(this, filterType, baseBitmap, intensity)).start();
	}

	/**
	 * Starts convolution with the given kernel on a background UiTask in mode 1, after a toast
	 * with the filter's label.
	 */
	public final void applyMatrixFilter(final double[][] matrix, @StringRes int labelRes) {
		ViewHelper.showToast(getBaseContext(), labelRes, Toast.LENGTH_SHORT);
		processDialog.show();

		new Thread(new UiTask(this, matrix, 1)).start();
	}

	/**
	 * Reverses openCropFilter: the start padding goes back to 0, the image filter panel returns,
	 * and reset leaves the crop view fresh for the next open.
	 */
	public final void closeCropFilter() {
		showToolbar();
		ViewHelper.animatePaddingStart(layeredImage, 0, 50);
		cropFilterView.getViewManager().hide(true);
		imageFilterView.getViewManager().show(true);
		cropFilterView.reset();
	}

	/**
	 * Discards the preview by removing and recycling the top bitmap; the bottom bitmap is
	 * untouched, so the image reverts. The view is detached from the bitmap before recycling so it
	 * never draws a recycled bitmap.
	 */
	public final void closeEffectFilter() {
		showToolbar();
		Bitmap topBitmap = layeredImage.topBitmap;
		if (topBitmap != null) {
			layeredImage.setTopBitmap(null);
			if (!topBitmap.isRecycled()) {
				topBitmap.recycle();
			}
		}
		effectFilterView.getViewManager().hide(true);
		imageFilterView.getViewManager().show(true);
	}

	/**
	 * Returns null when there is no valid image or the edited bitmap cannot be saved. An edited
	 * image is written as a PNG at quality 100 to a unique file in the cache directory and wrapped
	 * in a new MediaItem; an unedited one returns currentImage itself. Either result has prepare()
	 * called before it is returned.
	 */
	public final MediaItem exportCurrentImage() {
		if (currentImage == null || currentImage.isInvalid()) {
			return null;
		}
		MediaItem item;
		if (edited) {
			Bitmap bitmap = layeredImage.getBottomBitmap();
			File file = FileHelper.createUniqueFile("png", getCacheDir());
			if (FileHelper.saveBitmap(this, bitmap, file, 100) == null) {
				item = null;
			} else {
				item = new MediaItem(file.getName(), file);
			}
		} else {
			item = currentImage;
		}
		if (item == null) {
			return null;
		}
		item.prepare();
		return item;
	}

	/**
	 * Makes later exports write the edited bitmap, and reveals the save item that
	 * onCreateOptionsMenu stored.
	 */
	public final void markEdited() {
		edited = true;
		saveMenuItem.setVisible(true);
	}

	/**
	 * The checks run from the innermost state outward, so one press closes only one layer: tap
	 * selection mode, crop wrapper, crop panel, effect intensity bar, effect panel, then the image
	 * filter panel, which asks first through a DialogClickHandler if the image was edited. Only
	 * when none of these applies does the activity leave, with code 4 or 0 depending on
	 * exportOnExit.
	 */
	public final void handleBack() {
		boolean handled = true;
		if (inFilterSelection) {
			clearSelection();
		} else if (cropFilterView.wrapperPanel.getVisibility() == View.VISIBLE) {
			cropFilterView.hideWrapper();
		} else if (cropFilterView.cropPanel.getVisibility() == View.VISIBLE) {
			closeCropFilter();
		} else if (effectFilterView.intensitySeekBar.getVisibility() == View.VISIBLE) {
			effectFilterView.intensitySeekBar.setVisibility(View.GONE);
			effectFilterView.showSelectionAnimated();
		} else if (effectFilterView.getViewManager().isVisible()) {
			closeEffectFilter();
		} else if (imageFilterView.getViewManager().isVisible()) {
			if (edited) {
				ViewHelper.showContinueDialog(this, new DialogClickHandler(this, 0));
			} else {
				imageFilterView.getViewManager().hide(true);
				generalActionView.getViewManager().show(true);
				showToolbar();
			}
		}  else {
			handled = false;
		}
		if (handled) {
			return;
		}
		if (isSharedIntent) {
			clearShareFlag();
		}
		showImage();
		if (exportOnExit) {
			BundleColors.processImage(this, currentImage, 4, false);
		} else {
			BundleColors.processImage(this, currentImage, 0, false);
		}
	}

	/**
	 * Does nothing if no panel was remembered; otherwise ends selection mode and shows that panel
	 * again.
	 */
	public final void clearSelection() {
		if (activeFilterView == null) {
			return;
		}
		inFilterSelection = false;
		activeFilterView.getViewManager().show(true);
		showToolbar();
	}

	public final void showImage() {
		Log.d("LayeredImageView", "->show");
		layeredImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches by which panel sent the event and its action code. Crop and effect use 0 for
	 * commit and 1 for cancel; general actions use 0 delete, 1 image filters, 2 edit, 3 scratch
	 * and 4 share; image filters use 0 blur, 3 emboss, 1 crop and 2 effect. Codes not listed are
	 * ignored.
	 */
	@Override
	public void onChange(Object sender, int actionType) {
		if (sender == cropFilterView) {
			switch (actionType) {
				case 0:
					commitCropFilter();
					break;
				case 1:
					closeCropFilter();
					break;
			}
		} else if (sender == effectFilterView) {
			switch (actionType) {
				case 0:
					commitEffectFilter();
					break;
				case 1:
					closeEffectFilter();
					break;
			}
		} else if (sender == generalActionView) {
			switch (actionType) {
				case 0:
					deleteCurrentImage();
					break;
				case 1:
					openImageFilter();
					break;
				case 2:
					editImage();
					break;
				case 3:
					scratchImage();
					break;
				case 4:
					// Exporting may first write the edited bitmap to the cache; a null item or
					// content URI means nothing is shared.
					MediaItem exportedItem = exportCurrentImage();
					if (exportedItem != null) {
						String message = getBaseContext().getResources()
								.getString(R.string.txtShareImageDialogTitle);
						Uri uri = exportedItem.getContentUri(this);
						if (uri != null) {
							int sourceType = exportedItem.type;
							// Type 1 is shared as PNG through a chooser that grants read access to
							// the URI, type 2 through sharePdfByUri; other types are not shared.
							if (sourceType == 1) {
								try {
									startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
											.setType("image/png")
											.putExtra(Intent.EXTRA_TEXT, "")
											.putExtra(Intent.EXTRA_STREAM, uri)
											.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
											message));
								} catch (Exception e) {
									// A failure to start the chooser is only logged; the user sees
									// no message.
									Log.e("FileHelper",
											"couldn't start activity by context to share image by uri "
											+ uri, e);
								}
							} else if (sourceType == 2) {
								FileHelper.sharePdfByUri(this, message, "", uri);
							}
						}
					}
					break;
			}
		} else if (sender == imageFilterView) {
			switch (actionType) {
				case 0:
					applyMatrixFilter(ConvolutionFilter.blurKernel, R.string.filterBlur);
					// Marked edited as soon as the background task starts, before its result
					// arrives.
					markEdited();
					break;
				case 3:
					applyMatrixFilter(ConvolutionFilter.embossKernel, R.string.filterEmboss);
					markEdited();
					break;
				case 1:
					openCropFilter();
					break;
				case 2:
					openEffectFilter();
					break;
			}
		}
	}

	/**
	 * Hides the toolbar and image filter panel, sets the crop view's auto-scale options, and
	 * animates the image's start padding to 25 with a FilterAnimationListener attached before
	 * showing the crop panel.
	 */
	private void openCropFilter() {
		hideToolbar();
		imageFilterView.getViewManager().hide(true);
		cropFilterView.setChangeAutoScale(false);
		cropFilterView.getCropOverlay().setAutoScaleCropSelection(true);
		ViewHelper.animatePaddingStart(layeredImage, 25, 50)
				.addListener(new FilterAnimationListener(this));
		cropFilterView.getViewManager().show(true);
	}

	/**
	 * Converts the crop overlay's bounds from view coordinates to bitmap pixels using the image
	 * matrix, clamps the region to the bitmap, and replaces the bottom bitmap with the cropped
	 * copy.
	 */
	private void commitCropFilter() {
		cropFilterView.getViewManager().hide(true);
		ViewHelper.animatePaddingStart(layeredImage, 0, 50);
		imageFilterView.getViewManager().show(true);

		final RectF selectedRect = cropFilterView.getCropOverlay().getCropBounds();
		final ImageView imageView = layeredImage;

		// Map the crop bounds from view coordinates to bitmap coordinates
		Matrix imgMatrix = imageView.getImageMatrix();
		float[] matrixValues = new float[9];
		imgMatrix.getValues(matrixValues);

		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		// One scale factor serves both axes, so the mapping matches an image scaled by the same
		// amount in x and y.
		float scaleX = matrixValues[Matrix.MSCALE_X];

		// Example: left 300, padding 25, view x 0, translation 50 and scale 0.5 give (300 - 25 - 0
		// - 50) / 0.5 = 450.
		int regionLeft = (int) ((selectedRect.left
				- imageView.getPaddingLeft() - imageView.getX() - transX) / scaleX);
		int regionTop = (int) ((selectedRect.top
				- imageView.getPaddingTop() - imageView.getY() - transY) / scaleX);

		int widthPx = (int) (selectedRect.width() / scaleX);
		int heightPx = (int) (selectedRect.height() / scaleX);

		RectF frameRegion = new RectF(regionLeft, regionTop,
				regionLeft + widthPx, regionTop + heightPx);

		int left = (int) frameRegion.left;
		int top = (int) frameRegion.top;
		int width = (int) (frameRegion.right - frameRegion.left);
		int height = (int) (frameRegion.bottom - frameRegion.top);

		Bitmap srcBitmap = layeredImage.getBottomBitmap();

		// The origin is pulled into the bitmap: negative values become 0 and values past the edge
		// become the last pixel.
		if (left < 0) {
			left = 0;
		} else if (srcBitmap.getWidth() < left) {
			left = srcBitmap.getWidth() - 1;
		}
		if (top < 0) {
			top = 0;
		} else if (srcBitmap.getHeight() < top) {
			top = srcBitmap.getHeight() - 1;
		}

		// The size is then cut to fit; with a width of 1000, left 450 and width 800, 1250 exceeds
		// 1000 so width becomes 550.
		if (srcBitmap.getHeight() < top + height) {
			height = srcBitmap.getHeight() - top;
		}
		if (srcBitmap.getWidth() < left + width) {
			width = srcBitmap.getWidth() - left;
		}

		// A region covering the whole bitmap leaves the bitmap as is; otherwise the old bitmap is
		// recycled only after the crop has replaced it in the view.
		if (srcBitmap.getWidth() != width
				|| srcBitmap.getHeight() != height) {
			Bitmap croppedBitmap = Bitmap.createBitmap(
					srcBitmap, left, top, width, height);
			layeredImage.setBottomBitmap(croppedBitmap);
			srcBitmap.recycle();
		}
		cropFilterView.reset();
		markEdited();
		showToolbar();
	}

	/**
	 * Shows the effect panel and builds one preview per effect from a single 100dp square
	 * thumbnail of the bottom bitmap, each at the filter's default strength. Labels are created
	 * once, copying the template label's layout and margins, and are cached in labelsByType, so
	 * later opens only refresh their preview drawables. The first label becomes the selection if
	 * none is set yet.
	 */
	private void openEffectFilter() {
		hideToolbar();
		imageFilterView.getViewManager().hide(true);
		effectFilterView.getViewManager().show(true);
		ViewHelper.showToast(getBaseContext(), R.string.txtEffectFilterHint, Toast.LENGTH_LONG);
		// Build or refresh one thumbnail label per effect filter
		Bitmap contentBitmap = layeredImage.getBottomBitmap();
		if (contentBitmap == null) {
			Log.e("FilterActivity", "initEffectFilterThumbnails: contentBitmap must not be null");
		} else {
			Resources resources = effectFilterView.templateLabel.getResources();
			int thumbnailSize = (int) DisplayUtils.dpToPx(100.0F, effectFilterView.templateLabel.getContext());
			Bitmap thumbnail = BitmapHelper.resize(contentBitmap, thumbnailSize, thumbnailSize);
			for (EffectFilter filterType : effectFilterView.effectTypes) {
				Bitmap preview = filterType.apply(thumbnail, filterType.defaultStrength);
				TextView label;
				if (effectFilterView.labelsByType.containsKey(filterType)) {
					label = effectFilterView.labelsByType.get(filterType);
				} else {
					label = new TextView(this);
					LinearLayout.LayoutParams templateParams =
							(LinearLayout.LayoutParams) effectFilterView.templateLabel.getLayoutParams();
					LinearLayout.LayoutParams params =
							new LinearLayout.LayoutParams(effectFilterView.templateLabel.getLayoutParams());
					params.setMarginEnd(templateParams.getMarginEnd());
					params.setMarginStart(templateParams.getMarginStart());
					label.setLayoutParams(params);
					label.setTextColor(getResources().getColor(R.color.effectFilterUnselected));
					label.setGravity(Gravity.CENTER_HORIZONTAL);
					label.setText(getResources().getString(filterType.labelRes));
					label.setOnClickListener(effectFilterView.clickListener);
					// Only adjustable filters get the long-click listener.
					if (filterType.adjustable) {
						label.setOnLongClickListener(effectFilterView.longClickListener);
					}
					effectFilterView.selectionPanel.addView(label);
					effectFilterView.labelsByType.put(filterType, label);
				}
				if (effectFilterView.selectedLabel == null) {
					effectFilterView.selectedLabel = label;
				}
				label.setCompoundDrawablesWithIntrinsicBounds(null,
						new BitmapDrawable(resources, preview), null, null);
			}
		}
		EffectFilter effectFilter = effectFilterView.getSelectedEffectFilterType();
		// Passing null as the old type means sameFilter is false, so the current selection is
		// always recomputed on reopening.
		if (effectFilter != EffectFilterView.DEFAULT_EFFECT && effectFilter != null) {
			applyEffectFilter(effectFilter, null, 1);
		}
	}

	/**
	 * Merges the preview into the image layers and records the edit.
	 */
	private void commitEffectFilter() {
		effectFilterView.getViewManager().hide(true);
		layeredImage.mergeLayers();
		imageFilterView.getViewManager().show(true);
		markEdited();
		showToolbar();
	}

	/**
	 * deleteItems returns the items it could not delete, so an empty collection means success and
	 * hands off with code 1; on failure a toast is shown and the activity stays.
	 */
	private void deleteCurrentImage() {
		MediaItem selectedItem = currentImage;
		Collection<?> failedFiles = FileHelper.deleteItems(this, selectedItem);
		boolean deleted = failedFiles.isEmpty();
		if (!deleted) {
			ViewHelper.showToast(getBaseContext(), R.string.errorDeletionFailed, Toast.LENGTH_LONG);
		}
		if (deleted) {
			BundleColors.processImage(this, selectedItem, 1, false);
		}
	}

	/**
	 * Sets MainActivity.pendingLoad before handing the exported image off with code 2; for shared
	 * content it also starts an ActivityRunnable in mode 1 on its own thread.
	 */
	private void editImage() {
		MainActivity.pendingLoad = true;
		if (isSharedIntent) {
			new Thread(new ActivityRunnable(this, 1)).start();
		}
		MediaItem exportedItem = exportCurrentImage();
		if (exportedItem != null) {
			BundleColors.processImage(this, exportedItem, 2, true);
		}
	}

	/**
	 * Reloads the image if the bottom bitmap is missing or recycled; the load is asynchronous, so
	 * the panel can appear before the bitmap does.
	 */
	private void openImageFilter() {
		if (layeredImage.getBottomBitmap() == null || layeredImage.getBottomBitmap().isRecycled()) {
			loadBitmap(currentImage);
		}
		showImage();
		generalActionView.getViewManager().hide(true);
		imageFilterView.getViewManager().show(true);
	}

	private void scratchImage() {
		if (isSharedIntent) {
			new Thread(new ActivityRunnable(this, 1)).start();
		}
		MediaItem exportedItem = exportCurrentImage();
		if (exportedItem != null) {
			BundleColors.processImage(this, exportedItem, 3, true);
		}
	}

	/**
	 * Resolves the image from the intent extras, or from the stream of an ACTION_SEND image share,
	 * and finishes at once if neither yields one. It then wires the panels and listeners, sets the
	 * initial panel state without animation and starts loading the bitmap.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_filter);

		Intent intent = getIntent();
		MediaItem imageItem = BundleColors.getItem(intent);
		if (imageItem == null) {
			String action = intent.getAction();
			String type = intent.getType();
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("image/")) {
					Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					isSharedIntent = true;
					if (sharedUri != null) {
						// A shared image has no file yet, only a content URI and a generated file
						// name.
						imageItem = new MediaItem(FileHelper.createImageFileName(),
								null, sharedUri, 1);
					}
				}
			}
		}

		currentImage = imageItem;
		if (currentImage == null) {
			finish();
			return;
		}

		generalActionView = findViewById(R.id.vGeneralAction);
		final GeneralActionView actionView = this.generalActionView;
		actionView.deleteOverlay = findViewById(R.id.ovlDelete);
		DeleteOverlay deleteOverlay = actionView.deleteOverlay;
		// Each registration is guarded by contains so no listener is added twice.
		if (!deleteOverlay.listeners.contains(actionView)) {
			deleteOverlay.listeners.add(actionView);
		}
		effectFilterView = findViewById(R.id.vEffectFilter);
		cropFilterView = findViewById(R.id.vCropFilter);
		cropFilterView.cropOverlay = findViewById(R.id.panCropOverlay);
		imageFilterView = findViewById(R.id.vImageFilter);
		activeFilterView = generalActionView;
		filterViews = new FilterView[]{cropFilterView, effectFilterView,
				actionView, imageFilterView};

		layeredImage = findViewById(R.id.imgContent);
		layeredImage.setTransitionName("transition_image");
		processDialog = findViewById(R.id.ovlProcess);
		toolbar = findViewById(R.id.toolbar);
		if (!cropFilterView.listeners.contains(this)) {
			cropFilterView.listeners.add(this);
		}
		if (!effectFilterView.effectChangeListeners.contains(this)) {
			effectFilterView.effectChangeListeners.add(this);
		}
		if (!effectFilterView.listeners.contains(this)) {
			effectFilterView.listeners.add(this);
		}
		if (!imageFilterView.listeners.contains(this)) {
			imageFilterView.listeners.add(this);
		}
		// A LayoutListener in mode 0 reacts to layout passes of the image view.
		layeredImage.getViewTreeObserver()
				.addOnGlobalLayoutListener(new LayoutListener(this, 0));
		if (!actionView.listeners.contains(this)) {
			actionView.listeners.add(this);
		}

		GestureDetector clickDetector = new GestureDetector(this, new SingleTapListener());
		// Taps on the image reach SingleTapListener through CropTouchHandler.
		layeredImage.setOnTouchListener(new CropTouchHandler(clickDetector, 0));

		window.setAllowReturnTransitionOverlap(true);
		// From API 26 the image is shown when the shared element enter transition ends rather than
		// in onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final Transition transition = getWindow().getSharedElementEnterTransition();
			showOnResume = false;
			transition.addListener(new EnterTransitionListener(this, transition));
		}

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// Only the general action panel starts visible; false skips the animations.
		generalActionView.getViewManager().show(false);
		cropFilterView.hideWrapper();
		effectFilterView.getViewManager().hide(false);
		effectFilterView.scrollView.setVisibility(View.GONE);
		cropFilterView.getViewManager().hide(false);
		imageFilterView.getViewManager().hide(false);
		showToolbar();
		loadBitmap(currentImage);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				if (!StoragePermissions.isPermissionGranted(permissions, grantResults,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ViewHelper.showToast(getBaseContext(),
							R.string.errorFileSaveFailed, Toast.LENGTH_LONG);
				} else {
					saveImage();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Fades the toolbar to alpha 0 over 150, and HideOnEndListener hides it once the fade ends.
	 */
	public final void hideToolbar() {
		ViewHelper.fadeAlpha(toolbar, 0, 150)
				.setListener(new ViewHelper.HideOnEndListener(toolbar));
	}

	/**
	 * Saves the merged layers through a SaveImageTask, whose result goes to a TaskResultHandler in
	 * mode 6.
	 */
	public final void saveImage() {
		BitmapHolder backgroundHolder = new BitmapHolder("filterBitmap",
				layeredImage.mergeLayers());
		SaveImageTask task = new SaveImageTask(getBaseContext(), backgroundHolder);
		task.addListener(new TaskResultHandler(this, 6));
		task.start();
	}

	/**
	 * Restores the delete and share buttons that onResume hides for shared content.
	 */
	public final void clearShareFlag() {
		if (isSharedIntent) {
			isSharedIntent = false;
		}
		ViewHelper.setViewVisible(generalActionView.deleteButton, true);
		ViewHelper.setViewVisible(generalActionView.shareButton, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_filter, menu);
		saveMenuItem = menu.findItem(R.id.action_save);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_save) {
			// Saving starts here only if requestStoragePermission returns true; otherwise
			// onRequestPermissionsResult saves after a granted result.
			if (StoragePermissions.requestStoragePermission(this, 2)) {
				saveImage();
			}
			return true;
		} else if (itemId == android.R.id.home) {
			handleBack();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The toolbar is made visible before fading in so the fade can be seen after hideToolbar.
	 */
	public final void showToolbar() {
		toolbar.setVisibility(View.VISIBLE);
		ViewHelper.fadeAlpha(toolbar, 1, 150);
	}

	/**
	 * Interrupts any previous load before starting a new UiTask in mode 0.
	 */
	public final void loadBitmap(final MediaItem mediaItem) {
		if (loadThread != null) {
			loadThread.interrupt();
			loadThread = null;
		}
		loadThread = new Thread(new UiTask(this, mediaItem, 0));
		loadThread.start();
	}

	@Override
	public void onEffectChanged(EffectFilter filterType, EffectFilter oldType, float intensity) {
		applyEffectFilter(filterType, oldType, intensity);
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onResume() {
		// The null check covers the case where onCreate finished before the panels were found.
		super.onResume();
		if (showOnResume) {
			showImage();
		}
		if (!isSharedIntent) {
			return;
		}
		if (generalActionView == null) {
			return;
		}
		ViewHelper.setViewVisible(generalActionView.deleteButton, false);
		ViewHelper.setViewVisible(generalActionView.shareButton, false);
	}

	/**
	 * Swaps in the bitmap field as the bottom layer, recycling the old one only after the view no
	 * longer holds it; a null bitmap leaves the layer empty.
	 */
	public class BitmapUpdater implements Runnable {
		public Bitmap bitmap;

		@Override
		public void run() {
			Bitmap bottomBitmap = layeredImage.bottomBitmap;
			if (bottomBitmap != null) {
				layeredImage.setBottomBitmap(null);
				if (!bottomBitmap.isRecycled()) {
					bottomBitmap.recycle();
				}
			}
			layeredImage.setBottomBitmap(bitmap);
			layeredImage.invalidate();
		}
	}

	/**
	 * Removes itself once the shared element enter transition ends, so it fires once, then posts a
	 * ViewTask in mode 0 to the image view.
	 */
	public static class EnterTransitionListener extends TransitionListenerAdapter {
		public final FilterActivity activity;
		public final Transition transition;

		public EnterTransitionListener(FilterActivity activity, Transition transition) {
			this.activity = activity;
			this.transition = transition;
		}

		@Override
		public void onTransitionEnd(Transition transitionAnimation) {
			super.onTransitionEnd(transitionAnimation);
			transition.removeListener(this);
			activity.layeredImage.post(new ViewTask(this, 0));
		}
	}

	public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (inFilterSelection) {
				clearSelection();
			} else {
				if (filterViews == null) {
					return true;
				}
				inFilterSelection = true;
				hideToolbar();
				for (FilterView page : filterViews) {
					if (page.getViewManager().isVisible()) {
						activeFilterView = page;
					}
					page.getViewManager().hide(true);
				}
			}
			return true;
		}
	}
}
