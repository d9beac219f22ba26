/*
 * Draws a 16 by 16 grid of last-byte values 000 to 255 in the top half of the screen, coloured
 * from PingRangeActivity.cellStatus, and turns taps into byte values for the selected button.
 * Sizes come from PingRangeActivity's static screen dimensions, copied when the view is
 * constructed, so that activity must set them first. A tap writes a value into the button named by
 * selectedByte, re-parses all bytes, re-marks the range and redraws. During a ping run touches
 * change nothing, and each redraw appends the latest pingResult to the results view and
 * MainActivity's console.
 */
package biz.zalrilin.networktoolsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeView extends View {
    //drawing paint
    private Paint drawPaint;
    //initial color
    private int paintColor = 0xFF0000FF;
    /**
     * Grid side length, separate from the activity's CELLS; a cell index is column + row * 16.
     */
    private int CELLS = 16;
    private int gridSizeX = PingRangeActivity.SCREEN_WIDTH;
    /**
     * Integer division, e.g. a width of 1080 gives 67 px columns and leaves 8 px unused on the
     * right.
     */
    private int cellSizeX = gridSizeX / CELLS;
    private int gridSizeY = PingRangeActivity.SCREEN_HEIGHT;
    /**
     * Full-screen height divided by 16; rows are drawn at half this, so 16 rows fill
     * SCREEN_HEIGHT/2, the measured view height. A height of 1600 gives cellSizeY 100 and 50 px
     * rows.
     */
    private int cellSizeY = gridSizeY / CELLS;

    /**
     * 1-based grid position of the last tap; 1,1 is cell 000.
     */
    private int cursorX = 1;
    private int cursorY = 1;

    public RangeView(Context context, AttributeSet attrs){
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setupPaint();
    }

    //setup drawing
    private void setupPaint(){
        //prepare for drawing and setup paint stroke properties
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(2);
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the full screen width and half the
        // screen height.
        int viewWidth = PingRangeActivity.SCREEN_WIDTH;
        int viewHeight = PingRangeActivity.SCREEN_HEIGHT / 2;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onDraw(Canvas canvas) 
    {
        /* draw ping range values grid */
        drawPaint.setColor(Color.BLACK);
        // x and y advance together, and y is halved when drawn to match the half-height rows; the
        // bound one cell past the width lets the loop reach the right edge.
        for (int x=0, y=0; x < gridSizeX + cellSizeX; x+=cellSizeX, y += cellSizeY)
        {
            canvas.drawLine(x, 0, x, gridSizeY / 2, drawPaint);
            canvas.drawLine(0, y / 2, gridSizeX, y / 2, drawPaint);
        }
        /* draw colours in grid cells */
        drawPaint.setColor(Color.YELLOW);
        drawPaint.setTextSize(14);
        
        for (int y = 0; y <= 15; y++)
        {
            for (int x = 0; x <= 15; x++)
            {              
                // The cell index is x + y*CELLS, so row 1 column 2 is value 018.
                switch (PingRangeActivity.cellStatus [x + y * CELLS]) 
                {
                    case 0:
                        drawPaint.setColor(getResources().getColor(R.color.grid_background_colour));
                        break;
                    case 1:
                        drawPaint.setColor(Color.GREEN);
                        break;
                    case 2:
                        drawPaint.setColor(Color.RED);
                        break;
                    case 3:
                        drawPaint.setColor(getResources().getColor(R.color.button_blue_selected));
                        break;
                    default:
                        drawPaint.setColor(Color.YELLOW);
                        break;
                }
                // Fill inset 2 px on each side so the grid lines stay visible; the row top is
                // cellSizeY*y/2.
                canvas.drawRect(cellSizeX * x + 2, cellSizeY * y / 2 + 2, 
                        cellSizeX * x + cellSizeX - 2, (cellSizeY * y / 2 + cellSizeY / 2 - 2), drawPaint);

                // Text colour chosen to contrast with the fill: black on green and blue, white
                // otherwise.
                switch (PingRangeActivity.cellStatus [x + y * CELLS]) 
                {
                    case 0:
                        drawPaint.setColor(Color.WHITE);
                        break;
                    case 1:
                        drawPaint.setColor(Color.BLACK);
                        break;
                    case 2:
                        drawPaint.setColor(Color.WHITE);
                        break;
                    case 3:
                        drawPaint.setColor(Color.BLACK);
                        break;
                    default:
                        drawPaint.setColor(Color.WHITE);
                        break;
                }
                // Zero-padded label whose baseline sits a third of cellSizeY below the row top,
                // which is two thirds of the way down the half-height row.
                canvas.drawText(String.format("%03d", x + y * CELLS), cellSizeX * x + 2, (cellSizeY * y / 2 + cellSizeY / 3), drawPaint);
            }
        }
        
        /* draw cursor */
        if (PingRangeActivity.pingRangeActive == false)
        {
            drawPaint.setStrokeWidth(5);
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setColor(Color.WHITE);
            
            // cursorX and cursorY are 1-based, so the outline spans column cursorX-1 and row
            // cursorY-1; the stroke settings are restored afterwards because the next draw fills
            // cells.
            canvas.drawRect((cursorX * cellSizeX - cellSizeX), (cursorY * cellSizeY / 2 - cellSizeY / 2),
                    (cursorX * cellSizeX), (cursorY * cellSizeY / 2), drawPaint);
            
            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setStrokeWidth(2);
        }
        
        /* write ping results to text view */
        if (PingRangeActivity.pingResult != null)
        {
            // The text views change only here on the UI thread; the worker thread reaches them by
            // posting invalidates.
            if (PingRangeActivity.pingRangeActive == true)
            {
                PingRangeActivity.resultsText.append(PingRangeActivity.pingResult + "\n");
                MainActivity.textConsole.append(PingRangeActivity.pingResult + "\n");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so touches are consumed even during a run.
        if (PingRangeActivity.pingRangeActive == false)
        {

            float touchX = event.getX();
            float touchY = event.getY();
            // The cast binds to touchX before the division. Example with 67 px columns and 50 px
            // rows: a tap at (200, 130) gives cursorX 3 and cursorY 3, so the value is 2 + 2*16 =
            // 34.
            cursorX = (int) touchX / cellSizeX + 1;
            cursorY = (int) touchY / (cellSizeY / 2) + 1;
            // Taps beyond the grid, past either edge, wrap the cursor back to the first column or
            // row.
            if (cursorX >= 17 || cursorX < 1)
                cursorX = 1;
            if (cursorY >= 17 || cursorY < 1)
                cursorY = 1;
            // Writes the tapped value into the button chosen by selectedByte; 0 leaves every
            // button unchanged.
            switch (PingRangeActivity.selectedByte)
            {
                case 1:
                    PingRangeActivity.LSBhighbutton.setText (Integer.toString((cursorX - 1) + (cursorY - 1) * CELLS));
                    break;
                case 2:
                    PingRangeActivity.LSBlowbutton.setText (Integer.toString((cursorX - 1) + (cursorY - 1) * CELLS));
                    break;
                case 3:
                    PingRangeActivity.MSB3button.setText (Integer.toString((cursorX - 1) + (cursorY - 1) * CELLS));
                    break;
                case 4:
                    PingRangeActivity.MSB2button.setText (Integer.toString((cursorX - 1) + (cursorY - 1) * CELLS));
                    break;
                case 5:
                    PingRangeActivity.MSBbutton.setText (Integer.toString((cursorX - 1) + (cursorY - 1) * CELLS));
                    break;
                default:
                    break;
            }
            // Re-parses all buttons so the static byte fields match the new text before marking
            // and labelling.
            PingRangeActivity.setIPAddress();
            
            // Range marking happens only while an LSB button is selected and low is strictly below
            // high.
            if ((PingRangeActivity.LSBlow < PingRangeActivity.LSBhigh) && (PingRangeActivity.setPingrange == true))
            {
                PingRangeActivity.initialiseCellStatus();
                for (int cell=PingRangeActivity.LSBlow; cell <= PingRangeActivity.LSBhigh; cell++)
                    PingRangeActivity.cellStatus [cell] = 3;
            }

            // Same label format as clearButtons, rebuilt here because calling clearButtons would
            // also drop the selection.
            PingRangeActivity.pingRangeButton.setText("PING " + 
                    PingRangeActivity.MSB + " . " + 
                    PingRangeActivity.MSB2 + " . " + 
                    PingRangeActivity.MSB3 + " . " + 
                    "[ " + PingRangeActivity.LSBlow + " - " + PingRangeActivity.LSBhigh + " ]");
            
            postInvalidate();
        }
        return true;
    }

}
