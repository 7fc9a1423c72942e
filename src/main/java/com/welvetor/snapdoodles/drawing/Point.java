/*
 * Mutable pair of int coordinates. Its public fields are what the JSON mapping reads and writes as
 * {x, y}.
 */
package com.welvetor.snapdoodles.drawing;

/**
 * One point of a Segment, in the reference canvas's coordinates.
 */
public class Point {
    public int x;
    public int y;

    // Firebase's Jackson needs the no-argument constructor to read a point back.
    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
