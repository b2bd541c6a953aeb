/*
 * Holds the shared MathContext for decimal arithmetic, which is eight significant digits with
 * half-even rounding unless the elx.math.context system property gives another one.
 */
package com.alvator.data2;

import java.math.MathContext;
import java.math.RoundingMode;

import org.apache.log4j.Logger;

public class DecimalHelper
{
    public static MathContext MATH_CONTEXT;
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_EVEN;
    private static final int PRECISION = 8;
    private static final Logger m_Log = Logger.getLogger(DecimalHelper.class);

    static {
        MATH_CONTEXT = new MathContext(PRECISION, ROUNDING_MODE);
        String mathContext=System.getProperty("elx.math.context");
        try {
            if (mathContext != null) {
                // The property uses MathContext's string form, e.g. "precision=10
                // roundingMode=HALF_UP"; an unparseable value is logged and the default kept.
                MATH_CONTEXT = new MathContext(mathContext);
            }
        }
        catch (Exception ex) {
            m_Log.warn("Can't apply elx.math.context:" + ex, ex);
        }
        m_Log.info("Math Context defined as: "+MATH_CONTEXT);
    }
}
