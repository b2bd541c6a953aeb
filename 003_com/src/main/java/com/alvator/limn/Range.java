package com.alvator.limn;

/**
 * An integer range, as the axes panel's sliders take it.
 */
public class Range
{
    public int min;
    public int max;
}
