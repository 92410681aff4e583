/*
 * Shows the mandala bitmap through a matrix, draws dashed guide rays or outlined symmetry axes
 * over it, and turns touches into strokes or pinch zooms. A touch is mapped from view pixels to
 * bitmap coordinates with settings.scale and the CanvasController anchor; canvasToScreen maps back
 * for the axes. A one-finger gesture buffers three points, then commitStroke creates a Stroke
 * tagged with the static generation counter, and endStroke closes the gesture by advancing it. Two
 * fingers start a pinch that updates settings.scale and settings.lastPoint and reports them to the
 * zoom listeners. onTouch and onSizeChanged do nothing until setBitmapManager has supplied the
 * controller; other methods use it directly.
 */
package com.aw.mandalaapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.aw.mandalaapp.MainActivity;

import app.canvas.BitmapHolder;
import app.canvas.CanvasController;
import app.drawing.ItemConfig;
import app.drawing.Stroke;

import listener.DrawingCallback;
import listener.Overlay;
import listener.TouchListener;
import listener.ViewListener;
import listener.ZoomListener;

import app.util.BundleColors;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.util.DisplayUtils;

public class DrawingView extends View implements View.OnTouchListener,
		DrawingCallback {
	
	/**
	 * Listener lists are walked in insertion order on each event; overlays get begin and end
	 * around every onDraw.
	 */
	public final List<ViewListener> viewListeners = new LinkedList<>();
	public final List<TouchListener> touchListeners = new LinkedList<>();
	public final List<DrawingCallback> callbacks = new LinkedList<>();
	public final List<ZoomListener> zoomListeners = new LinkedList<>();
	public final List<Overlay> overlays = new LinkedList<>();
	
	public final ItemConfig settings = MainActivity.itemConfig;
	public boolean drawingNecessary = false;
	/**
	 * Gesture counter shared by all instances; a stroke whose index differs from it belongs to an
	 * earlier gesture, so the next touch starts a new stroke.
	 */
	public static int generation = 0;
	public boolean somethingDrawn = false;
	/**
	 * Pixel position of the bitmap's top-left corner when the square bitmap is centred in the
	 * view; negative when the bitmap is larger than the view.
	 */
	public int offsetX;
	public int offsetY;
	public boolean pinching = false;
	public boolean axesDrawn = false;
	public PointF[] axisEnds;
	/**
	 * Screen-space copies set by updateAxes and read by onDraw; pivot stays null unless the nested
	 * mode has an offset.
	 */
	public PointF center;
	public PointF[] secondaryAxisEnds;
	public PointF pivot;
	public PointF pinchMidpoint;
	/**
	 * Pinch midpoint in bitmap coordinates at pinch start, so applyZoom can keep that bitmap point
	 * under the fingers.
	 */
	public PointF pinchOffset;
	public final Path axisPath = new Path();
	public final Path secondaryAxisPath = new Path();
	public final Path guidePath = new Path();
	public final Path secondaryGuidePath = new Path();
	public final PathEffect shortDash = new DashPathEffect(new float[] { 10, 20 }, 0);
	public final PathEffect longDash = new DashPathEffect(new float[] { 20, 40 }, 0);
	public final Paint paint = new Paint();
	public BitmapHolder holder = null;
	public CanvasController bitmapManager;
	public Matrix matrix = new Matrix();
	public PointF lastPoint = null;
	/**
	 * Both stay -1 while no pinch is active; onTouch fills them when the second finger arrives.
	 */
	public double initialDistance = -1;
	public double initialScale = -1;
	/**
	 * Finger positions at pinch start, used by applyZoom to measure how far the midpoint has
	 * moved.
	 */
	public final PointF[] pinchPoints = new PointF[2];
	/**
	 * Up to three bitmap-space touch points held before the gesture's stroke exists; commitStroke
	 * converts and moves them into it.
	 */
	public final List<PointF> pendingPoints = new ArrayList<>();

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(2);
		// The view handles its own touches through onTouch below.
		setOnTouchListener(this);
	}
	
	/**
	 * Clears gesture state, strokes, undo history and zoom, and shrinks the bitmap to its current
	 * width without keeping content.
	 */
	public void reset(){
        this.pendingPoints.clear();
        lastPoint = null;
		generation = 0;
		CanvasController manager = bitmapManager;
		// Locked on the controller so the depths and bitmap are not changed while another thread
		// holding the same lock uses them.
		synchronized (manager) {
			manager.baseDepth = 0;
			manager.stackDepth = 0;
			manager.reset();
			manager.reset();
			manager.resize(manager.getWidth(), false);
		}
		settings.activeStrokes.clear();
		settings.undoneStrokes.clear();
		settings.lastPoint = null;
		settings.scale = 1.0F;
		settings.pivot = null;
		settings.setPivot(null);
		settings.nested = false;
		settings.refresh();
		settings.refresh();
		settings.showGuide = false;
        // A scale of 1 makes notifyZoom call onReset on every zoom listener instead of onZoom.
        notifyZoom(1, null);
	}

	/**
	 * Centres the square bitmap in the view. For a 1080x1920 view and a 1920-pixel bitmap, offsetX
	 * = (1080 - 1920) / 2 = -420 and offsetY = 0, so the default anchor is (-420, 0).
	 */
	public void updateOffsets(){
		int size = bitmapManager.getWidth();
        centerOrigin(size);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		offsetX = (viewWidth - size) / 2;
		offsetY = (viewHeight - size) / 2;
		PointF offset = getDefaultZoomOffsetForBitmapManager();
		PointF currentOffset = bitmapManager.anchor;
		// The controller is marked dirty only when the anchor actually changes, so repeated layout
		// passes do not force a recompose.
		if (currentOffset == null || !currentOffset.equals(offset)){
            bitmapManager.anchor = offset;
			bitmapManager.dirty = true;
        }
	}

	/**
	 * Moves the symmetry center to the middle of a canvas of the given size.
	 */
	public final void centerOrigin(int size) {
		// The shared center object is changed in place, so every holder of settings.center sees
		// the move; axesDrawn is cleared so the axes are recomputed.
		PointF center = settings.center;
		center.y = center.x = size / 2;
        settings.refresh();
        axesDrawn = false;
        for (ViewListener listener : this.viewListeners) {
            listener.onCentered();
        }
    }

    @Override
	public void onDraw(Canvas canvas) {
        // Each exit path calls endOverlays, so every begin is matched by an end.
        for (Overlay overlay : overlays) {
            overlay.begin();
        }
        if (holder == null){
        	endOverlays();
            return;
        }
        // The holder's readerBusy flag stays true while the bitmap and rays are drawn.
        holder.readerBusy = true;
		if (matrix != null) {
            try {
				Bitmap canvasBitmap = holder.getBitmap();
				if (canvas != null && canvasBitmap != null && !canvasBitmap.isRecycled()) {
					canvas.drawBitmap(canvasBitmap, matrix, null);
				}
			}
            catch (Exception e){
				Log.e("DrawingView", "failed to draw bitmap to canvas", e);
            }
			// The guide rays replace the axes while a multi-origin pick is pending; axes are
			// hidden during a pinch and until updateAxes has set axesDrawn.
			if (settings.showGuide) {
				paint.setPathEffect(shortDash);
				strokePath(canvas, paint, guidePath, Color.RED, 2);
				paint.setPathEffect(longDash);
				strokePath(canvas, paint, secondaryGuidePath, Color.RED, 1);
				paint.setPathEffect(null);
			} else if (axesDrawn && !pinching && settings.showAxes){
                try {
                    // Paths are rebuilt each frame from the endpoints stored by updateAxes.
                    buildRays(axisPath, center, axisEnds);
                    buildRays(secondaryAxisPath, pivot, secondaryAxisEnds);
                    drawOutlinedPath(canvas, paint, axisPath, settings.axesDark);
                    drawOutlinedPath(canvas, paint, secondaryAxisPath, settings.axesDark);
                } catch (Exception e){
                    Log.e("DrawingView", "an error occurred when drawing the axes");
                }
	        }
        }
        holder.readerBusy = false;
        endOverlays();
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		if(bitmapManager == null){
			return;
		}
		// largest of the new and old dimensions
		int max = -2147483647;
		int[] dimensions = new int[] { newWidth, newHeight, oldWidth, oldHeight };
		for (int number : dimensions) {
			max = Math.max(max, number);
		}
		int imageMax = bitmapManager.getWidth();
		// The bitmap only grows: it is resized to the largest of the four dimensions, for example
		// 1920 when a 1080x1920 view first appears with old size 0x0.
		if (imageMax < max ) {
			bitmapManager.resize(max, settings.keepContentOnResize);
			// After the first resize later resizes keep the drawn content.
			settings.keepContentOnResize = true;
		}
		updateOffsets();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (bitmapManager == null) {
			return true;
        }
	    int action = event.getAction();
	    float scale = settings.scale;
	    PointF primaryPoint = new PointF(event.getX(0), event.getY(0));
		PointF secondaryPoint = event.getPointerCount() > 1 ? new PointF(event.getX(1), event.getY(1)) : null;
		PointF zoomOffset = bitmapManager.anchor;
		// Inverse of canvasToScreen: with x = 600, scale 2 and anchor.x = -420, touchX = 600 / 2 +
		// 420 = 720, and canvasToScreen(720, ...) gives (720 - 420) * 2 = 600 again.
		float touchX = primaryPoint.x / scale;
		float touchY = primaryPoint.y / scale;
		if (zoomOffset != null){
			touchX -= zoomOffset.x;
			touchY -= zoomOffset.y;
		}
		PointF touchPoint = new PointF(touchX, touchY);
		boolean pinched;
		// While pinching every event only updates the zoom; lifting or cancelling also clears the
		// pinch state and asks for the axes to be recomputed.
		if (pinching) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
					applyZoom(primaryPoint, secondaryPoint);
                    pinching = false;
                    initialDistance = -1;
                    initialScale = -1;
					pinchPoints[0] = null;
					pinchPoints[1] = null;
					if (settings.showAxes){
						axesDrawn = false;
                    }
                    break;
                default:
					applyZoom(primaryPoint, secondaryPoint);
            }
			pinched = true;
		}
		else if (event.getPointerCount() > 1){
            // A second finger ends any stroke without committing its buffered points, then records
            // the starting scale, midpoint and distance for applyZoom.
            endStroke(false);
			initialScale = settings.scale;
			pinchMidpoint = BundleColors.midpoint(primaryPoint, secondaryPoint);
			initialDistance = BundleColors.distance(primaryPoint, secondaryPoint);
            PointF offset = settings.lastPoint;
            if (offset == null){
                offset = getDefaultZoomOffsetForBitmapManager();
            }
			// pinchOffset is the midpoint in bitmap coordinates under the current offset, which is
			// settings.lastPoint or the centred default.
			float dragX = pinchMidpoint.x / (float) initialScale;
			float dragY = pinchMidpoint.y / (float) initialScale;
			if (offset != null){
				dragX -= offset.x;
				dragY -= offset.y;
			}
			pinchOffset = new PointF(dragX, dragY);
            pinchPoints[0] = primaryPoint;
            pinchPoints[1] = secondaryPoint;
			pinching = true;
			pinched = true;
		} else {
			pinched = false;
		} if (pinched){
			return true;
		}
		boolean consumed = false;
		// In move-origin mode the next touch only moves the centre and is consumed.
		if (settings.movingOrigin) {
            settings.showGuide = false;
			PointF currentCenter = settings.center;
			currentCenter.x = touchPoint.x;
			currentCenter.y = touchPoint.y;
            settings.movingOrigin = false;
            axesDrawn = false;
            for (ViewListener listener : viewListeners) {
                listener.onOriginMoved();
            }
			consumed = true;
		}
			else if (settings.showGuide){

            // Multi-origin pick: the touch sets settings.offset, the secondary origin's position
            // relative to the centre.
            PointF currentCenter = settings.center;
			PointF currentOffset = settings.offset;
			if (currentOffset == null){
				currentOffset = new PointF();
				settings.offset = currentOffset;
                settings.pivot = null;
                settings.refresh();
            }
			// With 10 segments this is 20 guide rays, 18 degrees apart; with 12 segments it is 32,
			// 11.25 degrees apart.
			int guideCount = getMultiOriginSupportAxesCount();
			PointF snappedPoint = null;
			if (currentCenter != null){
				// snap the touch point onto the nearest guide ray
				double step = 360.0 / guideCount;
				// The angle is shifted by 90 degrees and wrapped into 0 to 360 before snapping,
				// matching the 90-degree start of the guide rays in updateAxes.
				double angle = BundleColors.angle(currentCenter, touchPoint) - 90.0F;
				if (angle < 0.){
					angle += 360;
				}
				double snapAngle = BundleColors.snapAngle(angle, step);
				snappedPoint = BundleColors.rotate(touchPoint, currentCenter, -angle);
				snappedPoint = BundleColors.rotate(snappedPoint, currentCenter, snapAngle);
			}

			PointF nextRayPoint = BundleColors.rotate(snappedPoint, currentCenter, 360f / guideCount);
			// The snapped point is kept only when the touch lies within a quarter of the gap
			// between neighbouring guide points; otherwise the raw touch is used.
			boolean touchPointInRange = BundleColors.distance(snappedPoint, touchPoint) < BundleColors.distance(snappedPoint, nextRayPoint) / 4;
			if (!touchPointInRange){
				snappedPoint = touchPoint;
			}
			// The offset is the chosen point minus the centre, stored into the object
			// settings.offset holds.
			currentOffset.x = snappedPoint.x - currentCenter.x;
			currentOffset.y = snappedPoint.y - currentCenter.y;
			settings.showGuide = false;
            settings.refresh();
            axesDrawn = false;
            for (ViewListener listener : viewListeners) {
                listener.onRefreshed();
            }
            consumed = true;
        } if (consumed){
            return true;
        }
		Stroke stroke = settings.getLastStroke();
		// A null stroke or one from an earlier generation means this gesture has no stroke yet.
		boolean brokenStroke = stroke == null || stroke.index != generation;
		if (brokenStroke) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Lifting before a stroke exists still commits any buffered points through
				// endStroke.
				endStroke(true);
				return true;
			}
			if (action == MotionEvent.ACTION_DOWN) {
				notifyTouchStart();
			}
            // The first three events of a gesture are only buffered; the fourth commits them and
            // is then added as a normal point below.
            if (pendingPoints.size() < 3) {
				pendingPoints.add(touchPoint);
                return true;
			}
			// commit the pending points as a new stroke
			stroke = commitStroke();
		}
		// In constrained mode the point is snapped relative to the stroke's last point before it
		// is stored.
		if (settings.constrained){
			PointF lastPoint = stroke.lastPoint;
			if (lastPoint != null) {
				snapToAxis(touchPoint, lastPoint);
			}
		}
        switch (action) {
            case MotionEvent.ACTION_DOWN:
				notifyTouchStart();
			// ACTION_DOWN falls through to ACTION_MOVE, so the down point is added as well.
			setSomethingDrawn(false);
            case MotionEvent.ACTION_MOVE:
				addPointToStroke(stroke, touchPoint.x, touchPoint.y);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
				endStroke(true);
        }
        return true;
    }

    /**
     * Recomputes the guide and axis rays in screen coordinates.
     */
    public void updateAxes() {
        // Must run after the centre, scale, segments or offset change; onDraw only rebuilds paths
        // from the endpoints set here.
        int panelWidth = getWidth();
        int panelHeight = getHeight();
		float scale = settings.scale;
		// Ray length is the shorter view side times the zoom, so rays reach past the view edge
		// when zoomed in.
		float radius = Math.min(panelWidth, panelHeight);
		radius *= scale;
		PointF center = settings.center;
		this.center = canvasToScreen(center.x, center.y, scale);
		int guideCount = getMultiOriginSupportAxesCount();
		int halfGuideCount = guideCount / 2;
		// Two sets of halfGuideCount rays, the second starting 360 / guideCount degrees after the
		// first; for 32 that is 16 rays each, offset by 11.25 degrees.
		PointF[] ends = BundleColors.rayEndpoints(this.center, halfGuideCount, radius, 90.0);
		buildRays(guidePath, this.center, ends);
		ends = BundleColors.rayEndpoints(this.center, halfGuideCount, radius, 360.0F / guideCount + 90.0F);
		buildRays(secondaryGuidePath, this.center, ends);
		// In nested mode the main axes end at the secondary origin's distance from the centre,
		// scaled; with no offset the length becomes -scale.
		if (settings.nested){
			double magnitude;
			PointF originalOffset = settings.offset;
			if (originalOffset == null){
				magnitude = -1.0;
			} else {
				magnitude = Math.sqrt(Math.pow(originalOffset.y, 2) + Math.pow(originalOffset.x, 2));
			}
			float length = (float) magnitude * scale;
			axisEnds = BundleColors.rayEndpoints(this.center, settings.segments, length, settings.baseAngle);
		}
		else {
			axisEnds = BundleColors.rayEndpoints(this.center, settings.segments, radius, 90.0);
        }
		PointF offset = settings.offset;
		secondaryAxisPath.reset();
		if (settings.nested && offset != null){
			// The pivot is built in bitmap coordinates from settings.center before conversion, and
			// its rays are one sixth of the full radius, turned 180 degrees from baseAngle.
			PointF pivotPoint = new PointF(center.x + offset.x, center.y + offset.y);
			double rotation = settings.baseAngle - 180.0;
			pivot = canvasToScreen(pivotPoint.x, pivotPoint.y, scale);
            secondaryAxisEnds = BundleColors.rayEndpoints(pivot, settings.innerSegments, radius / 6.0F, rotation);
        } else {
			pivot = null;
			secondaryAxisEnds = null;
        }
        axesDrawn = true;
    }

    private int getMultiOriginSupportAxesCount(){
		// Segment counts divisible by 5 get 20 guide rays, all others 32.
		return settings.segments % 5 == 0 ? 20 : 32;
    }

    /**
     * Adds the anchor, then multiplies by the zoom to give view pixels.
     */
    public final PointF canvasToScreen(float x, float y, float zoom){
		PointF anchor = bitmapManager.anchor;
		if (anchor != null){
			x += anchor.x;
			y += anchor.y;
		}
		return new PointF(x * zoom, y * zoom);
	}

	/**
	 * Returns the point relative to the symmetry centre, or to centre plus offset when nested and
	 * an offset is set; strokes store points in this relative form.
	 */
	public final PointF screenToCanvas(float x, float y){
		PointF offset = settings.offset;
        PointF center = settings.center;
        final boolean useOriginSet = settings.nested;
		if (!useOriginSet){
			return new PointF(x - center.x, y - center.y);
        }
		if (offset == null){
			return new PointF(x - center.x, y - center.y);
		}
		return new PointF(x - center.x - offset.x, y - center.y - offset.y);
    }

    /**
     * Creates the gesture's stroke from the current settings and fills it with the buffered
     * points. The origin is the centre's distance from the bitmap middle: width 2000 with centre
     * (1000, 1000) gives (0, 0).
     */
    public final Stroke commitStroke(){
		PointF center = settings.center;
		int half = bitmapManager.getWidth() / 2;
		PointF origin = BundleColors.subtract(center, new PointF(half, half));
		int index = generation;
		int size = bitmapManager.getWidth();
		PointF offset = settings.offset;
		settings.canvasSize = size;
		// The colours and derived values are brought up to date before the stroke copies them.
		settings.refresh();
        // The stroke takes this generation as its index, which onTouch compares on later events.
        Stroke stroke = new Stroke(index, settings);
		stroke.origin = origin;
		// The stroke keeps its own copy: a later multi-origin touch changes settings.offset in
		// place.
		stroke.offset = offset == null ? null : new PointF(offset.x, offset.y);
		stroke.pivot = null;
        stroke.initialize();
		settings.activeStrokes.add(stroke);
        // Locked on pendingPoints while the buffer is read and cleared.
        synchronized (pendingPoints) {
			// screen and canvas coordinates differ, so convert the pending points here
			List<PointF> points = constrainPoints(pendingPoints);
			for (PointF point : points){
                stroke.addPoint(point);
            }
            setSomethingDrawn(true);
            settings.needsRedraw = false;
			pendingPoints.clear();
			return stroke;
        }
    }

    /**
     * Converts points to centre-relative form, snapping each point after the first against the
     * previous converted point when constrained.
     */
    public final List<PointF> constrainPoints(List<PointF> points) {
        List<PointF> newPoints = new ArrayList<>();
		PointF lastPoint = null;
		boolean constrainAngles = settings.constrained;
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            PointF newPoint = point;
			if (constrainAngles && i != 0) {
				newPoint = new PointF(point.x, point.y);
				snapToAxis(newPoint, lastPoint);
			}
			// The converted point becomes the reference for the next snap, since snapToAxis
			// expects a centre-relative reference.
			lastPoint = screenToCanvas(newPoint.x, newPoint.y);
			newPoints.add(lastPoint);
		}
		return newPoints;
	}

	/**
	 * Moves {@code point} so that the segment from {@code referencePoint} to it runs at a right
	 * angle to the nearest symmetry axis, keeping its length.
	 */
	public final void snapToAxis(PointF point, PointF referencePoint) {
        PointF center = settings.center;
		PointF snapped = null;
		// A null settings.offset counts as no offset, as in screenToCanvas.
		if (settings.nested) {
            PointF offset = settings.offset;
			PointF prevPoint;
            // The reference is centre-relative, so the centre and offset are added back to put it
            // in the same bitmap space as point.
            if (referencePoint == null){
                prevPoint = null;
            } else if (offset == null) {
                prevPoint = new PointF(referencePoint.x + center.x, referencePoint.y + center.y);
            } else {
                prevPoint = new PointF(referencePoint.x + center.x + offset.x, referencePoint.y + center.y + offset.y);
            }
            PointF origin = offset == null ? new PointF(center.x, center.y) : new PointF(center.x + offset.x, center.y + offset.y);
            int rayCount = settings.innerSegments;
			if (point != null && prevPoint != null) {
				// work in the frame where the secondary origin sits on the vertical axis
				float baseAngle = BundleColors.angle(origin, center) - 90.0F;
				double unrotate = -baseAngle;
				PointF touchPoint = BundleColors.rotate(point, origin, unrotate);
				PointF rotatedPrev = BundleColors.rotate(prevPoint, origin, unrotate);

				double angle = BundleColors.angle(origin, rotatedPrev) - 90.0F;
				// Negative angles are wrapped into 0 to 360 before snapping to the nearest
				// multiple of 360 / innerSegments.
				double snapAngle = BundleColors.snapAngle(angle < 0. ? angle + 360.0 : angle, 360.0 / rayCount);
				double back = -snapAngle;
				PointF axisPoint = BundleColors.rotate(rotatedPrev, origin, back);

				double turn = BundleColors.angleBetween(axisPoint, BundleColors.rotate(touchPoint, origin, back), 90.0);

				// The original segment length is kept and rebuilt along the snapped direction.
				double distance = BundleColors.distance(point, prevPoint);

				// The rotations are undone in reverse order: turn about the axis point, then back
				// by snapAngle, then back by baseAngle.
				snapped = BundleColors.rotate(BundleColors.rotate(BundleColors.rotate(
						new PointF((float) (axisPoint.x + distance), axisPoint.y), axisPoint, turn),
						origin, snapAngle), origin, baseAngle);
			}
		}
		else {
			PointF prevPoint;
			if (referencePoint == null) {
				prevPoint = null;
			} else {
				// Without nesting only the centre is added back and settings.segments sets the
				// snap step.
				prevPoint = new PointF(referencePoint.x + center.x, referencePoint.y + center.y);
			}
			int rays = settings.segments;
			if (point != null && prevPoint != null && center != null){
                double angle = BundleColors.angle(center, prevPoint) - 90.0F;
				double snapAngle = BundleColors.snapAngle(angle < 0. ? angle + 360.0 : angle, 360.0 / rays);
				double back = -snapAngle;

				PointF axisPoint = BundleColors.rotate(prevPoint, center, back);

				double turn = BundleColors.angleBetween(axisPoint, BundleColors.rotate(point, center, back), 90.0);

				// translate that by the distance between the two points
				double distance = BundleColors.distance(point, prevPoint);
				snapped = BundleColors.rotate(BundleColors.rotate(
						new PointF((float) (axisPoint.x + distance), axisPoint.y), axisPoint, turn),
						center, snapAngle);
			}
        }
        // The point is changed in place; with no reference point it stays as it was.
        if (snapped != null) {
            point.x = snapped.x;
			point.y = snapped.y;
		}
    }

    private void setSomethingDrawn(boolean value){
        somethingDrawn = value;
    }

    /**
     * Ends the gesture: optionally commits buffered points, advances generation, clears pending
     * picks, and tells touch listeners the touch ended.
     */
    public final void endStroke(boolean commitPending){
        if (commitPending && pendingPoints.size() > 0){
            commitStroke();
        }
		pendingPoints.clear();
        lastPoint = null;
        generation += 1;
        if (settings.movingOrigin){
            settings.movingOrigin = false;
        }
		if (settings.showGuide){
            settings.showGuide = false;
        }
        boolean draw = somethingDrawn;
        setSomethingDrawn(false);
		for (TouchListener listener : touchListeners){
			listener.onTouchEnd();
		}
		// Gestures that added no points skip the controller update.
		if (!draw){
			return;
		}
		CanvasController manager = bitmapManager;
		// stackDepth is capped at 8.
		if (manager.stackDepth < 8){
			manager.stackDepth += 1;
		}
		int baseIndex = manager.baseDepth;
		// Once more than 8 strokes lie above baseDepth one more is drawn into the base; with 10
		// strokes and baseDepth 0, 1 <= 2 holds and drawStrokes(0, 1) runs, baseDepth advancing by
		// its returned count.
		if (baseIndex + 1 <= MainActivity.itemConfig.activeStrokes.size() - 8) {
			int drawnCount = manager.drawStrokes(baseIndex, 1);
			if (drawnCount > 0){
				manager.baseDepth += drawnCount;
            }
		}
		manager.updateListeners();
    }

    public final void addPointToStroke(Stroke stroke, float x, float y) {
        PointF newPoint = screenToCanvas(x, y);
        double distance = BundleColors.distance(lastPoint, newPoint);
        // Minimum spacing in bitmap units: 3 at scale 1, 1.5 at scale 2. Closer points are skipped
        // unless the stroke is constrained; a distance of exactly 0 is still added.
        float threshold = 3 / settings.scale;
        if (!stroke.constrained && 0 < distance && distance < threshold){
            return;
        }
            stroke.addPoint(newPoint);
            lastPoint = newPoint;
        // mark the view as drawn again
        setSomethingDrawn(true);
    }

    public final void endOverlays(){
        for (Overlay overlay : overlays) {
            overlay.end();
        }
    }

    /**
     * Each ray is its own subpath from the origin; a null origin or endpoint array leaves the path
     * empty.
     */
    public final void buildRays(Path path, PointF origin, PointF[] points){
        path.reset();

		if (origin != null && points != null) {
			path.moveTo(origin.x, origin.y);
			for (PointF point : points) {
				path.lineTo(point.x, point.y);
				path.moveTo(origin.x, origin.y);
			}
        }
    }

	public void setBitmapManager(CanvasController bitmapManager) {
		this.bitmapManager = bitmapManager;
	}

	public void setBitmapHolder(BitmapHolder holder) {
		this.holder = holder;
	}
	public void setDrawingNecessary(boolean value){
		drawingNecessary = value;
	}

	/**
	 * Zoom scales with finger spread relative to pinch start and pans with the midpoint's
	 * movement. A distance of exactly -1 leaves the zoom unchanged.
	 */
	public final void applyZoom(PointF fingerA, PointF fingerB) {
		double distance = BundleColors.distance(fingerA, fingerB);
		if (distance == -1.){
			return;
		}
		// Starting 200 pixels apart at scale 1 and now 400 apart gives 2, then clamped to the
		// ZOOM_SCALES ends.
		double scale = distance / initialDistance * initialScale;
		float[] scales = ItemConfig.ZOOM_SCALES;
		// The scale is clamped to the first and last entries of ZOOM_SCALES.
		if (scale < scales[0]){
			scale = scales[0];
        }
		if (scales[scales.length - 1] < scale){
			scale = scales[scales.length - 1];
        }
		scale = (float)scale;
		// movement of the finger midpoint since the pinch started, in canvas units
		PointF moved = BundleColors.subtract(BundleColors.midpoint(fingerA, fingerB),
				BundleColors.midpoint(pinchPoints[0], pinchPoints[1]));
		// Midpoint movement in view pixels, divided by the new scale to get bitmap units.
		PointF translation = new PointF(moved.x / (float) scale, moved.y / (float) scale);
		// With no movement and an unchanged scale this equals the offset captured at pinch start.
		PointF centerOffset = new PointF(pinchMidpoint.x / (float) scale - pinchOffset.x,
				pinchMidpoint.y / (float) scale - pinchOffset.y);
		centerOffset = new PointF(centerOffset.x + translation.x, centerOffset.y + translation.y);

		// keep the bitmap covering the view's center
		int halfWidth = getWidth() / 2;
		int halfHeight = getHeight() / 2;
		float bitmapWidth = bitmapManager.getWidth();
		float scaledWidth = bitmapWidth * (float)scale;
		float scaledOffsetX = centerOffset.x * (float)scale;
		float scaledOffsetY = centerOffset.y * (float)scale;
		// If the bitmap's left edge would move right of the view centre, or its right edge left of
		// it, the offset is pinned to that edge.
		if (halfWidth < scaledOffsetX){
			centerOffset.x = halfWidth / (float)scale;
		}
		else if (scaledOffsetX + scaledWidth < halfWidth){
			centerOffset.x = halfWidth / (float)scale - bitmapWidth;
        }
		if (halfHeight < scaledOffsetY){
			centerOffset.y = halfHeight / (float)scale;
		}
		else if (scaledOffsetY + scaledWidth < halfHeight){
			centerOffset.y = halfHeight / (float)scale - bitmapWidth;
		}

		// The result is kept in settings so the next pinch starts from it.
		settings.scale = (float)scale;
		settings.lastPoint = centerOffset;
		notifyZoom((float) scale, centerOffset);

	}


	@Override
	public void undo(){
		for (DrawingCallback callback : callbacks){
			callback.undo();
		}
    }

	/**
	 * Asks for the canvas to be composed again and the axes to be recomputed.
	 */
	public void redraw(){
		axesDrawn = false;
		bitmapManager.dirty = true;
		invalidate();
	}

	/**
	 * A wider outer stroke under a thinner inner one in the opposite colour keeps the axes visible
	 * on light and dark content.
	 */
	public final void drawOutlinedPath(Canvas canvas, Paint paint, Path path, boolean dark) {
		if (path == null) {
			return;
		}
		int outerColor = dark ? Color.BLACK : Color.WHITE;
		int innerColor = dark ? Color.WHITE : Color.BLACK;
		strokePath(canvas, paint, path, outerColor, 2);
		strokePath(canvas, paint, path, innerColor, 1);
	}


	public final void strokePath(Canvas canvas, Paint paint, Path path, int color, int width) {
		// Widths are in dp and converted to pixels for the screen.
		float lineWidth = DisplayUtils.dpToPx(width, getContext());
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		canvas.drawPath(path, paint);
	}
	
	public final void notifyZoom(float scale, PointF zoomOffset) {
		// Scales within 0.001 of 1 count as a reset.
		boolean reset = Math.abs(scale - 1) < .001;
		for (ZoomListener listener : zoomListeners){
			if (reset){
				listener.onReset();
			} else {
				listener.onZoom(scale, zoomOffset);
			}
		}
	}

    public final void notifyTouchStart(){
        for (TouchListener listener : touchListeners){
            listener.onTouchStart();
        }
    }

	/**
	 * Built from offsetX and offsetY, so it is current only after updateOffsets.
	 */
	public PointF getDefaultZoomOffsetForBitmapManager() {
		return new PointF(offsetX, offsetY);
	}
}
