/*
 * Draws a radar chart from a list of values: the filled data shape first, then the grid outlines
 * and spokes on top of it in the line colour. Each setter stores its value and calls invalidate,
 * so the change shows on the next draw. onDraw rebuilds the one shared Path from scratch for each
 * shape it draws. Every vertex comes from addPoint, which places it at the angle given by angle()
 * and at a given distance from the centre.
 */
package com.drarivia.bdstudio.ui.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Radar chart: one axis per value, starting at the top and going clockwise. Each value (0..1) is
 * a fraction of the radius; the filled shape uses innerColor, the grid lineColor. The grid has
 * edgeNumber nested outlines.
 */
public class PolygonView extends View {

    private int edgeNumber = 3;
    private int lineColor = Color.GRAY;
    private int innerColor = Color.LTGRAY;
    private final ArrayList<Float> values = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PolygonView(Context context) {
        super(context);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Number of nested grid outlines (at least 1). */
    public void setEdgeNumber(int edgeNumber) {
        // Values below 1 become 1, which also keeps onDraw from dividing the ring radius by zero.
        this.edgeNumber = Math.max(1, edgeNumber);
        invalidate();
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public int getInnerColor() {
        return innerColor;
    }

    public void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
        invalidate();
    }

    public void setPolygonValues(ArrayList<Float> polygonValues) {
        values.clear();
        // The elements are copied into the view's own list, so later changes to the caller's list
        // do not reach the chart until it is set again.
        values.addAll(polygonValues);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sides = values.size();
        // With fewer than three values no polygon can form, so nothing is drawn, not even the
        // grid.
        if (sides < 3) return;
        float strokeWidth = 2 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by one stroke width so the outer lines are not cut at the edge;
        // a 300×200 px view at density 2 gives 100 − 4 = 96.
        float radius = Math.min(cx, cy) - strokeWidth;

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(innerColor);
        path.reset();
        for (int i = 0; i < sides; i++) {
            // Values are clamped to 0..1, so 1.5 draws at the full radius and −0.2 at the centre.
            float v = Math.max(0f, Math.min(1f, values.get(i)));
            addPoint(i, sides, cx, cy, radius * v);
        }
        path.close();
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        // Ring k sits at k/edgeNumber of the radius; with edgeNumber 3 the rings are at one third,
        // two thirds and the full radius.
        for (int ring = 1; ring <= edgeNumber; ring++) {
            path.reset();
            for (int i = 0; i < sides; i++) addPoint(i, sides, cx, cy, radius * ring / edgeNumber);
            path.close();
            canvas.drawPath(path, paint);
        }
        for (int i = 0; i < sides; i++) {
            double angle = angle(i, sides);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)),
                    cy + (float) (radius * Math.sin(angle)), paint);
        }
    }

    private void addPoint(int i, int sides, float cx, float cy, float r) {
        double angle = angle(i, sides);
        float x = cx + (float) (r * Math.cos(angle));
        float y = cy + (float) (r * Math.sin(angle));
        // The first vertex starts a new contour and the rest extend it; the callers close it.
        if (i == 0) path.moveTo(x, y);
        else path.lineTo(x, y);
    }

    private static double angle(int i, int sides) {
        // Index 0 is at −π/2, straight up because screen y grows downward, and each next index
        // turns clockwise by 2π/sides; 4 sides give top, right, bottom, left.
        return -Math.PI / 2 + 2 * Math.PI * i / sides;
    }
}
