package com.alvator.opc.xls.style;

/**
 * A number format: a built-in numFmtId ("14") or a format code ("0.00").
 */
public class Format
{
    public Format(String code)
    {
        this.code = code;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof Format) && code.equals(((Format) obj).code);
    }

    public int hashCode()
    {
        return code.hashCode();
    }

    public String toString()
    {
        return code;
    }

    public final String code;
}
