/*
 * Takes the square root of the variance computed by DecimalVariance, sharing its stored values and
 * its minimum of two of them.
 */
package com.alvator.data2.function;

import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

public class DecimalStandardDeviation extends DecimalVariance {

    @Override
    public Object clone() {
        return new DecimalStandardDeviation();
    }

    @Override
    public String getName() {
        return "StandardDeviation";
    }

    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.StandardDeviation", columnName);
    }

    @Override
    public Object getResult() {
        if (m_Data.size() < 2) {
            return null;
        }
        // The root is taken in double arithmetic and wrapped back into BigDecimal; a variance of 4
        // gives exactly 2, while a variance of 2 gives the full binary expansion of the double
        // nearest 1.41421356.
        return new BigDecimal(Math.sqrt(calculateVariance().doubleValue()));
    }
    
    @Override
    public boolean equals(Object o) {
        return (o != null) && (o.getClass() == getClass());
    }


}
