/*
 * Bundles a fixed number of Paths, all allocated up front so no slot is null, with a reusable
 * PathMeasure, a closed flag and a point array that starts null.
 */
package app.drawing;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

/** stores Paths used to draw strokes**/
public class PathSet {

    public final Path[] paths;
    public final boolean closed;
    public final PathMeasure measure;
    public PointF[] points;

    public PathSet(int capacity, boolean pathsClosed) {
        measure = new PathMeasure();
        points = null;
        closed = pathsClosed;
        paths = new Path[capacity];
        for (int i = 0; i < capacity; i++) {
            paths[i] = new Path();
        }
    }

}
