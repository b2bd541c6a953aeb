/*
 * Turns numeric keys into a rounded axis range with labelled tick positions, and maps any value to
 * a 0 to 1 location on that axis. construct finds the minimum and maximum, and calculateRange
 * rounds them outward to the larger of their powers of ten. getPositionCount and getPosition build
 * tick positions lazily while m_PositionsDirty is set, and setFormat sets that flag again.
 * Optional padding squeezes every location toward the middle, leaving the given percent free at
 * each end.
 */
package com.alvator.limn.chart;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class NumberAxisValues implements IAxisValues
    {
    /**
     * Each key must be a Number or null, and null counts as 0. Positions are marked dirty so the
     * first lookup builds them.
     */
    public NumberAxisValues (Object [] keys,
                             boolean startAtZero,
                             boolean showLabels)
        {
        m_Keys = new double [keys.length];
        m_StartAtZero = startAtZero;
        m_ShowLabels = showLabels;
        for (int i = 0; i < keys.length; i++)
            m_Keys [i] = keys [i] != null
                         ? ((Number) keys [i]).doubleValue ()
                         : 0.0;
        construct ();
        m_PositionsDirty = true;
        }

    public NumberAxisValues (Number [] keys,
                             boolean startAtZero,
                             boolean showLabels)
        {
        m_Keys = new double [keys.length];
        m_StartAtZero = startAtZero;
        m_ShowLabels = showLabels;
        for (int i = 0; i < keys.length; i++)
            m_Keys [i] = keys [i] != null
                         ? keys [i].doubleValue ()
                         : 0.0;
        construct ();
        m_PositionsDirty = true;
        }

    public NumberAxisValues (double [] keys,
                             boolean startAtZero,
                             boolean showLabels)
        {
        // The caller's array is kept, not copied.
        m_Keys = keys;
        m_StartAtZero = startAtZero;
        m_ShowLabels = showLabels;
        construct ();
        m_PositionsDirty = true;
        }

    public void setShowLabels (boolean b)
        {
        m_ShowLabels = b;
        }

    public void setShowAxis (boolean b)
        {
        m_ShowAxis = b;
        }

    public void setFormat (NumberFormat f)
        {
        m_Format = f;
        m_PositionsDirty = true;
        }

    /**
     * For p percent, a location becomes p/100 + loc * (1 - 2p/100), so with 10 the range 0..1 maps
     * to 0.1..0.9. With 0 both uses skip padding, because they test for an offset above zero.
     */
    public void setPaddingPercent (int p)
        {
        m_PaddingOffset = ((double) p) / 100.0;
        m_PaddingScale = 1.0 - (((double) p) / 50.0);
        }

    /**
     * Copies field by field. The keys array, Position array and format object are shared with this
     * instance rather than copied.
     */
    public NumberAxisValues makeClone ()
        {
        NumberAxisValues ret = new NumberAxisValues ();
        ret.m_Minimum = m_Minimum;
        ret.m_Maximum = m_Maximum;
        ret.m_Magnitude = m_Magnitude;
        ret.m_Keys = m_Keys;
        ret.m_Positions = m_Positions;
        ret.m_StartAtZero = m_StartAtZero;
        ret.m_StartValue = m_StartValue;
        ret.m_StopValue = m_StopValue;
        ret.m_Format = m_Format;
        ret.m_ShowLabels = m_ShowLabels;
        ret.m_ShowAxis = m_ShowAxis;
        ret.m_PaddingOffset = m_PaddingOffset;
        ret.m_PaddingScale = m_PaddingScale;
        ret.m_PositionsDirty = m_PositionsDirty;
        return ret;
        }

    // IAxisValues interface

    /** 
     *  return the fraction of the axis taken by one key, or 0.5 when there
     *  are no keys.
     */
    public double getStepSize ()
        {
        if (m_Keys.length == 0)
            return 0.5;
        return 1.0 / m_Keys.length;
        }

    // internal use

    protected NumberAxisValues () {} // for clone

    protected double getStartValue ()
        {
        return m_StartValue;
        }

    protected double getStopValue ()
        {
        return m_StopValue;
        }

    public void construct ()
        {
        // With no keys the minimum and maximum keep their earlier values, zero for a new instance.
        if (m_Keys.length > 0)
            {
            m_Minimum = m_Keys [0];
            m_Maximum = m_Keys [0];
            for (int i = 1; i < m_Keys.length; i++)
                {
                // Both extremes start at the first key, so no key can be a new minimum and a new
                // maximum at once, and else-if misses nothing.
                if (m_Keys [i] < m_Minimum)
                    m_Minimum = m_Keys [i];
                else if (m_Keys [i] > m_Maximum)
                    m_Maximum = m_Keys [i];
                }
            }
        calculateRange ();
        }

    public int getPositionCount ()
        {
        if (m_PositionsDirty)
            calculatePositions ();
        return m_Positions.length;
        }

    public Position getPosition (int idx)
        {
        if (m_PositionsDirty)
            calculatePositions ();
        return m_Positions [idx];
        }

    /**
     * Returns 0 when the rounded range is empty, which avoids a division by zero. For example,
     * start 0, stop 50 and value 20 give 0.4, or 0.1 + 0.4 * 0.8 = 0.42 with 10 percent padding.
     */
    public double getLocation (Object obj)
        {
        if (m_StopValue == m_StartValue)
            return 0.0;
        double d = ((Number) obj).doubleValue ();
        double position = (d - m_StartValue) / (m_StopValue - m_StartValue);
        if (m_PaddingOffset > 0.0)
            position = m_PaddingOffset + (position * m_PaddingScale);
        return position;
        }

    public double getMinimum ()
        {
        return m_Minimum;
        }

    public double getMaximum ()
        {
        return m_Maximum;
        }

    public boolean isShowTickLabels ()
        {
        return m_ShowLabels;
        }

    public boolean isShowAxis ()
        {
        return m_ShowAxis;
        }

    /**
     * Keys from 3 to 47 give magnitudes 0 and 1, so the magnitude is 1, start is roundDown(3, 1) =
     * 0 and stop is roundUp(47, 1) = 50. A zero start is forced only for a positive minimum. A
     * zero or negative minimum is rounded down whatever m_StartAtZero says.
     */
    private void calculateRange ()
        {
        m_Magnitude = Math.max (calcMagnitude (m_Minimum), calcMagnitude (m_Maximum));
        if (m_Minimum > 0 && m_StartAtZero)
            m_StartValue = 0;
        else
            m_StartValue = roundDown (m_Minimum, m_Magnitude);
        m_StopValue = roundUp (m_Maximum, m_Magnitude);
        }

    private void calculatePositions ()
        {
        // Recomputed first because an earlier call may have lowered m_Magnitude below. The
        // multiplier then becomes 10 to the power of the magnitude.
        calculateRange ();
        double multiplier = 1.0;
        if (m_Magnitude > 0)
            {
            for (int i = 0; i < m_Magnitude; i++)
                multiplier *= 10.0;
            }
        else
            {
            for (int i = 0; i > m_Magnitude; i--)
                multiplier /= 10.0;
            }
        double estimate = (m_StopValue - m_StartValue) / multiplier;
        // Fewer than four steps halves the step and lowers the magnitude, so roundDown keeps the
        // half values. Keys 2 to 18 give range 0..20, step 10 and estimate 2, so the step becomes
        // 5 and ticks fall at 0, 5, 10, 15 and 20.
        if (estimate < 4.0)
            {
            multiplier /= 2.0;
            m_Magnitude--;
            }
        java.util.List<Position> pos = new ArrayList<Position> ();
        pos.add (new Position (formatValue (m_StartValue), 0.0));
        double v = m_StartValue;
        // Each step is rounded down to the magnitude. Values at or past the stop are skipped
        // because the stop is added last at exactly 1.0. Range 0..50 with step 10 gives locations
        // 0, 0.2, 0.4, 0.6, 0.8 and 1.0.
        while (v < m_StopValue)
            {
            v += multiplier;
            double approx = roundDown (v, m_Magnitude);
            double percent = (approx - m_StartValue) / (m_StopValue - m_StartValue);
            if (approx < m_StopValue)
                pos.add (new Position (formatValue (approx), percent));
            }
        pos.add (new Position (formatValue (m_StopValue), 1.0));
        m_Positions = new Position [pos.size ()];
        pos.toArray (m_Positions);
        if (m_PaddingOffset > 0.0)
            applyPositionPadding ();
        m_PositionsDirty = false;
        }

    private void applyPositionPadding ()
        {
        for (int i = 0; i < m_Positions.length; i++)
            {
            double loc = m_Positions [i].location;
            m_Positions [i].location = m_PaddingOffset + (loc * m_PaddingScale);
            }
        }

    /**
     * Counts the divisions or multiplications by 10 that bring |d| into [1, 10]. 250 gives 2, 0.05
     * gives -2, and exactly 10 gives 0 because the loop needs a value above 10.
     */
    private int calcMagnitude (double d)
        {
        if (d == 0.0) return 0;
        int magnitude = 0;
        double value = Math.abs (d);
        if (value < 1.0)
            {
            while (value < 1.0)
                {
                value *= 10.0;
                magnitude--;
                }
            }
        else
            {
            while (value > 10)
                {
                value /= 10.0;
                magnitude++;
                }
            }
        return magnitude;
        }

    /**
     * The default format is created on first use and keeps the fraction digits set from the
     * magnitude at that moment.
     */
    private String formatValue (double value)
        {
        if (m_Format == null)
            initFormat ();
        return m_Format.format (value);
        }

    private void initFormat ()
        {
        m_Format = NumberFormat.getNumberInstance ();
        m_Format.setGroupingUsed (true);
        // A magnitude of -2 allows two fraction digits, and zero or above shows whole numbers.
        m_Format.setMaximumFractionDigits (m_Magnitude < 0 ? - m_Magnitude : 0);
        }

    /**
     * Floors to a multiple of 10^magnitude by scaling, flooring and scaling back. roundDown(347,
     * 2) = 300 and roundDown(0.047, -2) = 0.04, while roundDown(-3, 1) = -10 because floor moves
     * negatives down.
     */
    private double roundDown (double value, int magnitude)
        {
        double current = value;
        if (magnitude < 0)
            {
            for (int i = 0; i > magnitude; i--)
                current *= 10.0;
            current = Math.floor (current);
            for (int i = 0; i > magnitude; i--)
                current /= 10.0;
            return current;
            }
        else
            {
            for (int i = 0; i < magnitude; i++)
                current /= 10.0;
            current = Math.floor (current);
            for (int i = 0; i < magnitude; i++)
                current *= 10.0;
            return current;
            }
        }

    /**
     * The same scaling with ceil, so roundUp(47, 1) = 50 and roundUp(0.041, -2) = 0.05.
     */
    private double roundUp (double value, int magnitude)
        {
        double current = value;
        if (magnitude < 0)
            {
            for (int i = 0; i > magnitude; i--)
                current *= 10.0;
            current = Math.ceil (current);
            for (int i = 0; i > magnitude; i--)
                current /= 10.0;
            return current;
            }
        else
            {
            for (int i = 0; i < magnitude; i++)
                current /= 10.0;
            current = Math.ceil (current);
            for (int i = 0; i < magnitude; i++)
                current *= 10.0;
            return current;
            }
        }

    public String toString ()
        {
        return "NumberAxisValues(min=" + m_Minimum +
               ",max=" + m_Maximum +
               ",start=" + m_StartValue +
               ",stop=" + m_StopValue +
               ",padOff=" + m_PaddingOffset +
               ",padScale=" + m_PaddingScale;
        }

    private double m_Minimum;
    private double m_Maximum;
    private int m_Magnitude;
    private double [] m_Keys;
    private Position [] m_Positions;

    private boolean m_StartAtZero;
    /**
     * The rounded ends of the axis. Locations are measured between these rather than between the
     * raw minimum and maximum.
     */
    private double m_StartValue;
    private double m_StopValue;
    private NumberFormat m_Format;

    private boolean m_ShowLabels;
    private boolean m_ShowAxis = true;

    private double m_PaddingOffset;
    private double m_PaddingScale = 1.0;

    private boolean m_PositionsDirty;
    }
