/*
 * One axis as getPositionCount labelled positions read by index, with getLocation placing a data
 * value on the same numeric scale as Position.location.
 */
package com.alvator.limn.chart;

/**
 * The labelled positions along one chart axis.
 */
public interface IAxisValues
{
    int getPositionCount();

    Position getPosition(int idx);

    double getLocation(Object obj);

    boolean isShowTickLabels();

    boolean isShowAxis();

    double getStepSize();

    public static class Position
    {
        public String label;
        public double location;

        public Position()
        {
        }

        public Position(String label, double location)
        {
            this.label = label;
            this.location = location;
        }
    }
}
