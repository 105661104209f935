/*
 * Draws a horizontal line through the vertical middle of the shape's bounds, split into one
 * equal-length segment per color. It draws with the caller's Paint, overwriting that Paint's
 * stroke width and color.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class SegmentedLineShape extends Shape {

    private float strokeWidth;
    private int[] colors;

    public SegmentedLineShape(float strokeWidth, int[] colors) {
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        int colorCount = colors.length;
        // partLength is a fraction of the width. With 4 colors it is 0.25, so on a width of 200
        // the second segment runs from x 50 to 100. With no colors the loop draws nothing.
        float partLength = 1f / colorCount;

        paint.setStrokeWidth(strokeWidth);
        int i = 0;
        // Each color gets an equal horizontal segment along the vertical center
        for (int color : colors) {
            paint.setColor(color);
            // ++i in the end x advances the index and puts each segment's end at the next
            // segment's start, so segments join without gaps.
            canvas.drawLine(
                    i * partLength * getWidth(),
                    getHeight() / 2f,
                    ++i * partLength * getWidth(),
                    getHeight() / 2f,
                    paint
            );
        }
    }
}
