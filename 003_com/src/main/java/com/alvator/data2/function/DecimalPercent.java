/*
 * Computes what fraction a group's decimal values make of a larger range's decimal total. setRange
 * fixes the denominator from the whole range, the update methods add up the group's numerator, and
 * getResult divides the two. reset clears only the numerator, so one range total serves several
 * groups in turn. Entries that are not BigDecimal are skipped on both sides.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.data2.DecimalHelper;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

public class DecimalPercent implements RangedFunction {

    @Override
    public void setRange(Object[] obj) {
        m_Total = BigDecimal.ZERO;
        for (int i = 0; i < obj.length; i++) {
            if (obj[i] instanceof BigDecimal) {
                m_Total = m_Total.add((BigDecimal) obj[i]);
            }
        }
    }

    @Override
    public Object clone() {
        DecimalPercent ret = new DecimalPercent();
        ret.m_Total = m_Total;
        return ret;
    }

    @Override
    public String getName() {
        return "Percent";
    }

    @Override
    public void update(Object o) {
        if (o instanceof BigDecimal) {
            m_Value = m_Value.add((BigDecimal) o);
        }
    }

    @Override
    public void update(Object[] obj) {
        for (int i = 0; i < obj.length; i++) {
            if (obj[i] instanceof BigDecimal) {
                m_Value = m_Value.add((BigDecimal) obj[i]);
            }
        }
    }

    @Override
    public Object getResult() {
        // The range total starts as BigDecimal.ZERO, and a total that is zero at any scale,
        // whether from no decimal entries or from entries summing to zero, gives no result.
        if (m_Total.signum() == 0) {
            return null;
        }
        // With a range total of 40 and updates summing to 10, the result is 10 / 40 = 0.25,
        // rounded by DecimalHelper.MATH_CONTEXT.
        return m_Value.divide(m_Total, DecimalHelper.MATH_CONTEXT);
    }

    @Override
    public void reset() {
        m_Value = new BigDecimal(0);
    }

    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Percent", columnName);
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
