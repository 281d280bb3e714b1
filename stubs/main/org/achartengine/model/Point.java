package org.achartengine.model;

/**
 * Stand-in for AChartEngine's Point (AChartEngine is a library no registry serves): a mutable
 * pair of float screen coordinates.
 */
public class Point {
    private float mX;
    private float mY;

    public Point() {
    }

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }
}
