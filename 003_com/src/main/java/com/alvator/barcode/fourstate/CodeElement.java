package com.alvator.barcode.fourstate;

/**
 * The four bar states of a four-state code: tracker only, ascender, descender, full bar.
 */
public enum CodeElement
{
	NONE,
	ASC,
	DESC,
	BAR
}
