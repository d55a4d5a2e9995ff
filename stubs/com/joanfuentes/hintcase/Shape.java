// Stand-in for the HintCase library (com.joanfuentes:HintCase), which no registry serves here:
// the shape of the clear place the overlay leaves around its target.
package com.joanfuentes.hintcase;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

public abstract class Shape {

    /** Measures the target, given as a rectangle in the overlay's coordinates. */
    public abstract void setShapeInfo(View target, Rect targetRect);

    /** Adds the clear place to the path the overlay cuts out of its background. */
    public abstract void addTo(Path path);

    public abstract float getTop();

    public abstract float getBottom();
}
