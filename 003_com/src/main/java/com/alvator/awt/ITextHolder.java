package com.alvator.awt;

/**
 * Holds the text that MultiLineStringEditor edits.
 */
public interface ITextHolder {
    String getText ();

    void setText ( String text );
}
