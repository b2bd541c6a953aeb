/*
 * Computes the share of a range's entries that a group holds, by count rather than by value.
 * setRange records how many entries the range has, and the update methods add one per entry seen,
 * whatever its type and including nulls. getResult divides the group count by the range size, and
 * reset clears only the group count.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.data2.DecimalHelper;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

public class DecimalPercentCount implements RangedFunction {

    @Override
    public void setRange(Object[] obj) {
        int len = obj.length;
        if (len == 0) {
            m_Total = BigDecimal.ZERO;
        } else {
            m_Total = new BigDecimal(len);
        }
    }

    @Override
    public Object clone() {
        DecimalPercentCount ret = new DecimalPercentCount();
        // The copy keeps the range size but starts its count at zero.
        ret.m_Total = m_Total;
        return ret;
    }

    @Override
    public String getName() {
        return "PercentCount";
    }

    @Override
    public void update(Object o) {
        m_Value = m_Value.add(BigDecimal.ONE);
    }

    @Override
    public void update(Object[] obj) {
        m_Value = m_Value.add(new BigDecimal(obj.length));
    }

    @Override
    public Object getResult() {
        if (m_Total == BigDecimal.ZERO) {
            return null;
        }
        // A range of 8 entries with 2 updates gives 2 / 8 = 0.25.
        return m_Value.divide(m_Total, DecimalHelper.MATH_CONTEXT);
    }

    @Override
    public void reset() {
        m_Value = BigDecimal.ZERO;
    }

    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.PercentCount", columnName);
    }


    @Override
    public DataType getResultType(DataType in) {
        return DataType.DECIMAL;
    }
    
    @Override
    public boolean equals(Object o) {
        return (o != null) && (o.getClass() == getClass());
    }

    BigDecimal m_Total = BigDecimal.ZERO;
    BigDecimal m_Value = BigDecimal.ZERO;

}
