/*
 * Lays out a table of rows and paints it into a custom View. setWorkingData stores the rows and
 * calls calcWorkingSizes, which measures each cell to fix three column widths and the view's total
 * size. onMeasure reports that size, and onDraw paints the table once into a cached bitmap that is
 * reused until new data arrives. A row whose first cell starts with "_HEADING_" is a bold one-cell
 * heading that may wrap at "->". A row whose second cell is "<numerator>" draws a fraction in the
 * middle column, and any other row draws three text cells.
 */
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

import java.util.ArrayList;

public class WorkingView extends View {
    public static final int FONT_SIZE = 18;
    public static final int HEADER_FONT_SIZE = 18;
    public static final int TOP_PADDING = 16;
    public static final int BOTTOM_PADDING = 16;
    public static final int COL0_LEFT_PADDING = 12;
    public static final int COL0_RIGHT_PADDING = 12;
    public static final int COL1_LEFT_PADDING = 0;
    public static final int COL1_RIGHT_PADDING = 0;
    public static final int COL2_LEFT_PADDING = 12;
    public static final int COL2_RIGHT_PADDING = 12;
    public static final int X_OFFSET_WRAPPED_HEADING = 20;
    /**
     * Each row is a String array; non-heading rows need at least three cells, and fraction rows at
     * least six.
     */
    private ArrayList<String[]> FWorkingData;
    /**
     * Parallel to FWorkingData: entry i holds one size for a heading row and three for any other
     * row, rebuilt only by calcWorkingSizes.
     */
    private ArrayList<CellSize[]> FCellSizes;
    /**
     * Pixel widths of the three columns including their padding; heading rows are left out, so a
     * long heading never widens the table.
     */
    private int[] FColWidths = {0, 0, 0};
    float FScale = 1.0F;
    /**
     * Both stay 0 until data is set, so onMeasure reports an empty view before then.
     */
    int FViewWidth = 0;
    int FViewHeight = 0;
    
    Paint FDefaultPaint;
    Paint FHeadingPaint;
    /**
     * Off-screen copy of the painted table; null means it must be repainted on the next onDraw.
     */
    private Bitmap FBitmap;
    private Canvas FCanvas;

    public WorkingView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init() {
        FCellSizes = new ArrayList<CellSize[]>();
    	// All font sizes and paddings below are design values converted through FScale by
    	// GraphicsLib.
    	FScale = GraphicsLib.getScale(this.getContext());
    	FDefaultPaint = new Paint();
    	FDefaultPaint.setTextSize(GraphicsLib.getScaledCoord(FONT_SIZE, FScale));
    	FDefaultPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        FDefaultPaint.setAntiAlias(true);
        FDefaultPaint.setStyle(Paint.Style.FILL);
        FDefaultPaint.setStrokeWidth(0);
        FDefaultPaint.setColor(Color.BLACK);
    	FHeadingPaint = new Paint();
    	FHeadingPaint.setTextSize(GraphicsLib.getScaledCoord(HEADER_FONT_SIZE, FScale));
    	FHeadingPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        FHeadingPaint.setAntiAlias(true);
        FHeadingPaint.setStyle(Paint.Style.FILL);
        FHeadingPaint.setStrokeWidth(0);
        FHeadingPaint.setColor(Color.BLACK);
        FCanvas = null;
        FBitmap = null;
        FViewWidth = 0;
        FViewHeight = 0;
    }

    public void setWorkingData(ArrayList<String[]> AData){
        FWorkingData = AData;
        // Sizes must be recomputed before the cache is dropped and layout is requested, because
        // onMeasure and drawWorking read the new FViewWidth, FViewHeight and FCellSizes.
        calcWorkingSizes(); 
        FCanvas = null;
        FBitmap = null;
        invalidate();
        requestLayout();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for exactly the table size worked out
        // in calcWorkingSizes.
        setMeasuredDimension(FViewWidth, FViewHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
        // Nothing is drawn, and no bitmap is made, until setWorkingData has run.
        if (FWorkingData == null) {
            return;
        }
        // The table is painted only once per data set; later draws just copy the cached bitmap.
        if (FBitmap == null) {
        	FBitmap = Bitmap.createBitmap(FViewWidth, FViewHeight, Bitmap.Config.ARGB_8888);
            FCanvas = new Canvas(FBitmap);
            FBitmap.eraseColor(this.getResources().getColor(R.color.lighterGrey));
            drawWorking(FCanvas);
        }
        canvas.drawBitmap(FBitmap, 0, 0, FDefaultPaint);
    }

	private void drawWorking(Canvas canvas) {
        if (FWorkingData == null) {
            return; 
        }
        int ySpacing = GraphicsLib.getScaledCoord(18, FScale);
        int y = GraphicsLib.getScaledCoord(TOP_PADDING, FScale);
        Rect bounds = new Rect();
        int i, x, j, fh, rh;
        String s;
        for (i = 0; i < FWorkingData.size(); i++) {
            CellSize[] sizes = FCellSizes.get(i);
            if(FWorkingData.get(i)[0].startsWith("_HEADING_")){
                rh = sizes[0].height();
                s = FWorkingData.get(i)[0];
                s = s.substring("_HEADING_".length());
                FHeadingPaint.getTextBounds(s, 0, s.length(), bounds);
                int w = bounds.width();
                int h = bounds.height();
                // Same overflow test as adjustWrappedHeadingCellSize, so the drawn lines match the
                // row height reserved there.
                if((GraphicsLib.getScaledCoord(COL0_LEFT_PADDING, FScale) + w) > FViewWidth){
                    j = s.indexOf("->");
                    if(j != -1){
	                    String s1;
	                    // The character just before the arrow is dropped too: for "Metres ->
	                    // Feet", j is 7, the first line is "Metres" and the second is "-> Feet".
	                    if(j > 0){
	                        s1 = s.substring(0, j - 1);
	                    } else {
	                        s1 = s.substring(0, j);
						}
                        FHeadingPaint.getTextBounds(s1, 0, s1.length(), bounds);
                        h = bounds.height();
                        x = GraphicsLib.getScaledCoord(COL0_LEFT_PADDING, FScale);
                        canvas.drawText(s1, x, h + y, FHeadingPaint);
                        String s2 = s.substring(j);
                        FHeadingPaint.getTextBounds(s2, 0, s2.length(), bounds);
                        // The second line is indented, and its baseline sits one line height below
                        // the first.
                        x = GraphicsLib.getScaledCoord(COL0_LEFT_PADDING + X_OFFSET_WRAPPED_HEADING, FScale);
                        canvas.drawText(s2, x, h + y + bounds.height(), FHeadingPaint);
                    } else {
                        // Can't split string. Just fit as much in as possible.
                        x = GraphicsLib.getScaledCoord(COL0_LEFT_PADDING, FScale);
                        canvas.drawText(s, x, h + y, FHeadingPaint);
					}
                } else {
                    // Fits on one line.
                    x = GraphicsLib.getScaledCoord(COL0_LEFT_PADDING, FScale);
                    canvas.drawText(s, x, h + y, FHeadingPaint);
				}
            } else {
                // A data row is as tall as its tallest cell.
                rh = Math.max(sizes[0].height(), Math.max(sizes[1].height(), sizes[2].height()));
                String[] workingRow = FWorkingData.get(i);
                fh = sizes[0].height();
                x = GraphicsLib.getScaledCoord(COL0_LEFT_PADDING, FScale);
                // This baseline centres the cell vertically in the row: with y 16, rh 30 and fh 20
                // it is 16 + 5 + 20 = 41.
                canvas.drawText(workingRow[0], x, y + ((rh - fh) / 2) + fh, FDefaultPaint);
                if (workingRow[1].equals("<numerator>")) {
                    // work out center point of col1
                    int cx = FColWidths[0] + FColWidths[1] / 2;
					// The fraction is built from cells 2 and 5 and centred on the row's vertical
					// midpoint; column 2 stays empty for these rows.
					GraphicsLib.drawFraction(canvas, FDefaultPaint, cx, y + rh / 2, workingRow[2], workingRow[5], FScale);
                } else {
                    fh = sizes[1].height();
                    // Centres the text in column 1: with column 0 at 100, column 1 at 60 and text
                    // 40 wide, x is 100 + 0 + 10 = 110.
                    x = FColWidths[0] + GraphicsLib.getScaledCoord(COL1_LEFT_PADDING, FScale) + ((FColWidths[1] - sizes[1].width()) / 2);
                    canvas.drawText(workingRow[1], x, y + ((rh - fh) / 2) + fh, FDefaultPaint);
					fh = sizes[2].height();
                    // Column 2 is left-aligned after its padding.
                    x = FColWidths[0] + FColWidths[1] + GraphicsLib.getScaledCoord(COL2_LEFT_PADDING, FScale);
                    canvas.drawText(workingRow[2], x, y + ((rh - fh) / 2) + fh, FDefaultPaint);
                }
            }
            // drawWorking adds the gap after every row, so it must stay in step with the per-row
            // heights summed in calcWorkingSizes.
            y = y + rh + ySpacing;
        }
	}
	
	
	/**
	 * Works in two passes. The first measures each cell, keeps the widest non-heading cell per
	 * column, and then adds each column's padding. The second runs once the total width is known:
	 * it lets over-wide headings grow to two lines, then sums the row heights, the 18-unit gaps
	 * between rows, and the top and bottom padding.
	 */
	private void calcWorkingSizes() {
		int i, rh, y;
		CellSize[] sizes;
		
        FColWidths[0] = 0;
        FColWidths[1] = 0;
        FColWidths[2] = 0;
        FCellSizes.clear();
        for(i = 0; i < FWorkingData.size(); i++){
        	sizes = getRowCellSizes(FWorkingData.get(i));
        	FCellSizes.add(sizes);
            if(!FWorkingData.get(i)[0].startsWith("_HEADING_")){
                FColWidths[0] = Math.max(FColWidths[0], sizes[0].width());
                FColWidths[1] = Math.max(FColWidths[1], sizes[1].width());
                FColWidths[2] = Math.max(FColWidths[2], sizes[2].width());
            }
        }
        // Padding is added once per column after the maxima; with the current constants, columns 0
        // and 2 gain 24 design units each and column 1 gains none.
        FColWidths[0] += GraphicsLib.getScaledCoord(COL0_LEFT_PADDING + COL0_RIGHT_PADDING, FScale);
        FColWidths[1] += GraphicsLib.getScaledCoord(COL1_LEFT_PADDING + COL1_RIGHT_PADDING, FScale);
        FColWidths[2] += GraphicsLib.getScaledCoord(COL2_LEFT_PADDING + COL2_RIGHT_PADDING, FScale);
        // The table width is only the column sum, so any heading wider than this must wrap or
        // overflow.
        FViewWidth = FColWidths[0] + FColWidths[1] + FColWidths[2];
        
        y = GraphicsLib.getScaledCoord(TOP_PADDING, FScale);
        for(i = 0; i < FWorkingData.size(); i++){
            sizes = FCellSizes.get(i);
            if(FWorkingData.get(i)[0].startsWith("_HEADING_")){
                // Changes the CellSize object held in FCellSizes in place, so drawWorking later
                // sees the wrapped height.
                adjustWrappedHeadingCellSize(FWorkingData.get(i)[0], FCellSizes.get(i)[0], FViewWidth);
                rh = sizes[0].height();
            } else {
                rh = Math.max(sizes[0].height(), Math.max(sizes[1].height(), sizes[2].height()));            			
			}
            // The row gap is counted between rows only, not after the last one.
            if (i != FWorkingData.size() - 1) {
                rh += GraphicsLib.getScaledCoord(18, FScale);            	
			}
            y += rh;
        }
        FViewHeight = y + GraphicsLib.getScaledCoord(BOTTOM_PADDING, FScale);
	}

	/**
	 * Returns one size for a heading, measured in bold without its prefix, and three for other
	 * rows. A fraction row's middle size comes from GraphicsLib.getFractionSize, and its third
	 * entry is a fresh CellSize because nothing is drawn there.
	 */
	private CellSize[] getRowCellSizes(String[] workingRow){
        Rect bounds = new Rect();
        if(workingRow[0].startsWith("_HEADING_")){
            String s = workingRow[0];
            s = s.substring("_HEADING_".length());
            FHeadingPaint.getTextBounds(s, 0, s.length(), bounds);
            return new CellSize[]{new CellSize(bounds.width(), bounds.height())};
        } else {
            FDefaultPaint.getTextBounds(workingRow[0], 0, workingRow[0].length(), bounds);
            CellSize cellSize1 = new CellSize(bounds.width(), bounds.height());
            CellSize cellSize2;
            CellSize cellSize3;
            if (workingRow[1].equals("<numerator>")) {
            	CellSize numeratorSize = new CellSize();
            	CellSize denominatorSize = new CellSize();
            	cellSize2 = GraphicsLib.getFractionSize(FDefaultPaint, workingRow[2], workingRow[5], numeratorSize, denominatorSize, FScale);
            	cellSize3 = new CellSize();
            } else {
            	FDefaultPaint.getTextBounds(workingRow[1], 0, workingRow[1].length(), bounds);
            	cellSize2 = new CellSize(bounds.width(), bounds.height());
            	FDefaultPaint.getTextBounds(workingRow[2], 0, workingRow[2].length(), bounds);
            	cellSize3 = new CellSize(bounds.width(), bounds.height());
            }
            return new CellSize[] { cellSize1, cellSize2, cellSize3 };
        }
	}

	/**
	 * Replaces a heading's size with its two-line size when it is too wide for maxWidth and
	 * contains "->". A heading that fits, or a too-wide one with no arrow, keeps its one-line
	 * size.
	 */
	private void adjustWrappedHeadingCellSize(String sourceText, CellSize cellSize, int maxWidth){
        
        if (!(sourceText.startsWith("_HEADING_"))){
            return;
        }
                       
        Rect bounds = new Rect();        
        String displayText = sourceText.substring("_HEADING_".length());
        FHeadingPaint.getTextBounds(displayText, 0, displayText.length(), bounds);
        // The width is measured at the scaled font size, the same test as the one in drawWorking.
        int w = bounds.width();
        if ((GraphicsLib.getScaledCoord(COL0_LEFT_PADDING, FScale) + w) <= maxWidth){
        	return;
        }
        
        int j = displayText.indexOf("->");
        if (j == -1) {
        	return;
        }
        
        String s1;
        if (j > 0) {
            s1 = displayText.substring(0, j - 1);
        } else {
            s1 = displayText.substring(0, j); 
		}
        FHeadingPaint.getTextBounds(s1, 0, s1.length(), bounds);
        CellSize size1 = new CellSize(bounds.width(), bounds.height());
        
        String s2 = displayText.substring(j);
        FHeadingPaint.getTextBounds(s2, 0, s2.length(), bounds);
        CellSize size2 = new CellSize(bounds.width(), bounds.height());
        
        // The width allows for the second line's indent, and the height stacks both lines to match
        // the two baselines drawWorking uses.
        cellSize.set(
        	Math.max(size1.width(), GraphicsLib.getScaledCoord(X_OFFSET_WRAPPED_HEADING, FScale) + size2.width()), 
        	size1.height() + size2.height()
        );
    }
}
