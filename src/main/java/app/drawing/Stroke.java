/*
 * Holds one brush stroke: its brush settings, a queue of incoming touch points, and PathSets whose
 * path counts follow the segment, nesting and mirror settings. addPoint queues points that differ
 * from the previous one, under a lock on the queue. createSegments cuts a length range out of
 * every stored path into new Path objects and leaves the stored paths unchanged.
 */
package app.drawing;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** stores Paths and metadata required for drawing a brush stroke **/
public class Stroke extends BrushSettings {
    public final ConcurrentLinkedQueue<PointF> pointQueue = new ConcurrentLinkedQueue<>();
    public final int index;
    public final PathSet[] pathSets;
    public final List<float[]> segmentRanges = Collections.synchronizedList(new ArrayList<>());


    public PointF lastPoint;

    /** The symmetry centre's displacement from the middle of the canvas. */
    public PointF origin;

    public float lastLength;

    public Stroke(int idx, BrushSettings strokeSettings) {
        super(strokeSettings);
        index = idx;
        // For example, nested with 8 segments and 4 inner segments, mirrored, gives 8 PathSets of
        // 8 paths each. Not nested with 6 segments, mirrored, gives 1 PathSet of 12 paths.
        pathSets = this.nested ? new PathSet[super.segments] : new PathSet[1];
        int capacity = this.nested ? innerSegments : super.segments;
        if (mirrored) capacity *= 2;
        for(int i = 0; i< pathSets.length; ++i) {
            // Paths are closed only when the settings say closed and keepOpen is off.
            pathSets[i] = new PathSet(capacity, closed && !keepOpen);
        }

        lastLength = 0;

        lastPoint = null;
    }

    public final List<Path[]> createSegments(float min, float max) {
        ArrayList<Path[]> pathsCopy = new ArrayList<>();
        for (PathSet pathSet : pathSets) {
            int capacity = pathSet.paths.length;
            Path[] paths = new Path[capacity];
            // segmentEnd is reset for each PathSet, so a negative max resolves separately per set.
            float segmentEnd = max;
            PathMeasure refMeasure = new PathMeasure();
            for (int i = 0; i < capacity; ++i) {
                refMeasure.setPath(pathSet.paths[i], false);
                // Zero-length paths are copied whole.
                if (refMeasure.getLength() == 0) {
                    paths[i] = new Path(pathSet.paths[i]);
                    continue;
                }
                //a negative end takes the length of the first non-empty path of this set
                if (segmentEnd < 0) {
                    segmentEnd = refMeasure.getLength();
                }
                try {
                    Path path = new Path();
                    // If getSegment returns false or throws, that slot stays null, so callers may
                    // receive null entries.
                    if (refMeasure.getSegment(min, segmentEnd, path, true)) {
                        //appends a zero-length move after the segment
                        path.rMoveTo(0, 0);
                        paths[i] = path;
                    } else {
                        Log.e("PathManager", "failed to create drawable segment " + min + " to " + segmentEnd + " for path of length " + refMeasure.getLength());
                    }
                } catch (Exception e) {
                    Log.e("PathManager", "failed to create drawable segment " + min + " to " + segmentEnd + " for path of length " + refMeasure.getLength(), e);
                }
            }
            pathsCopy.add(paths);
        }

        return pathsCopy;
    }

    public void addPoint(PointF point) {
        // PointF.equals compares coordinates, so a repeat of the last point is dropped. lastPoint
        // stores a copy, while the queue keeps the caller's own object.
        if (point == null || point.equals(lastPoint)) {
            return;
        }
        synchronized(pointQueue) {
            lastPoint = new PointF(point.x, point.y);
            pointQueue.add(point);
        }
    }

    @Override
    public String toString() {
        // The stroke index is prefixed in brackets, for example "[3] " followed by the settings
        // text.
        return "[" + index + "] " + super.toString();
    }
}
