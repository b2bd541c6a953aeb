package com.alvator.print;

import java.awt.print.Pageable;

/**
 * Something that can be printed page by page, either as a whole (Pageable) or one page at a time.
 */
public interface Printable extends Pageable, java.awt.print.Printable
{
}
