package com.alvator.ensemble.cube;

/**
 * Renders the data cells of a cube sheet.
 */
public interface DataRenderer
{
}
