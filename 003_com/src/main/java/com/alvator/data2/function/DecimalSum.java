/*
 * Adds every BigDecimal passed to it and reports the running total, skipping values of any other
 * type, including null. The total starts at and resets to zero, so a group with no decimal entries
 * yields 0 rather than null; for inputs 1.5, null and 2 the result is 3.5.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

public class DecimalSum implements Function {

    @Override
    public Object clone() {
        // The clone starts again at zero instead of carrying the current total.
        return new DecimalSum();
    }

    @Override
    public String getName() {
        return "Sum";
    }

    @Override
    public void update(Object o) {
        if (o instanceof BigDecimal) {
            m_Value = m_Value.add((BigDecimal) o);
        }
    }

    @Override
    public void update(Object[] o) {
        for (int i = 0; i < o.length; i++) {
            if (o[i] instanceof BigDecimal) {
                m_Value = m_Value.add((BigDecimal) o[i]);
            }
        }
    }

    @Override
    public Object getResult() {
        return m_Value;
    }

    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Sum", columnName);
    }


    @Override
    public DataType getResultType(DataType in) {
        return DataType.DECIMAL;
    }
    
    @Override
    public void reset() {
        m_Value = BigDecimal.ZERO;
    }

    @Override
    public boolean equals(Object o) {
        return (o != null) && (o.getClass() == getClass());
    }

    private BigDecimal m_Value = BigDecimal.ZERO;

}
