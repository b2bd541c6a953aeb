/*
 * Reports DecimalPercentCount's count ratio scaled to a percentage, reusing its range size,
 * counting and reset.
 */
package com.alvator.data2.function;

import com.alvator.data2.DecimalHelper;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

public class DecimalPercentCount100 extends DecimalPercentCount {

    @Override
    public Object clone() {
        DecimalPercentCount100 ret = new DecimalPercentCount100();
        // The copy keeps the range size but counts from zero again.
        ret.m_Total = m_Total;
        return ret;
    }
    
    @Override
    public String getName() {
        return "PercentCount100";
    }

    @Override
    public Object getResult() {
        if (m_Total == BigDecimal.ZERO) {
            return null;
        }
        // With a range of 8 entries and 2 counted, 100 × 2 / 8 gives 25; only the division rounds.
        return new BigDecimal(100).multiply(m_Value).divide(m_Total, DecimalHelper.MATH_CONTEXT);
    }
    
    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.PercentCount100", columnName);
    }

}
