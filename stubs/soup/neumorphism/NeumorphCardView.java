// Stand-in for the Neumorphism library (soup.neumorphism), which no registry serves here.
// A FrameLayout card drawn as a rounded rectangle in its background colour with two hard shadows:
// shape type FLAT (0) casts them outside the card (light to the top left, dark to the bottom
// right), PRESSED (1) draws them inside its edges (dark at the top left, light at the bottom
// right), BASIN (2) draws both. It takes no xml attributes of its own.
package soup.neumorphism;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NeumorphCardView extends FrameLayout {
    public static final int FLAT = 0;
    public static final int PRESSED = 1;
    public static final int BASIN = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path card = new Path();
    private final Path shifted = new Path();
    private final Path shadow = new Path();
    private final RectF rect = new RectF();
    private final float cornerRadius;
    private final float shadowSize;
    private int shapeType = FLAT;
    private int cardColor = Color.rgb(0xEC, 0xF0, 0xF3);
    private int shadowColorLight = Color.WHITE;
    private int shadowColorDark = Color.rgb(0xD1, 0xD9, 0xE6);

    public NeumorphCardView(Context context) {
        this(context, null);
    }

    public NeumorphCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NeumorphCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 12 * density;
        shadowSize = 4 * density;
        setWillNotDraw(false);
        // The content sits on the card, inside the room left for the shadows.
        int inset = Math.round(shadowSize);
        setPadding(getPaddingLeft() + inset, getPaddingTop() + inset,
                getPaddingRight() + inset, getPaddingBottom() + inset);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShadowColorLight(int color) {
        this.shadowColorLight = color;
        invalidate();
    }

    public void setShadowColorDark(int color) {
        this.shadowColorDark = color;
        invalidate();
    }

    /** The card's own fill colour (drawn by the card, not as the view's background). */
    @Override
    public void setBackgroundColor(int color) {
        this.cardColor = color;
        invalidate();
    }

    public int getCardBackgroundColor() {
        return cardColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The card sits inside the view, leaving room for shadows cast outside it.
        rect.set(shadowSize, shadowSize, getWidth() - shadowSize, getHeight() - shadowSize);
        card.reset();
        card.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        if (shapeType == FLAT) {
            drawShadow(canvas, -shadowSize, shadowColorLight, true);
            drawShadow(canvas, shadowSize, shadowColorDark, true);
        }
        paint.setColor(cardColor);
        canvas.drawPath(card, paint);
        if (shapeType == PRESSED || shapeType == BASIN) {
            drawShadow(canvas, shadowSize, shadowColorDark, false);
            drawShadow(canvas, -shadowSize, shadowColorLight, false);
        }
    }

    /**
     * Outside: the card moved by offset, less the card. Inside: the card less the card moved by
     * offset, i.e. the band along the edges the offset moves away from.
     */
    private void drawShadow(Canvas canvas, float offset, int color, boolean outside) {
        shifted.reset();
        card.offset(offset, offset, shifted);
        if (outside) {
            shadow.op(shifted, card, Path.Op.DIFFERENCE);
        } else {
            shadow.op(card, shifted, Path.Op.DIFFERENCE);
        }
        paint.setColor(color);
        canvas.drawPath(shadow, paint);
    }
}
