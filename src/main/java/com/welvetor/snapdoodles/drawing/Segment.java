/*
 * Holds one colour and an ordered list of points. addPoint appends in call order, and getColor and
 * getPoints expose the two properties that are written out.
 */
package com.welvetor.snapdoodles.drawing;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke as stored under users/&lt;key&gt;: {color, points:[{x,y}]}.
 */
public class Segment {
    /**
     * Initialised here, so both constructors start with an empty list. getPoints returns this same
     * list, not a copy, so a caller's changes reach the segment.
     */
    private List<Point> points = new ArrayList<Point>();
    private int color;

    // Firebase's Jackson needs the no-argument constructor to read a segment back.
    public Segment() {
    }

    public Segment(int color) {
        this.color = color;
    }

    public void addPoint(int x, int y) {
        points.add(new Point(x, y));
    }

    public List<Point> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
