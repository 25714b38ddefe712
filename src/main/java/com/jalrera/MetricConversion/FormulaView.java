package com.jalrera.MetricConversion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a conversion formula once into a cached bitmap, as three columns: left side, middle (plain
 * text or a fraction), right side. The view sizes itself exactly to the formula.
 */
public class FormulaView extends View {
    private static final int FONT_SIZE = 18;
    private static final int TOP_PADDING = 16;
    private static final int BOTTOM_PADDING = 16;

    private static final int COL0_LEFT_PADDING = 12;
    private static final int COL0_RIGHT_PADDING = 12;
    private static final int COL1_LEFT_PADDING = 0;
    private static final int COL1_RIGHT_PADDING = 0;
    private static final int COL2_LEFT_PADDING = 12;
    private static final int COL2_RIGHT_PADDING = 12;


    private float FScale = 1.0f;

    private int[] FColWidths;
    private CellSize[] FCellSizes;

    private int FViewWidth;
    private int FViewHeight;

    private String[] FFormulaData;

    private Paint FPaint;
    private Canvas FCanvas;
    private Bitmap FBitmap;

    public FormulaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        FColWidths = new int[]{0,0,0};
        FCellSizes = new CellSize[] {new CellSize(), new CellSize(), new CellSize()};
        // The screen density scale; padding and font size are given in dp and converted through
        // it.
        FScale = GraphicsLib.getScale(getContext());

        FPaint = new Paint();
        FPaint.setTextSize(GraphicsLib.getScaledCoord(FONT_SIZE, FScale));
        FPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        FPaint.setAntiAlias(true);
        FPaint.setStyle(Paint.Style.FILL);
        FPaint.setStrokeWidth(0.0f);
        FPaint.setColor(Color.BLACK);

        FCanvas = null;
        FBitmap = null;

        FViewWidth = 0;
        FViewHeight = 0;
    }

    // FFormulaData is an array of strings: index 0 = left side, index 1 = middle.
    // If index 1 is "<numerator>", the middle is a fraction (numerator at index 2, denominator at index 5)
    // and the right side is at index 7; otherwise the right side is at index 2.
    public void setFormulaData(String[] formulaData)
    {
        FFormulaData = formulaData;

        // Sizes must be worked out before layout, because onMeasure only reports FViewWidth and
        // FViewHeight.
        calcFormulaSizes();

        // remove any old data we don't need
        FCanvas = null;
        // Dropping the bitmap makes the next onDraw render the new formula at the new size.
        FBitmap = null;

        invalidate();

        // This forces onMeasure() and onLayout() to be called
        requestLayout();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always uses the size from calcFormulaSizes; this is
        // 0 x 0 until data is set.
        setMeasuredDimension(FViewWidth, FViewHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (FFormulaData == null) {
            return;
        }

        if (FFormulaData.length == 0) {
            return;
        }

        // If no old data we can reuse, create a new bitmap/canvas to render to
        if (FBitmap == null)
        {
            // The bitmap is created only when null and is reused on later draws until new data is
            // set.
            FBitmap = Bitmap.createBitmap(FViewWidth, FViewHeight, Bitmap.Config.ARGB_8888);
            FCanvas = new Canvas(FBitmap);

            FBitmap.eraseColor(this.getResources().getColor(R.color.lighterGrey));

            drawFormula(FCanvas);
        }

        // Draw the FBitmap
        canvas.drawBitmap(FBitmap, 0.0f, 0.0f, FPaint);
    }

    private void drawFormula(Canvas canvas) {
        // 'XXXX(UNITSNAMEa) = XXXX(UNITSNAMEb)'

        // Get the max cell height
        int vMaxCellHeight = StrictMath.max(StrictMath.max(FCellSizes[0].height(), FCellSizes[1].height()), FCellSizes[2].height());

        int vCurrX;
        int vCurrY;


        // Column (top-down)
        vCurrY = GraphicsLib.getScaledCoord(TOP_PADDING, FScale);

        // row
        vCurrY += FCellSizes[0].height();

        // Column (left-right)
        vCurrX = GraphicsLib.getScaledCoord(COL0_LEFT_PADDING, FScale);

        // Center this cell vertically within the tallest cell
        vCurrY += ((vMaxCellHeight - FCellSizes[0].height()) / 2);

        // drawText places text by its baseline, so y is the top padding plus the cell height, plus
        // half the gap to the tallest cell.
        canvas.drawText(FFormulaData[0], vCurrX, vCurrY, FPaint);


        // Column (top-down)
        vCurrY = GraphicsLib.getScaledCoord(TOP_PADDING, FScale);
        // Middle
        vCurrY += vMaxCellHeight / 2;

        // Column (left-right)
        vCurrX = FColWidths[0];
        int vNextCol = 2;
        // The "<numerator>" marker means a fraction layout; in that case the right side is read
        // from index 7 instead of 2.
        if (FFormulaData[1].equals("<numerator>"))
        {
            // fraction
            vNextCol = 7;       // the next formula data column to draw

            // drawFraction centers on x, so x is moved to the middle of column 1.
            vCurrX += (FColWidths[1] / 2);

            // In drawFraction, y is the center of the divisor line, so here it is the vertical
            // middle of the tallest cell.
            GraphicsLib.drawFraction(canvas, FPaint, vCurrX, vCurrY, FFormulaData[2], FFormulaData[5], FScale);
        } else {
            // implied multiplication
            vCurrY = GraphicsLib.getScaledCoord(TOP_PADDING, FScale);

            // add the height of this (i.e. middle, units name) field
            vCurrY += FCellSizes[1].height();

            // add half of the difference between the maximum cell height for this row and this cell's height
            // this sets the relevant cell item to be centered vertically within it's bounding rect
            vCurrY += (vMaxCellHeight - FCellSizes[1].height()) / 2;

            vCurrX += GraphicsLib.getScaledCoord(COL1_LEFT_PADDING, FScale);
            vCurrX += (FColWidths[1] - FCellSizes[1].width()) / 2;  // center within the cell

            canvas.drawText(FFormulaData[1], vCurrX, vCurrY, FPaint);
        }

        // left justified
        vCurrX = FColWidths[0] + FColWidths[1] + GraphicsLib.getScaledCoord(COL2_LEFT_PADDING, FScale);
        // Right side is left-justified after columns 0 and 1, and vertically centered like column
        // 0.
        vCurrY = GraphicsLib.getScaledCoord(TOP_PADDING, FScale) +  (vMaxCellHeight - FCellSizes[2].height()) / 2 + FCellSizes[2].height();     // height of bottom row cell

        canvas.drawText(FFormulaData[vNextCol], vCurrX, vCurrY, FPaint);
    }


    /**
     * Measures each cell and derives the column widths and view size. The array must hold enough
     * entries for its layout: at least 3, or at least 8 for a fraction.
     */
    private void calcFormulaSizes() {
        // Calculate the size of each of the strings in the formula, so the appropriate column widths can be set.

        FColWidths[0] = FColWidths[1] = FColWidths[2] = 0;
        FCellSizes[0].set(0,0);
        FCellSizes[1].set(0,0);
        FCellSizes[2].set(0,0);

        FViewWidth = 0;
        FViewHeight = 0;
        // An empty array leaves a 0 x 0 view, and onDraw skips it.
        if (FFormulaData.length == 0)
            return;

        Rect vTextRect = new Rect();

        FPaint.getTextBounds(FFormulaData[0], 0, FFormulaData[0].length(), vTextRect);
        FCellSizes[0].set(vTextRect.width(), vTextRect.height());

        int vNextCol = 2;
        if (FFormulaData[1].equals("<numerator>"))
        {
            // fraction
            vNextCol = 7;       // the next formula data column to draw

            CellSize vNumeratorSize = new CellSize();
            CellSize vDenominatorSize = new CellSize();

            // This replaces the CellSize object in slot 1 rather than setting it in place.
            FCellSizes[1] = GraphicsLib.getFractionSize(FPaint, FFormulaData[2], FFormulaData[5], vNumeratorSize, vDenominatorSize, FScale);
        }
        else
        {
            FPaint.getTextBounds(FFormulaData[1], 0, FFormulaData[1].length(), vTextRect);
            FCellSizes[1].set(vTextRect.width(), vTextRect.height());
        }

        FPaint.getTextBounds(FFormulaData[vNextCol], 0, FFormulaData[vNextCol].length(), vTextRect);
        FCellSizes[2].set(vTextRect.width(), vTextRect.height());

        // Column widths include the scaled left and right padding
        FColWidths[0] = FCellSizes[0].width() + GraphicsLib.getScaledCoord(COL0_LEFT_PADDING + COL0_RIGHT_PADDING, FScale);
        FColWidths[1] = FCellSizes[1].width() + GraphicsLib.getScaledCoord(COL1_LEFT_PADDING + COL1_RIGHT_PADDING, FScale);
        FColWidths[2] = FCellSizes[2].width() + GraphicsLib.getScaledCoord(COL2_LEFT_PADDING + COL2_RIGHT_PADDING, FScale);

        FViewWidth = FColWidths[0] + FColWidths[1] + FColWidths[2];

        FViewHeight = StrictMath.max(FCellSizes[0].height(), FCellSizes[1].height());
        // The height is the tallest cell plus the scaled top and bottom padding.
        FViewHeight = GraphicsLib.getScaledCoord(TOP_PADDING, FScale) + StrictMath.max(FViewHeight, FCellSizes[2].height()) + GraphicsLib.getScaledCoord(BOTTOM_PADDING, FScale);

    }
}
