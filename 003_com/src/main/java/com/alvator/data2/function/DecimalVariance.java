/*
 * Computes the sample variance of the BigDecimal values it receives. Each update keeps the value
 * in a list and adds it to a running total; getResult derives the mean from that total, sums
 * squared deviations over the list and divides by one less than the count. Fewer than two values
 * give null, and values of other types are skipped. DecimalStandardDeviation builds on the same
 * list, total and calculateVariance.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.data2.DecimalHelper;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DecimalVariance implements Function {

    @Override
    public Object clone() {
        return new DecimalVariance();
    }

    @Override
    public String getName() {
        return "Variance";
    }

    @Override
    public void update(Object o) {
        if (o instanceof BigDecimal) {
            m_Data.add((BigDecimal) o);
            m_Total = m_Total.add((BigDecimal) o);
        }
    }

    @Override
    public void update(Object[] o) {
        for (int i = 0; i < o.length; i++) {
            if (o[i] instanceof BigDecimal) {
                m_Data.add((BigDecimal) o[i]);
                m_Total = m_Total.add((BigDecimal) o[i]);
            }
        }
    }

    @Override
    public Object getResult() {
        if (m_Data.size() < 2) {
            return null;
        }
        return calculateVariance();
    }

    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Variance", columnName);
    }


    @Override
    public DataType getResultType(DataType in) {
        return DataType.DECIMAL;
    }

    /**
     * For values 2, 4 and 6, the mean is 12 / 3 = 4, the squared deviations are 4, 0 and 4, and
     * the result is 8 / 2 = 4; the mean and the final quotient are rounded by
     * DecimalHelper.MATH_CONTEXT, while the subtraction, power and additions stay exact.
     */
    protected BigDecimal calculateVariance() {
        int count = m_Data.size();
        if (count < 2) {
            return null;
        }
        BigDecimal countMinusOne = new BigDecimal( count - 1 );
        BigDecimal mean = m_Total.divide(new BigDecimal(count), DecimalHelper.MATH_CONTEXT);
        BigDecimal sumofdeviation = BigDecimal.ZERO;
        Iterator<BigDecimal> it = m_Data.iterator();
        while (it.hasNext()) {
            BigDecimal val = it.next();
            BigDecimal diff = val.subtract(mean);
            sumofdeviation = sumofdeviation.add(diff.pow(2));
        }
        return sumofdeviation.divide(countMinusOne, DecimalHelper.MATH_CONTEXT);
    }
    
    @Override
    public void reset() {
        m_Data.clear();
        m_Total = BigDecimal.ZERO;
    }

    @Override
    public boolean equals(Object o) {
        return (o != null) && (o.getClass() == getClass());
    }

    /**
     * Every accepted value is kept until reset, so the list grows with the group size.
     */
    protected List<BigDecimal> m_Data = new ArrayList<BigDecimal>();
    protected BigDecimal m_Total = BigDecimal.ZERO;
}
