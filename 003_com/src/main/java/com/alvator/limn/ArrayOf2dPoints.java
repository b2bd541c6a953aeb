/*
 * Holds integer 2D points as two parallel coordinate arrays, and gives their axis-aligned bounding
 * box or a deep copy with fresh arrays.
 */
package com.alvator.limn;

import java.awt.Rectangle;

class ArrayOf2dPoints
{
    final int[] m_X;
    final int[] m_Y;

    ArrayOf2dPoints (int[] x, int[] y)
    {
	assert (x.length == y.length);
	m_X = x;
	m_Y = y;
    }

    Rectangle getBoundingBox ()
    {
	// An empty set has no extent, so null is returned rather than a rectangle built from the
	// sentinel extremes.
	if (m_X.length == 0)
	    return null;

	int xmin = Integer.MAX_VALUE;
	int xmax = Integer.MIN_VALUE;
	int ymin = Integer.MAX_VALUE;
	int ymax = Integer.MIN_VALUE;

	for (int i=0; i<m_X.length; i++)
	{
	    xmin = Math.min ( xmin, m_X[i]);
	    xmax = Math.max ( xmax, m_X[i]);

	    ymin = Math.min ( ymin, m_Y[i]);
	    ymax = Math.max ( ymax, m_Y[i]);
	}

	// Size is max minus min: points (1,5) and (4,2) give a rectangle at (1,2), width 3, height 3.
	return new Rectangle ( xmin, ymin, xmax-xmin, ymax-ymin);
    }

    ArrayOf2dPoints makeClone ()
    {
	int[] x = new int[m_X.length];
	int[] y = new int[m_Y.length];

	System.arraycopy ( m_X, 0, x, 0, m_X.length);
	System.arraycopy ( m_Y, 0, y, 0, m_Y.length);

	return new ArrayOf2dPoints ( x, y);
    }
}
