/*
 * Draws a channel-versus-signal chart of scanned WiFi networks. It reads its data from static
 * fields of WiFiTwoPointFourActivity: the screen size, the channel, level and name arrays, their
 * used length, and the showSSID switch. The chart is a square sized to the smaller screen side and
 * divided into cells of one sixteenth of that side. onDraw recomputes the sizes, paints the
 * background, grid and axis labels, then draws each network as a triangle peaking at its channel
 * and level.
 */
package biz.zalrilin.networktoolsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Custom view that draws the WiFi networks as a graph of channel against signal level.
 */

public class WiFiGraphView extends View
{
    // --- VARIABLES - START
    private Paint drawPaint;
    private final int paintColor =  0xff000000;
    /**
     * All sizes derive from gridSize. For a 1600-pixel grid, cellSize is 100, offsetY is 400,
     * textSize is 50 and strokeSize is 6.
     */
    public int gridSize, offsetY, cellSize, textSize, strokeSize;
    // --- VARIABLES - END

    // --- CONSTRUCTOR - START
    public WiFiGraphView(Context context, AttributeSet attrs)  {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The smaller screen side sets the grid, so the square chart fits in either orientation.
        if(WiFiTwoPointFourActivity.screenWidth < WiFiTwoPointFourActivity.screenHeight)
            gridSize = WiFiTwoPointFourActivity.screenWidth;
        else
            gridSize = WiFiTwoPointFourActivity.screenHeight;
        cellSize = gridSize / 16;
        offsetY = cellSize * 4;
        textSize = cellSize / 2;
        strokeSize = textSize / 8;
        setupPaint();
    }
    // --- CONSTRUCTOR - END

    // --- DRAWING SETTINGS - START
    private void setupPaint() {
        // Setup paint with color and stroke styles
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(strokeSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setTextSize(textSize);
    }
    // --- DRAWING SETTINGS - END

    // --- DRAWING VIEW - START
    @Override
    public void onDraw(Canvas canvas) {
        // Sizes are worked out again on each draw, so a change in the activity's screen fields is
        // picked up. The new textSize only reaches the paint inside the grid loop.
        if(WiFiTwoPointFourActivity.screenWidth < WiFiTwoPointFourActivity.screenHeight)
            gridSize = WiFiTwoPointFourActivity.screenWidth;
        else
            gridSize = WiFiTwoPointFourActivity.screenHeight;
        cellSize = gridSize / 16;
        offsetY = cellSize * 4;
        textSize = cellSize / 2;
        strokeSize = textSize / 8;
        // fill a black square in the top left corner
        drawPaint.setColor(Color.BLACK);
        // The paint stays in FILL style from here on. Lines still draw, while text and the peak
        // circles come out filled.
        drawPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, 100, 100, drawPaint);

        // draw axis's x and y etc.
        drawPaint.setStrokeWidth(strokeSize);
        drawPaint.setColor(Color.DKGRAY);
        // The dark grey background covers the full width and all but the bottom two cells of the
        // height.
        canvas.drawRect(0, 0, gridSize, gridSize - cellSize * 2, drawPaint);
        drawPaint.setColor(Color.BLACK);

        // initial state of y and i for loop
        int y = 0;
        int i = 0;
        // Makes one pass per cell column: with a 1600 grid, x runs from 0 to 1400 in 15 passes,
        // and y grows by one cell per pass. Vertical lines stop four cells above the bottom, and
        // horizontal lines are drawn only while x is below that point, giving 12 rows. The white
        // lines at column 15 and row 12 close the plot area, and they and the axis titles are
        // redrawn on every pass.
        for (int x = 0; x < gridSize - cellSize; x += cellSize) {
            canvas.drawLine(x, 0, x, gridSize - cellSize * 4, drawPaint);
            if(x < gridSize - cellSize * 4) canvas.drawLine(0, y, gridSize - cellSize,  y, drawPaint);
            drawPaint.setColor(Color.YELLOW);
            // Channel numbers 1 to 14 go under the columns, shifted left by a quarter cell to sit
            // on their line.
            if (x / cellSize > 0 && x / cellSize < 15 ) canvas.drawText(Integer.toString(x / cellSize), x - cellSize / 4, gridSize - (cellSize * 3), drawPaint);
            // Row labels read 0, -10, -20 and so on down the right edge, stopping at -110, so each
            // row stands for 10 dBm.
            if(y / cellSize * -10 > -120) canvas.drawText(Integer.toString(y / cellSize * -10), gridSize - cellSize, y, drawPaint);
            drawPaint.setTextSize(textSize);
            canvas.drawText("CHANNEL", cellSize, gridSize - cellSize * 2 - cellSize / 5, drawPaint);
            canvas.drawText("dBm", gridSize - cellSize * 3, cellSize, drawPaint);
            drawPaint.setColor(Color.WHITE);
            canvas.drawLine(0, cellSize * 12, cellSize * 15,  cellSize * 12, drawPaint);
            canvas.drawLine(cellSize * 15, 0, cellSize * 15,  cellSize * 12, drawPaint);
            y += cellSize;
            drawPaint.setColor(Color.BLACK);
        }

        // draw actual xy scaled points
        drawPaint.setColor(Color.GREEN);
        // Entries with channel 0 or -1 are skipped. A network on channel c with level L peaks at x
        // = c * cellSize and y = L * -cellSize / 10, so level -60 on a 100-pixel cell lands at y
        // 600, the -60 row. The two green sides start half a cell either side of the peak, at y =
        // gridSize - offsetY, which is the row 12 line for a 1600 grid.
        for (i = 0; i < WiFiTwoPointFourActivity.arraySize; i++) {
            if(WiFiTwoPointFourActivity.wiFiChannels[i] != 0 && WiFiTwoPointFourActivity.wiFiChannels[i] != -1) {
                drawPaint.setColor(Color.GREEN);
                canvas.drawLine((WiFiTwoPointFourActivity.wiFiChannels[i] * cellSize) - cellSize / 2, gridSize - offsetY, WiFiTwoPointFourActivity.wiFiChannels[i] * cellSize, (WiFiTwoPointFourActivity.wiFiLevels[i] * -cellSize) / 10, drawPaint);
                drawPaint.setColor(Color.GREEN);
                canvas.drawLine((WiFiTwoPointFourActivity.wiFiChannels[i] * cellSize) + cellSize / 2, gridSize - offsetY, WiFiTwoPointFourActivity.wiFiChannels[i] * cellSize, (WiFiTwoPointFourActivity.wiFiLevels[i] * -cellSize) / 10, drawPaint);
                drawPaint.setColor(Color.YELLOW);
                // A yellow dot of radius 4 marks the peak, and with showSSID the network name is
                // written from the same point.
                canvas.drawCircle(WiFiTwoPointFourActivity.wiFiChannels[i] * cellSize, (WiFiTwoPointFourActivity.wiFiLevels[i] * -cellSize) / 10, 4, drawPaint);
                if(WiFiTwoPointFourActivity.showSSID)
                    canvas.drawText(WiFiTwoPointFourActivity.wiFiNames[i], WiFiTwoPointFourActivity.wiFiChannels[i] * cellSize, (WiFiTwoPointFourActivity.wiFiLevels[i] * -cellSize) / 10, drawPaint);
            }
        }
    }
    // --- DRAWING VIEW - END

}
