package com.alvator.opc.xls.style;

/**
 * A cell fill entry of the styles part.
 */
public class Fill
{
}
