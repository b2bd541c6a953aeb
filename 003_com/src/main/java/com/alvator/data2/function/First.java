/*
 * Keeps the first non-null value seen since the last reset and reports it with the input's own
 * data type. A null passed to update leaves it unset so a later value can still be taken, and the
 * array form skips null entries; once set, later values are ignored.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

/**
 * First item for a set of records.
 */
public class First implements Function {

    @Override
    public Object clone() {
        return new First();
    }

    @Override
    public String getName() {
        return "First";
    }

    @Override
    public void update(Object o) {
        if (m_First == null) {
            m_First = o;
        }
    }

    @Override
    public void update(Object[] o) {
        if (m_First == null) {
            for (int i = 0; i < o.length; i++) {
                if (o[i] != null) {
                    m_First = o[i];
                    break;
                }
            }
        }
    }

    @Override
    public Object getResult() {
        return m_First;
    }

    @Override
    public String getResultName(String columnName) {
        return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.First", columnName);
    }


    @Override
    public DataType getResultType(DataType in) {
        return in;
    }

    @Override
    public void reset() {
        // Clearing to null lets the next group's first value be captured.
        m_First = null;
    }
    
    @Override
    public boolean equals(Object o) {
        // Instances compare equal by exact class alone, whatever value they hold.
        return (o != null) && (o.getClass() == getClass());
    }

    private Object m_First;

}
