/*
 * Draws a graph of recent ping times, reading shared static state from PingActivity: the screen
 * size, the 20-slot result array, the latest result and its position counter. Each onDraw sizes a
 * square grid from the smaller screen side, paints the background and grid, plots the latest point
 * and the line through all samples, then draws the average line. The average is written back into
 * PingActivity.averagePingresultTime, which PingActivity's output runnable shows as text. Last, a
 * new scaleFactor is chosen, which takes effect on the next draw. Touches are consumed and do
 * nothing.
 */
package biz.zalrilin.networktoolsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PingGraphView extends View {
    private Paint drawPaint;
    private final int paintColor = Color.BLACK;
    private List<Point> circlePoints;
    public int offsetY;
    public int gridSize;
    public int cellSize;

    public PingGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Provisional sizing from width alone; onDraw recomputes gridSize and cellSize from the
        // smaller screen side on every draw.
        gridSize = PingActivity.screenWidth ;
        cellSize = gridSize / 20 ;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setupPaint();

        circlePoints = new ArrayList<Point>();
    }

    private void setupPaint() {
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(2);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setTextSize(12);
    }

    @Override
    public void onDraw(Canvas canvas) {

        int iy=0;
        int offsetX=0;

        if(PingActivity.screenWidth < PingActivity.screenHeight )
        {
            gridSize = PingActivity.screenWidth ;
        }
        else
        {
            gridSize = PingActivity.screenHeight ;
        }

        // A grid of 20 cells per side, for example a 1080 px side gives cellSize 54.
        cellSize = gridSize / 20 ;

        offsetY = 4 * cellSize;


        // PAINT BACKGROUND
        // DARK GREY FILL
        drawPaint.setColor(Color.DKGRAY);
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeWidth(2);

        canvas.drawRect(0, 0, gridSize - cellSize, (float)gridSize/2, drawPaint);

        // PAINT GRID
        drawPaint.setColor(Color.GRAY);

        // Vertical lines are drawn at every column. Horizontal lines stop once offsetX passes
        // gridSize/2, so rows fill only the half-height band. With gridSize 1080, that gives 20
        // columns and 11 rows at 0 to 540 px.
        for(int i=0; i < gridSize; i += cellSize) {
            canvas.drawLine(offsetX, 0, offsetX, (float) gridSize /2, drawPaint);
            if( offsetX <= gridSize/2 )
            {
                canvas.drawLine(0, iy, gridSize - cellSize, iy, drawPaint);
            }
            offsetX += cellSize;
            iy += cellSize;
            drawPaint.setStrokeWidth(2);
        }

        // The latest point's x is (arrayPositionCounter - 1) * cellSize. Its y uses the same
        // scaled height as the lines, so larger times plot further down the canvas.
        drawPaint.setStrokeWidth(2);

        // PLOT CURRENT SERVER POINT OF PING RESULT (LIGHT GREY)
        drawPaint.setColor(Color.LTGRAY) ;

        // PLOT CURRENT SERVER POINT OF PING RESULT (HEIGHT IS SCALED CHECK!)
        canvas.drawCircle((PingActivity.arrayPositionCounter - 1)*cellSize, ((PingActivity.pingResultTime*cellSize)/10)/(100/PingActivity.scaleFactor), 5, drawPaint);

        // PLOT ALL THE PING RESULTS IN YELLOW
        drawPaint.setColor(Color.YELLOW);

        // (HEIGHT IS SCALED CHECK!)
        for(int i=0; i < (PingActivity.arraySize-1); i++)
        {
            // Each segment joins sample i to sample i+1, giving 19 segments for 20 slots. Height
            // is (t*cellSize/10)/(100/scaleFactor), and 100/scaleFactor is integer division. For
            // example, t = 20 ms, cellSize 54 and scale 10 give 108/10 = 10.8 px.
            canvas.drawLine ( cellSize*i, ((PingActivity.pingResultTimeArray[i]*cellSize)/10)/(100/PingActivity.scaleFactor) , (cellSize*i)+cellSize , ((PingActivity.pingResultTimeArray[i+1]*cellSize)/10)/(100/PingActivity.scaleFactor), drawPaint);
        }

        // PLOT AVERAGE
        drawPaint.setStrokeWidth(1);
        drawPaint.setColor(Color.MAGENTA);
        PingActivity.averagePingresultTime = 0;

        for (int i=0; i < PingActivity.arraySize; i++)
        {
            PingActivity.averagePingresultTime += PingActivity.pingResultTimeArray[i];
        }
        drawPaint.setStrokeWidth(2);

        // Divides by all 20 slots, so slots still at zero pull the average down.
        PingActivity.averagePingresultTime = PingActivity.averagePingresultTime / PingActivity.arraySize;

        canvas.drawLine ( 0, ((PingActivity.averagePingresultTime*cellSize)/10)/(100/PingActivity.scaleFactor) , (gridSize)-cellSize , ((PingActivity.averagePingresultTime*cellSize)/10)/(100/PingActivity.scaleFactor), drawPaint);

        drawPaint.setColor(Color.WHITE);

        canvas.drawText("SCALE = " + PingActivity.scaleFactor, 20, 20, drawPaint);
        canvas.drawText(""+(PingActivity.averagePingresultTime/PingActivity.scaleFactor),0,(((PingActivity.averagePingresultTime*cellSize)/10)/(100/PingActivity.scaleFactor)),drawPaint);

        // These checks run in order, and each uses the scaleFactor the previous check may just
        // have set. For example, an average of 50 at scale 1 gives 50, which selects 10. The next
        // check then sees 50/10 = 5, so the scale stays 10.
        if((PingActivity.averagePingresultTime/PingActivity.scaleFactor) < 1) // Average is less than 1
        {
            PingActivity.scaleFactor = 100;
        }

        if((PingActivity.averagePingresultTime/PingActivity.scaleFactor) >= 1 && (PingActivity.averagePingresultTime/PingActivity.scaleFactor) <= 100) //average is between 1 and 100
        {
            PingActivity.scaleFactor = 10;
        }

        if((PingActivity.averagePingresultTime/PingActivity.scaleFactor) >= 100 && (PingActivity.averagePingresultTime/PingActivity.scaleFactor) <= 500) //average is between 100 and 500
        {
            PingActivity.scaleFactor = 5;
        }

        if((PingActivity.averagePingresultTime/PingActivity.scaleFactor) >= 500) //average
        {
            PingActivity.scaleFactor = 1;
        }

        canvas.drawText("scale " + PingActivity.scaleFactor,0,cellSize*10,drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true consumes every touch without changing anything.
        return true;
    }


}
