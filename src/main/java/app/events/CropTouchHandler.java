/*
 * Routes touch events by type: type 0 hands them to a GestureDetector, type 1 turns a tap into a
 * cell selection on a ColorView, and any other type drives a CropOverlay's crop box. For the crop
 * box, touch-down picks the nearest of nine handles, copies the box into workRectB and prepares in
 * workRectA the limit that handle may reach. Each move clamps the finger to a limit box, reshapes
 * a copy of the box from the grabbed handle and writes it back. Lifting the finger hides the grid.
 * All of this state lives on the overlay, so each move depends on the handle and limit box set by
 * the last touch-down.
 */
package app.events;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.drawing.AspectRect;
import app.util.BundleColors;
import com.aw.mandalaapp.view.ColorView;
import com.aw.mandalaapp.view.overlay.CropOverlay;
import util.Ordinals;

public final class CropTouchHandler implements View.OnTouchListener {

    /**
     * Picks the behaviour in onTouch: 0 for gestures, 1 for color cells, and any other value for
     * cropping.
     */
    public final int type;
    /**
     * Cast in onTouch to the kind that the type expects, so a mismatched pair fails with a
     * ClassCastException on the first touch.
     */
    public final Object target;

    public CropTouchHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * The return value tells Android whether this listener consumed the event.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (this.type) {
            case 0:
                // Gesture mode forwards every event and reports it as consumed only when the
                // detector does.
                final GestureDetector detector = (GestureDetector) target;
                return detector.onTouchEvent(event);

            case 1:
                // Chạm chọn ô màu
                final ColorView colorview = (ColorView) target;
                int x = (int) event.getX();
                final int y = (int) event.getY();
                // Integer division turns the pixel position into a column and a row. With cells 50
                // by 50 and 8 columns, a tap at (120, 75) gives column 2 and row 1, so the index
                // is 1 × 8 + 2 = 10.
                int cell = x / colorview.cellWidth;
                colorview.setSelectedColorIndex(y / colorview.cellHeight * ColorView.columnCount + cell);
                // Returning false leaves the event to the view's own touch handling.
                return false;

            default:
                // Compared against cropMode below: only this mode skips refitting the box to a
                // ratio.
                CropOverlay.CropMode freeMode = CropOverlay.CropMode.free;
                final CropOverlay overlay = (CropOverlay) target;
                // Both offsets start at 100, the smallest width or height a dragged edge may
                // leave. The corner cases later reuse them as scratch for the width and height.
                float offset_y = 100.0F;
                float offset_x = offset_y;

                float index_right;
                float index_left;
                float index_bottom;
                float index_top;
                // The action is not masked, so a second finger's pointer-down and pointer-up codes
                // match no case below and only cause a redraw.
                int flagAction = event.getAction();

                // tính từ điểm chạm X,Y đến cạnh nào gần nhất
                if (overlay.cropMode != CropOverlay.CropMode.original) {
                    // Outside original mode every event is consumed. In original mode the method
                    // returns false and the box never moves.
                    switch (flagAction) {
                        case MotionEvent.ACTION_DOWN:
                            // hiện lưới khi bắt đầu chạm
                            overlay.showGrid = true;
                            // lưu điểm chạm
                            overlay.tempPoint.x = event.getX();
                            // The touch point is kept in tempPoint so the nearest-handle search
                            // below can use it.
                            overlay.tempPoint.y = event.getY();
                            index_top = overlay.cropBounds.top;
                            // index_right takes the y of the box's vertical midpoint, and
                            // index_bottom the x of its horizontal midpoint. For a box with top
                            // 100 and height 300, index_right is 250.
                            index_right = overlay.cropBounds.height() / 2.0F + index_top;
                            index_left = overlay.cropBounds.left;
                            index_bottom = overlay.cropBounds.width() / 2.0F + index_left;

                            // 9 điểm điều khiển (8 cạnh/góc và tâm) để so sánh với điểm chạm
                            final PointF[] pointArray = {
                                    new PointF(overlay.cropBounds.left, index_right),
                                    new PointF(overlay.cropBounds.left, overlay.cropBounds.top),
                                    new PointF(index_bottom, overlay.cropBounds.top),
                                    new PointF(overlay.cropBounds.right, overlay.cropBounds.top),
                                    new PointF(overlay.cropBounds.right, index_right),
                                    new PointF(overlay.cropBounds.right, overlay.cropBounds.bottom),
                                    new PointF(index_bottom, overlay.cropBounds.bottom),
                                    new PointF(overlay.cropBounds.left, overlay.cropBounds.bottom),
                                    new PointF(index_bottom, index_right)};
                            // Any real distance replaces MAX_VALUE, so an index is found for any
                            // touch with real coordinates.
                            double index_shortDistance = Double.MAX_VALUE;
                            int nearestIndex = -1;
                            for (int i = 0; i < 9; i++) {
                                double dist = BundleColors.distance(overlay.tempPoint, pointArray[i]);
                                // Only a strictly larger distance is skipped, so on a tie the
                                // later point in the array wins. A touch exactly between the
                                // centre and an edge midpoint picks the centre.
                                if (index_shortDistance < dist) continue;
                                index_shortDistance = dist;
                                nearestIndex = i;
                            }
                            // activeHandle becomes the array index plus one: 1 left middle, 2
                            // top-left, 3 top middle, 4 top-right, 5 right middle, 6 bottom-right,
                            // 7 bottom middle, 8 bottom-left, 9 centre. An index of -1 leaves the
                            // old handle.
                            switch (nearestIndex) {
                                default:
                                    break;
                                case 0:
                                    overlay.activeHandle = 1;
                                    break;
                                case 1:
                                    overlay.activeHandle = 2;
                                    break;
                                case 2:
                                    overlay.activeHandle = 3;
                                    break;
                                case 3:
                                    overlay.activeHandle = 4;
                                    break;
                                case 4:
                                    overlay.activeHandle = 5;
                                    break;
                                case 5:
                                    overlay.activeHandle = 6;
                                    break;
                                case 6:
                                    overlay.activeHandle = 7;
                                    break;
                                case 7:
                                    overlay.activeHandle = 8;
                                    break;
                                case 8:
                                    overlay.activeHandle = 9;
                                    break;
                            }

                            // khi người dùng bắt đầu kéo thả
                            switch (overlay.cropMode) {
                                // The free and original modes may drag anywhere within the border.
                                // The fixed ratios first work out, in workRectA, the largest box at
                                // the ratio that the grabbed handle can reach.
                                case free:
                                case original:
                                    overlay.workRectA.copyFrom(overlay.borderBounds);
                                    break;
                                case square:
                                case mode16x9:
                                case mode4x3:
                                case mode3x2:
                                    // The target width-to-height ratio, for example 16 / 9 ≈ 1.778
                                    // for the 16:9 mode.
                                    final float ratio = overlay.cropRatioWidth / overlay.cropRatioHeight;
                                    float newWidth;
                                    float newHeight;
                                    float currentRatio;
                                    float margin;

                                    // Cases 0 to 7 each build a limit box for one edge or corner
                                    // handle. Any other value leaves workRectA as it was.
                                    switch (Ordinals.ordinal(overlay.activeHandle)) {
                                        case 0:
                                            // The box may grow left up to the border. Vertically
                                            // it grows by the smaller of its top and bottom
                                            // margins on both sides, so it stays centred on its
                                            // midline without crossing either border.
                                            margin = Math.min(overlay.cropBounds.top - overlay.borderBounds.top, overlay.borderBounds.bottom - overlay.cropBounds.bottom);
                                            newWidth = overlay.cropBounds.right - overlay.borderBounds.left;
                                            newHeight = margin * 2.0F + overlay.cropBounds.height();
                                            currentRatio = newWidth / newHeight;
                                            // The larger size is cut down to match the ratio. For
                                            // 16:9, a reach of 400 by 300 has a ratio of 1.333, so
                                            // the height becomes 400 / 1.778 = 225. A reach of 600
                                            // by 300 (2.0) keeps the height and makes the width
                                            // 300 × 1.778 ≈ 533. An exact match changes nothing.
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            // Starting from the current box and resizing it gives
                                            // the largest box at the ratio that still keeps the
                                            // sides the handle does not move.
                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 3);
                                            overlay.workRectA.resizeHeight(newHeight, 5);
                                            break;
                                        case 1:
                                            // The box may grow both left and up, up to the border
                                            // on each side.
                                            newWidth = overlay.cropBounds.right - overlay.borderBounds.left;
                                            newHeight = overlay.cropBounds.bottom - overlay.borderBounds.top;
                                            currentRatio = newWidth / newHeight;
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 3);
                                            overlay.workRectA.resizeHeight(newHeight, 4);
                                            break;
                                        case 2:
                                            // The box may grow up to the top border. Horizontally
                                            // it grows by the smaller side margin on both sides,
                                            // so it stays centred.
                                            margin = Math.min(overlay.cropBounds.left - overlay.borderBounds.left, overlay.borderBounds.right - overlay.cropBounds.right);
                                            newWidth = margin * 2.0F + overlay.cropBounds.width();
                                            newHeight = overlay.cropBounds.bottom - overlay.borderBounds.top;
                                            currentRatio = newWidth / newHeight;
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 5);
                                            overlay.workRectA.resizeHeight(newHeight, 4);
                                            break;
                                        case 3:
                                            // The box may grow both right and up, up to the border
                                            // on each side.
                                            newWidth = overlay.borderBounds.right - overlay.cropBounds.left;
                                            newHeight = overlay.cropBounds.bottom - overlay.borderBounds.top;
                                            currentRatio = newWidth / newHeight;
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 1);
                                            overlay.workRectA.resizeHeight(newHeight, 4);
                                            break;
                                        case 4:
                                            // The box may grow right up to the border. Vertically
                                            // it grows by the smaller margin on both sides, as in
                                            // case 0.
                                            margin = Math.min(overlay.cropBounds.top - overlay.borderBounds.top, overlay.borderBounds.bottom - overlay.cropBounds.bottom);
                                            newWidth = overlay.borderBounds.right - overlay.cropBounds.left;
                                            newHeight = margin * 2.0F + overlay.cropBounds.height();
                                            currentRatio = newWidth / newHeight;
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 1);
                                            overlay.workRectA.resizeHeight(newHeight, 5);
                                            break;
                                        case 5:
                                            // The box may grow both right and down, up to the
                                            // border on each side.
                                            newWidth = overlay.borderBounds.right - overlay.cropBounds.left;
                                            newHeight = overlay.borderBounds.bottom - overlay.cropBounds.top;
                                            currentRatio = newWidth / newHeight;
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 1);
                                            overlay.workRectA.resizeHeight(newHeight, 2);
                                            break;
                                        case 6:
                                            // The box may grow down to the bottom border, and
                                            // sideways by the smaller side margin on both sides.
                                            margin = Math.min(overlay.cropBounds.left - overlay.borderBounds.left, overlay.borderBounds.right - overlay.cropBounds.right);
                                            newWidth = margin * 2.0F + overlay.cropBounds.width();
                                            newHeight = overlay.borderBounds.bottom - overlay.cropBounds.top;
                                            currentRatio = newWidth / newHeight;
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 5);
                                            overlay.workRectA.resizeHeight(newHeight, 2);
                                            break;
                                        case 7:
                                            // The box may grow both left and down, up to the
                                            // border on each side.
                                            newWidth = overlay.cropBounds.right - overlay.borderBounds.left;
                                            newHeight = overlay.borderBounds.bottom - overlay.cropBounds.top;
                                            currentRatio = newWidth / newHeight;
                                            if (currentRatio < ratio) {
                                                newHeight = newWidth / ratio;
                                            } else if (ratio < currentRatio) {
                                                newWidth = newHeight * ratio;
                                            }

                                            overlay.workRectA.copyFrom(overlay.cropBounds);
                                            overlay.workRectA.resizeWidth(newWidth, 3); // right
                                            overlay.workRectA.resizeHeight(newHeight, 2); // down
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // reset vùng chỉnh sửa
                            overlay.workRectB.left = overlay.cropBounds.left;
                            // The crop box as it was at touch-down is kept in workRectB.
                            overlay.workRectB.top = overlay.cropBounds.top;
                            overlay.workRectB.right = overlay.cropBounds.right;
                            overlay.workRectB.bottom = overlay.cropBounds.bottom;

                            break;
                        // A cancelled gesture is treated like a normal release, so the grid never
                        // stays visible.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // ẩn lưới khi thả tay
                            overlay.showGrid = false;
                            overlay.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The centre handle may move within the whole border. Other handles
                            // stay inside the limit box prepared at touch-down, which for the free
                            // and original modes is the border itself.
                            final PointF currentPoint = new PointF(event.getX(), event.getY());

                            // sửa lại point nằm trong góc chỉnh sửa
                            final RectF boundsRect = overlay.activeHandle == 9 ? overlay.borderBounds : overlay.workRectA;
                            // The finger is pulled onto the nearest edge of the limit box. With a
                            // limit left of 50, a finger at x = 20 counts as x = 50. Each axis is
                            // clamped on its own.
                            if (currentPoint.x < boundsRect.left) {
                                currentPoint.x = boundsRect.left;
                            } else if (boundsRect.right < currentPoint.x) {
                                currentPoint.x = boundsRect.right;
                            }
                            if (currentPoint.y < boundsRect.top) {
                                currentPoint.y = boundsRect.top;
                            } else if (boundsRect.bottom < currentPoint.y) {
                                currentPoint.y = boundsRect.bottom;
                            }

                            // copy dữ liệu
                            final AspectRect aspectRect = new AspectRect(
                                    overlay.cropBounds.left,
                                    overlay.cropBounds.top,
                                    overlay.cropBounds.right,
                                    overlay.cropBounds.bottom
                            );
                            // Recomputed on every move from the overlay's ratio fields. The corner
                            // cases below use it directly, while the edge cases pass the raw ratio
                            // fields to the overlay's fit helpers.
                            float index_ratio = overlay.cropRatioWidth / overlay.cropRatioHeight;

                            // xử lý bằng cách dời/chuyển vị trí khung chỉnh sửa
                            switch (Ordinals.ordinal(overlay.activeHandle)) {
                                // left
                                case 0:
                                    // The left edge follows the finger but stays at least 100 left
                                    // of the right edge. With right at 400 and the finger at 350,
                                    // left becomes min(350, 300) = 300.
                                    index_left = aspectRect.right;
                                    index_left -= 100.0F;
                                    aspectRect.left = Math.min(currentPoint.x, index_left);
                                    // In fixed-ratio modes the height is then refitted to the new
                                    // width by the overlay's helper.
                                    if (overlay.cropMode != freeMode) {
                                        overlay.fitHeightToAspect(aspectRect, overlay.cropRatioWidth, overlay.cropRatioHeight);
                                    }
                                    break;
                                // top-left
                                case 1:
                                    // Both edges follow the finger, each kept at least 100 from
                                    // the opposite edge.
                                    index_left = aspectRect.right;
                                    index_left -= 100.0F;
                                    aspectRect.left = Math.min(currentPoint.x, index_left);
                                    index_top = aspectRect.bottom;
                                    index_top -= 100.0F;
                                    aspectRect.top = Math.min(currentPoint.y, index_top);

                                    // if fixed-ratio
                                    if (overlay.cropMode != freeMode) {
                                        // If the box is now too tall for the ratio, its height is
                                        // set to width / ratio. If it is too wide, its width is
                                        // set to height × ratio. For a square ratio, a 200 by 300
                                        // box becomes 200 by 200.
                                        if (aspectRect.aspectRatio() < index_ratio) {
                                            offset_y = aspectRect.width();
                                            aspectRect.resizeHeight(offset_y / index_ratio, 4);
                                        } else if (index_ratio < aspectRect.aspectRatio()) {
                                            offset_x = aspectRect.height();
                                            aspectRect.resizeWidth(offset_x * index_ratio, 3);
                                        }
                                    }
                                    break;
                                // top
                                case 2:
                                    // offset_y still holds its starting 100 here, because only one
                                    // case runs per event. The top therefore stays at least 100
                                    // above the bottom.
                                    index_bottom = aspectRect.bottom;
                                    index_bottom -= offset_y;
                                    index_bottom = Math.min(currentPoint.y, index_bottom);
                                    aspectRect.top = index_bottom;

                                    if (overlay.cropMode != freeMode) {
                                        overlay.fitWidthToAspect(aspectRect, overlay.cropRatioWidth, overlay.cropRatioHeight);
                                    }
                                    break;
                                // top-right
                                case 3:
                                    // set right-side
                                    index_left = aspectRect.left;
                                    // The right edge stays at least offset_x (still 100) to the
                                    // right of the left edge.
                                    float index_space = index_left + offset_x;
                                    aspectRect.right = Math.max(currentPoint.x, index_space);
                                    // set top-side
                                    index_right = aspectRect.bottom;
                                    index_right -= 100.0F;
                                    aspectRect.top = Math.min(currentPoint.y, index_right);

                                    if (overlay.cropMode != freeMode) {
                                        // offset_y and offset_x are reused to hold the current
                                        // width and height. This is the same too-tall or too-wide
                                        // fit as the top-left corner, with different resize
                                        // anchors.
                                        if (aspectRect.aspectRatio() < index_ratio) {
                                            offset_y = aspectRect.width();
                                            aspectRect.resizeHeight(offset_y / index_ratio, 4);
                                        } else {
                                            offset_x = aspectRect.height();
                                            if (index_ratio < aspectRect.aspectRatio()) {
                                                aspectRect.resizeWidth(offset_x * index_ratio, 1);
                                            }
                                        }
                                    }
                                    break;
                                // right
                                case 4:
                                    // The right edge follows the finger with the 100 minimum
                                    // width. Fixed ratios then refit the height through the
                                    // overlay's helper.
                                    index_left = aspectRect.left;
                                    index_bottom = index_left + offset_x;
                                    aspectRect.right = Math.max(currentPoint.x, index_bottom);

                                    if (overlay.cropMode != freeMode) {
                                        overlay.fitHeightToAspect(aspectRect, overlay.cropRatioWidth, overlay.cropRatioHeight);
                                    }
                                    break;
                                // bottom-right
                                case 5:
                                    // set right-side
                                    index_left = aspectRect.left;
                                    // The right and bottom edges follow the finger, each at least
                                    // 100 from the opposite edge. Fixed ratios are then refitted
                                    // as in the other corners.
                                    float index_space_v2 = index_left + offset_x;
                                    aspectRect.right = Math.max(currentPoint.x, index_space_v2);
                                    // set bottom-side
                                    index_right = aspectRect.top;
                                    index_right += 100.0F;
                                    aspectRect.bottom = Math.max(currentPoint.y, index_right);

                                    if (overlay.cropMode != freeMode) {
                                        if (aspectRect.aspectRatio() < index_ratio) {
                                            offset_y = aspectRect.width();
                                            aspectRect.resizeHeight(offset_y / index_ratio, 2);
                                        } else {
                                            offset_x = aspectRect.height();
                                            if (index_ratio < aspectRect.aspectRatio()) {
                                                aspectRect.resizeWidth(offset_x * index_ratio, 1);
                                            }
                                        }
                                    }
                                    break;
                                // bottom
                                case 6:
                                    // The bottom stays at least 100 below the top. Fixed ratios
                                    // then refit the width through the overlay's helper.
                                    index_right = aspectRect.top;
                                    index_right += 100.0F;
                                    aspectRect.bottom = Math.max(currentPoint.y, index_right);

                                    if (overlay.cropMode != freeMode) {
                                        overlay.fitWidthToAspect(aspectRect, overlay.cropRatioWidth, overlay.cropRatioHeight);
                                    }
                                    break;
                                // bottom-left
                                case 7:
                                    // The left edge stays at least 100 left of the right, and the
                                    // bottom at least 100 below the top. Fixed ratios are then
                                    // refitted as in the other corners.
                                    index_left = aspectRect.right;
                                    index_left -= 100.0F;
                                    aspectRect.left = Math.min(currentPoint.x, index_left);
                                    index_top = aspectRect.top;
                                    index_top += 100.0F;
                                    aspectRect.bottom = Math.max(currentPoint.y, index_top);

                                    if (overlay.cropMode != freeMode) {
                                        if (aspectRect.aspectRatio() < index_ratio) {
                                            offset_y = aspectRect.width();
                                            aspectRect.resizeHeight(offset_y / index_ratio, 2);
                                        } else {
                                            offset_x = aspectRect.height();
                                            if (index_ratio < aspectRect.aspectRatio()) {
                                                aspectRect.resizeWidth(offset_x * index_ratio, 3);
                                            }
                                        }
                                    }
                                    break;
                                case 8:
                                    // thực hiện kéo thả, dịch chuyển toàn bộ vùng chỉnh sửa
                                    float rectWidth = aspectRect.width();
                                    float rectHeight = aspectRect.height();
                                    float shiftX = currentPoint.x - (rectWidth / 2.0F + aspectRect.left);
                                    float shiftY = currentPoint.y - (rectHeight / 2.0F + aspectRect.top);
                                    aspectRect.offsetAlong(shiftX, 1);
                                    aspectRect.offsetAlong(shiftY, 2);

                                    // giới hạn vị trí theo chiều ngang
                                    if (aspectRect.left < overlay.borderBounds.left) {
                                        aspectRect.alignEdge(overlay.borderBounds.left, 1);
                                    } else if (overlay.borderBounds.right < aspectRect.right) {
                                        aspectRect.alignEdge(overlay.borderBounds.right, 3);
                                    }
                                    // giới hạn vị trí theo chiều dọc
                                    if (aspectRect.top < overlay.borderBounds.top) {
                                        aspectRect.alignEdge(overlay.borderBounds.top, 2);
                                    } else if (overlay.borderBounds.bottom < aspectRect.bottom) {
                                        aspectRect.alignEdge(overlay.borderBounds.bottom, 4);
                                    }
                                default:
                                    break;
                            }

                            // đặt lại vùng chỉnh sửa
                            overlay.cropBounds.copyFrom(aspectRect);
                            break;
                    }
                    // The overlay is redrawn for every action, including touch-down, so the grid
                    // appears as soon as the finger lands.
                    overlay.invalidate();
                    // Consuming the event keeps the later move and up events of the gesture coming
                    // to this listener.
                    return true;
                }
                // Original mode reports the touch as not handled.
                return false;
        }
    }
}
