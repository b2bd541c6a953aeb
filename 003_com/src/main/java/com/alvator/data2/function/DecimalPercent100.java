/*
 * Reports the same ratio as DecimalPercent scaled to a percentage, reusing its range total,
 * accumulation and reset.
 */
package com.alvator.data2.function;

import com.alvator.data2.DecimalHelper;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

public class DecimalPercent100 extends DecimalPercent {
    
    @Override
    public Object clone() {
        DecimalPercent100 ret = new DecimalPercent100();
        ret.m_Total = m_Total;
        return ret;
    }
    
    @Override
    public String getName() {
        return "Percent100";
    }

    @Override
    public Object getResult() {
        if (m_Total.signum() == 0) {
            return null;
        }
        // The multiplication is exact and only the division rounds; with a total of 40 and a value
        // of 10 this gives 1000 / 40 = 25.
        return new BigDecimal(100).multiply(m_Value).divide(m_Total, DecimalHelper.MATH_CONTEXT);
    }
    
    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Percent100", columnName);
    }

}
