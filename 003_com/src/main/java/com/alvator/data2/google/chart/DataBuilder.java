/*
 * Collects numbers with a running min and max and encodes them as an "s:" string with one
 * character per value, scaled onto 0..61.
 */
package com.alvator.data2.google.chart;

import java.util.ArrayList;
import java.util.List;

public class DataBuilder {

    public void addValue(double value) {
        m_Values.add(value);
        m_Min = Math.min(m_Min, value);
        m_Max = Math.max(m_Max, value);
    }
    
    /**
     * Without preserveZero, values map from [min,max]; with it, from [0,max]. Values 10, 20, 30
     * give "s:Af9" or "s:Up9" respectively. No values gives "s:_". If all values are equal, the
     * result is 0/0, which Math.round turns into 0, i.e. "A".
     */
    public String getSimpleDataString(boolean preserveZero) {
        StringBuilder sb = new StringBuilder();
        
        sb.append("s:");
        if(m_Values.size() > 0) {
            double range = preserveZero ? m_Max : m_Max - m_Min;
            double offset = preserveZero ? 0 : m_Min;
            for(double value : m_Values) {
                double v = (value - offset) / range;
                int iv = (int) Math.round(v * 61);
                sb.append(simpleValue(iv));
            }
        } else {
            sb.append("_");
        }
        
        return sb.toString();
    }
    
    private char simpleValue(int i) {
        // With preserveZero, a negative value scales below 0 and is rejected here.
        if(i < 0 || i > 61) {
            throw new IllegalArgumentException("Value " + i + " not in range 0-61");
        }
        if(i <= 25) {
            return (char)('A' + i);
        }
        if(i <= 51) {
            return (char)('a' + (i-26));
        }
        return (char)('0' + (i-52));
    }

    private List<Double>m_Values = new ArrayList<Double>();
    private double m_Min = Double.MAX_VALUE;
    private double m_Max = -Double.MAX_VALUE;
}
