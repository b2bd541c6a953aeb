/*
 * Parses a start, increment and end triple and adds Parts to the given RangeGrouper. It adds one
 * Part per step, plus an open Part before the start and one beyond the end. The constructor does
 * all the work, and the sign of the increment picks ascending or descending steps. A wrong item
 * count, a zero increment, or a start on the wrong side of the end only logs a warning and adds no
 * parts.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataType;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class NumericRangeSteps {
    
    public NumericRangeSteps(RangeGrouper grouper, DataType type, String pattern) {
        m_Grouper = grouper;
        m_Type = type;
        
        // Drops the first five characters and everything from the first ')' onward. Only the whole
        // remainder is trimmed, so the numbers must have no spaces around the commas, or new
        // BigDecimal will reject them.
        int idx = pattern.indexOf(')');
        pattern = pattern.substring(5, idx).trim();
        
        String[] ss = pattern.split(",");
        if (ss.length!=3) {
            m_Log.warn("incorrectly formed steps: "+pattern);
            return;
        }
        
        BigDecimal start = new BigDecimal(ss[0]);
        BigDecimal inc = new BigDecimal(ss[1]);
        BigDecimal end = new BigDecimal(ss[2]);
        
        BigDecimal zero = new BigDecimal(0);
        int comp = inc.compareTo(zero);
        if (comp>0) {
            ascendingSteps(start, inc, end);
            
        } else if (comp<0) {
            descendingSteps(start, inc, end);

        } else {
            m_Log.warn("increment is zero");
        }
    }

    /**
     * start, start+inc, start+2*inc, ... end
     */
    private void ascendingSteps(BigDecimal start, BigDecimal inc, BigDecimal end) {
        if (start.compareTo(end)>0) {
            m_Log.warn("start>end with positive increment");
            return;
        }
        
        // first range is < start
        m_Grouper.addPart(m_Grouper.new Part(m_Type, "<"+start.toPlainString()+":<"+start.toPlainString()));
        
        // Each step's upper bound is capped at end, so the last step can be shorter. Example:
        // start 0, inc 10, end 25 adds "<0:<0", "<10:0<10", "<20:10<20", "<25:20<25" and then
        // ">=25:>=25". When start equals end, only the two open parts are added.
        BigDecimal current = start;
        while (current.compareTo(end)<0) {
            BigDecimal next = current.add(inc);
            if (next.compareTo(end)>0) {
                next = end;
            }
            
            m_Grouper.addPart(m_Grouper.new Part(m_Type, "<"+next.toPlainString()+":"+current.toPlainString()+"<"+next.toPlainString()));
            
            current = next;
        }
        
        // last range is >= end
        m_Grouper.addPart(m_Grouper.new Part(m_Type, ">="+end.toPlainString()+":>="+end.toPlainString()));
    }

    /**
     * start, start+inc, start+2*inc, ... end
     */
    private void descendingSteps(BigDecimal start, BigDecimal inc, BigDecimal end) {
        if (start.compareTo(end)<0) {
            m_Log.warn("start<end with negative increment");
            return;
        }
        
        // first range is > start
        m_Grouper.addPart(m_Grouper.new Part(m_Type, ">"+start.toPlainString()+":>"+start.toPlainString()));
        
        // Mirrors the ascending case with the comparisons reversed. Example: start 10, inc -5, end
        // 0 adds ">10:>10", ">5:10>5", ">0:5>0" and then "<=0:<=0".
        BigDecimal current = start;
        while (current.compareTo(end)>0) {
            BigDecimal next = current.add(inc);
            if (next.compareTo(end)<0) {
                next = end;
            }
            
            m_Grouper.addPart(m_Grouper.new Part(m_Type, ">"+next.toPlainString()+":"+current.toPlainString()+">"+next.toPlainString()));
            
            current = next;
        }
        
        // last range is <= end
        m_Grouper.addPart(m_Grouper.new Part(m_Type, "<="+end.toPlainString()+":<="+end.toPlainString()));
    }

    /**
     * This is the grouper that receives the parts; each Part is created through it as its inner
     * class.
     */
    private RangeGrouper m_Grouper;
    
    private DataType m_Type;
    
    private static final Logger m_Log = Logger.getLogger(NumericRangeSteps.class);
}
