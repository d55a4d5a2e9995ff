// Stand-in for the HintCaseAssets library (com.joanfuentes:HintCaseAssets), which no registry
// serves here: a circle around the target, a little wider than it, left clear by the overlay.
package com.joanfuentes.hintcaseassets.shapes;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.joanfuentes.hintcase.Shape;

public class CircularShape extends Shape {
    private static final float MARGIN_DP = 8f;

    private float centerX;
    private float centerY;
    private float radius;

    @Override
    public void setShapeInfo(View target, Rect targetRect) {
        float margin = MARGIN_DP * target.getResources().getDisplayMetrics().density;
        centerX = targetRect.exactCenterX();
        centerY = targetRect.exactCenterY();
        radius = Math.max(targetRect.width(), targetRect.height()) / 2f + margin;
    }

    @Override
    public void addTo(Path path) {
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
    }

    @Override
    public float getTop() {
        return centerY - radius;
    }

    @Override
    public float getBottom() {
        return centerY + radius;
    }
}
