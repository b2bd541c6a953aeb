/*
 * Multiplies together every BigDecimal passed to it, skipping values of any other type, and
 * reports the running product. The value starts at and resets to one, so a group with no decimal
 * entries yields 1; for inputs 2, "a" and 3 the result is 6.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

import java.math.BigDecimal;

public class DecimalProduct implements Function {

    @Override
    public Object clone() {
        // Returns a fresh instance holding one, not a copy of the current product.
        return new DecimalProduct();
    }

    @Override
    public String getName() {
        return "Product";
    }

    @Override
    public void update(Object o) {
        if (o instanceof BigDecimal) {
            m_Value = m_Value.multiply((BigDecimal) o);
        }
    }

    @Override
    public void update(Object[] o) {
        for (int i = 0; i < o.length; i++) {
            if (o[i] instanceof BigDecimal) {
                m_Value = m_Value.multiply((BigDecimal) o[i]);
            }
        }
    }

    @Override
    public Object getResult() {
        return m_Value;
    }

    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Product", columnName);
    }


    @Override
    public DataType getResultType(DataType in) {
        return DataType.DECIMAL;
    }
    
    @Override
    public void reset() {
        m_Value = BigDecimal.ONE;
    }
    
    @Override
    public boolean equals(Object o) {
        // Any two instances are equal whatever their running product, since only the exact class
        // is compared.
        return (o != null) && (o.getClass() == getClass());
    }

    private BigDecimal m_Value = BigDecimal.ONE;

}
