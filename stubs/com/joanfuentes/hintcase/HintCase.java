// Stand-in for the HintCase library (com.joanfuentes:HintCase), which no registry serves here.
// show() adds an overlay to the given root view (the window's decor view): it draws the
// background colour over the whole screen with the target's shape left clear and holds the hint
// block's view, placed below the target when the target is in the upper half, above it
// otherwise. hide() removes it. The shape animators are kept but nothing is animated.
package com.joanfuentes.hintcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HintCase {
    private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(0xCC, 0, 0, 0);

    private final ViewGroup parent;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private View target;
    private Shape shape;
    private ShapeAnimator showShapeAnimator;
    private ShapeAnimator hideShapeAnimator;
    private ContentHolder hintBlock;
    private boolean closeOnTouchView = true;
    private Overlay overlay;

    public HintCase(View view) {
        this.parent = (ViewGroup) (view instanceof ViewGroup ? view : view.getRootView());
    }

    public HintCase setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public HintCase setTarget(View target, Shape shape) {
        this.target = target;
        this.shape = shape;
        return this;
    }

    public HintCase setShapeAnimators(ShapeAnimator showShapeAnimator, ShapeAnimator hideShapeAnimator) {
        this.showShapeAnimator = showShapeAnimator;
        this.hideShapeAnimator = hideShapeAnimator;
        return this;
    }

    public HintCase setHintBlock(ContentHolder hintBlock) {
        this.hintBlock = hintBlock;
        return this;
    }

    public HintCase setCloseOnTouchView(boolean closeOnTouchView) {
        this.closeOnTouchView = closeOnTouchView;
        return this;
    }

    public void show() {
        if (overlay != null) {
            return;
        }
        Context context = parent.getContext();
        overlay = new Overlay(context);
        // The overlay takes every touch, so the screen below does not answer while a hint shows.
        overlay.setClickable(true);
        if (closeOnTouchView) {
            overlay.setOnClickListener(v -> hide());
        }
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (hintBlock != null) {
            View block = hintBlock.getView(context, this, overlay);
            if (block != null) {
                overlay.block = block;
                overlay.addView(block);
            }
            hintBlock.onLayout();
        }
    }

    public void hide() {
        if (overlay != null) {
            parent.removeView(overlay);
            overlay = null;
        }
    }

    private class Overlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final Rect targetRect = new Rect();
        private View block;

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        /** Finds the target in this overlay's coordinates; false when there is none to show. */
        private boolean measureTarget() {
            if (target == null || shape == null || !target.isShown()) {
                return false;
            }
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            int left = targetLocation[0] - ownLocation[0];
            int top = targetLocation[1] - ownLocation[1];
            targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());
            shape.setShapeInfo(target, targetRect);
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (block == null || !measureTarget()) {
                return;
            }
            int height = bottom - top;
            int blockHeight = block.getMeasuredHeight();
            MarginLayoutParams params = (MarginLayoutParams) block.getLayoutParams();
            int blockTop;
            if (targetRect.exactCenterY() < height / 2f) {
                blockTop = Math.round(shape.getBottom()) + params.topMargin;
            } else {
                blockTop = Math.round(shape.getTop()) - params.bottomMargin - blockHeight;
            }
            blockTop = Math.max(params.topMargin, Math.min(blockTop, height - params.bottomMargin - blockHeight));
            block.layout(block.getLeft(), blockTop, block.getRight(), blockTop + blockHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (measureTarget()) {
                shape.addTo(path);
            }
            paint.setColor(backgroundColor);
            canvas.drawPath(path, paint);
        }
    }
}
