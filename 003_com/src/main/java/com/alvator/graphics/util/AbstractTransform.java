/*
 * Applies a shape transform in two chains: transform passes the shape through the pre chain, then
 * through this class's transformImpl, and then through the post chain.
 */
package com.alvator.graphics.util;

import java.awt.Shape;

abstract class AbstractTransform implements Transform
	{
	Transform	m_PreTransform;
	Transform	m_PostTransform;

	@Override
	final public void concatenate(Transform t)
		{
		// When t is nested this way, later concatenates run earlier: after concatenate(B) and then
		// concatenate(C), C applies before B, and B applies before this.
		if(m_PreTransform == null)
			m_PreTransform = t;
		else
			m_PreTransform.concatenate(t);
		}

	@Override
	final public void preConcatenate(Transform t)
		{
		if(m_PostTransform == null)
			m_PostTransform = t;
		else
			m_PostTransform.preConcatenate(t);
		}

	abstract public Shape transformImpl(Shape original);

	@Override
	final public Shape transform(Shape original)
		{
		Shape retShape = original;
		if(m_PreTransform != null)
			retShape = m_PreTransform.transform(retShape);
		retShape = transformImpl(retShape);
		if(m_PostTransform != null)
			retShape = m_PostTransform.transform(retShape);
		return retShape;
		}
	}
