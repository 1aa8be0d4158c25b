/*
 * Turns touches on a square grid of mSize by mSize dots into an ordered list of cells, and draws
 * that list. onTouchEvent passes each touch point, including the batched history points, to hit.
 * hit adds a cell when the point is near that cell's dot and the cell is not yet in the pattern.
 * The listener hears when a pattern starts, when each cell is added, when the finished pattern is
 * lifted and when the pattern is cleared. setDisplayMode(Wrong) colours the pattern red and posts
 * mClear, which empties it after CLEAR_DELAY unless cancelClearDelay or onShow removes it first.
 */
package com.app.applocker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/* A square grid of dots; a finger drawn across it joins them into a pattern. */
public class PatternView extends View {
    /**
     * Milliseconds a wrong pattern stays on screen before mClear empties it.
     */
    private static final long CLEAR_DELAY = 1500;

    /**
     * Zero-based grid position: row 0 is the top row and column 0 the left column.
     */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {Correct, Wrong}

    /**
     * onPatternCellAdded and onPatternDetected receive copies of the pattern, so a list the
     * listener keeps is not changed by later touches.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cells in the order they were touched; hit keeps each cell at most once.
     */
    private final List<Cell> mPattern = new ArrayList<>();
    private OnPatternListener mListener;
    private DisplayMode mMode = DisplayMode.Correct;
    private int mSize = 3;
    private boolean mVibrate, mStealth, mErrorStealth, mDrawing;
    /**
     * Latest touch position, which onDraw uses for the line from the last cell to the finger.
     */
    private float mX, mY;
    /**
     * Kept in a field so that removeCallbacks finds the same instance that setDisplayMode posted.
     */
    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener l) {
        mListener = l;
    }

    /**
     * Clearing here keeps old cells from lying outside the new grid; no listener callback is made.
     */
    public void setSize(int cellsASide) {
        mSize = cellsASide;
        mPattern.clear();
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mVibrate = enabled;
    }

    public void setInStealthMode(boolean stealth) {
        mStealth = stealth;
        invalidate();
    }

    public void setInErrorStealthMode(boolean stealth) {
        mErrorStealth = stealth;
        invalidate();
    }

    /**
     * The pending clear is removed before clearing, so a delayed clear from an earlier wrong
     * attempt cannot empty a pattern drawn after the view is shown again.
     */
    public void onShow() {
        cancelClearDelay();
        clearPattern();
        setDisplayMode(DisplayMode.Correct);
    }

    /**
     * Encodes each cell as '1' plus its row-major index. On a 3x3 grid the cells
     * (0,0),(0,1),(0,2),(1,2) give "1236". On wider grids, indexes from 9 upward run past '9' into
     * ':' and beyond.
     */
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell c : mPattern) sb.append((char) ('1' + c.row * mSize + c.column));
        return sb.toString();
    }

    public void clearPattern() {
        mPattern.clear();
        invalidate();
        if (mListener != null) mListener.onPatternCleared();
    }

    public void setDisplayMode(DisplayMode mode) {
        mMode = mode;
        // Each call with Wrong posts another clear; Correct posts none and leaves any pending
        // clear in place.
        if (mode == DisplayMode.Wrong) postDelayed(mClear, CLEAR_DELAY);
        invalidate();
    }

    public void cancelClearDelay() {
        removeCallbacks(mClear);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        // Measures a square; when the height is unbounded, the width alone sets the side.
        int s = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(s, s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        mX = e.getX();
        mY = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a fresh pattern. setOnPatternListener must be called before
                // touches arrive, because the listener is called directly here, in hit and on
                // lift.
                mPattern.clear();
                mDrawing = true;
                mListener.onPatternStart();
                hit(mX, mY);
                break;
            case MotionEvent.ACTION_MOVE:
                // History points batched into one move event are checked in order, so a fast swipe
                // still picks up the cells it crossed between samples.
                for (int i = 0; i < e.getHistorySize(); i++) hit(e.getHistoricalX(i), e.getHistoricalY(i));
                hit(mX, mY);
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                if (!mPattern.isEmpty()) mListener.onPatternDetected(new ArrayList<>(mPattern));
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel stops the trailing line but keeps the cells and reports nothing.
                mDrawing = false;
                break;
        }
        invalidate();
        return true;
    }

    // adds the cell whose dot the finger is on, once
    private void hit(float x, float y) {
        // Cell size comes from the current view size. For example, width 300 on a 3x3 grid gives
        // cw 100, so x 150 falls in column 1, whose dot centre is at 150.
        float cw = getWidth() / (float) mSize, ch = getHeight() / (float) mSize;
        int c = (int) (x / cw), r = (int) (y / ch);
        // The sign checks are needed because the int cast turns -0.5 into 0. A point counts only
        // within a third of the smaller cell side from the dot centre (33.3 in the example above),
        // so passing through a cell's corner adds nothing.
        if (x < 0 || y < 0 || c >= mSize || r >= mSize
                || Math.hypot(x - (c + .5f) * cw, y - (r + .5f) * ch) > Math.min(cw, ch) / 3) return;
        // Revisiting a cell leaves the pattern unchanged.
        for (Cell cell : mPattern) if (cell.row == r && cell.column == c) return;
        mPattern.add(new Cell(r, c));
        if (mVibrate) ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        mListener.onPatternCellAdded(new ArrayList<>(mPattern));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // d, the smaller cell side, scales every radius and stroke so dots stay round when the
        // view is not square.
        float cw = getWidth() / (float) mSize, ch = getHeight() / (float) mSize, d = Math.min(cw, ch);
        mPaint.setColor(Color.GRAY);
        for (int r = 0; r < mSize; r++)
            for (int c = 0; c < mSize; c++) canvas.drawCircle((c + .5f) * cw, (r + .5f) * ch, d / 10, mPaint);
        boolean wrong = mMode == DisplayMode.Wrong;
        // In stealth the grey dots are still drawn but the chosen cells and lines are not; which
        // flag applies depends on the current mode.
        if (wrong ? mErrorStealth : mStealth) return;
        mPaint.setColor(wrong ? Color.RED : 0xFF2196F3);
        mPaint.setStrokeWidth(d / 12);
        float px = 0, py = 0;
        for (int i = 0; i < mPattern.size(); i++) {
            Cell c = mPattern.get(i);
            float x = (c.column + .5f) * cw, y = (c.row + .5f) * ch;
            canvas.drawCircle(x, y, d / 6, mPaint);
            // Each cell after the first is joined to the one before it.
            if (i > 0) canvas.drawLine(px, py, x, y, mPaint);
            px = x;
            py = y;
        }
        // While the finger is down, a line runs from the last cell to the current touch point.
        if (mDrawing && !mPattern.isEmpty()) canvas.drawLine(px, py, mX, mY, mPaint);
    }
}
