/*
 * Transform that combines with another on either side and maps Shapes.
 */
package com.alvator.graphics.util;

import java.awt.Shape;

public interface Transform
	{
	public void concatenate(Transform t);

	public void preConcatenate(Transform t);

	public Shape transform(Shape original);
	}
