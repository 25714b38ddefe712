package com.jalrera.MetricConversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Density helpers: 160 dpi is the baseline, so at 480 dpi the scale is 3.0 and 10 dp equals 30 px.
 */
public class GraphicsLib {
    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi / 160.0f;
    }

    public static float dpToPixel(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dpValue * (metrics.densityDpi / 160f);
    }

    public static float pixelToDp(Context context, float pixelValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return pixelValue / (metrics.densityDpi / 160f);
    }

    public static void drawYCenteredText(Canvas canvas, Paint paint, int x, int y, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Moving the baseline by half of (descent + ascent) centers the glyphs vertically on y.
        canvas.drawText(text, x, y - ((paint.descent() + paint.ascent()) / 2f), paint);
    }

    public static final int DIVISOR_LINE_HEIGHT = 4;
    /**
     * Draws a fraction centered on x, with the divisor line at y. The numerator sits above the
     * line and the denominator below it. The paint's stroke settings are restored afterwards.
     */
    public static void drawFraction(Canvas canvas, Paint paint, int x, int y, String numerator, String denominator, float scale) {
        CellSize vNumeratorSize = new CellSize();
        CellSize vDenominatorSize = new CellSize();

        // Now calculate the actual size depending on the scale
        CellSize vTotalSize = getFractionSize(paint, numerator, denominator, vNumeratorSize, vDenominatorSize, scale);

        // Draw at location specified, with the center of the divisor line crossing x,y
        int divisorLineHeight = getScaledCoord(DIVISOR_LINE_HEIGHT, scale);

        // The numerator text is above the divisor line
        canvas.drawText(numerator, x - (vNumeratorSize.width() / 2), y - (divisorLineHeight / 2), paint);

        // Draw the divisor line
        // Set the paint stroke width and style for the line, save the old values and restore when done.
        float vOldStrokeWidth = paint.getStrokeWidth();
        Paint.Style vOldStyle = paint.getStyle();
        try {
            // The line is one dp thick; the finally block restores the caller's paint even if
            // drawing throws.
            paint.setStrokeWidth(scale);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x - (vTotalSize.width() / 2), y, x + (vTotalSize.width() / 2), y, paint);
        } finally {
            paint.setStrokeWidth(vOldStrokeWidth);
            paint.setStyle(vOldStyle);
        }

        // denominator is below the divisor line
        canvas.drawText(denominator, x - (vDenominatorSize.width() / 2), y + (divisorLineHeight / 2) + vDenominatorSize.height(), paint);
    }


    /**
     * Fills numeratorSize and denominatorSize as outputs. The total width is the wider part; the
     * total height is both parts plus the divisor gap.
     */
    public static CellSize getFractionSize(Paint paint, String numerator, String denominator, CellSize numeratorSize, CellSize denominatorSize, float scale) {
        // Calculate the size of a fraction from how large the top part is and how large the bottom part is
        // Update numeratorSize and denominatorSize, and return totalSize

        Rect vTextRect = new Rect();

        // Get the width and height of the two cells
        paint.getTextBounds(numerator, 0, numerator.length(), vTextRect);
        numeratorSize.set(vTextRect.width(), vTextRect.height());

        paint.getTextBounds(denominator, 0, denominator.length(), vTextRect);
        denominatorSize.set(vTextRect.width(), vTextRect.height());

        return new CellSize(Math.max(numeratorSize.width(), denominatorSize.width()),
                numeratorSize.height() + getScaledCoord(DIVISOR_LINE_HEIGHT, scale) + denominatorSize.height());
    }

    public static int getScaledCoord(int coord, float scale)
    {
        // Truncates toward zero: 16 dp at scale 1.5 gives 24, and 5 at 1.5 gives 7.
        return (int) (coord * scale);
    }

}
