package com.torsario.level.db;

/**
 * A point in surface pixels, such as the top-left corner where a bubble bitmap is drawn.
 */
public class Coordinate {
    public int x;
    public int y;
}
