package com.alvator.graphics.util;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Draws a path as a sine wave that follows it: waveLength is the period along the path,
 * amplitude the swing to each side (also the width of the wavy line), miterLimit as for
 * BasicStroke.
 */
public class WaveStroke implements Stroke
	{
	private float	m_MiterLimit;
	private float	m_WaveLength;
	private float	m_Amplitude;

	public WaveStroke(float miterLimit, float waveLength, float amplitude)
		{
		m_MiterLimit = miterLimit;
		m_WaveLength = waveLength;
		m_Amplitude = amplitude;
		}

	@Override
	public Shape createStrokedShape(Shape s)
		{
		BasicStroke pen = new BasicStroke(m_Amplitude, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, m_MiterLimit);
		if(m_WaveLength <= 0)
			return pen.createStrokedShape(s);
		GeneralPath wave = new GeneralPath();
		float[] pts = new float[6];
		float startX = 0, startY = 0, lastX = 0, lastY = 0, along = 0;
		for(PathIterator it = new FlatteningPathIterator(s.getPathIterator(null), 1); !it.isDone(); it.next())
			{
			int type = it.currentSegment(pts);
			if(type == PathIterator.SEG_MOVETO)
				{
				startX = lastX = pts[0];
				startY = lastY = pts[1];
				along = 0;
				wave.moveTo(lastX, lastY);
				continue;
				}
			if(type == PathIterator.SEG_CLOSE)
				{
				pts[0] = startX;
				pts[1] = startY;
				}
			float dx = pts[0] - lastX, dy = pts[1] - lastY;
			float len = (float)Math.sqrt(dx * dx + dy * dy);
			if(len > 0)
				{
				// eight samples per wave length; the offset is taken at right angles to the segment
				int steps = (int)Math.ceil(len * 8 / m_WaveLength);
				for(int i = 1; i <= steps; ++i)
					{
					float t = (float)i / steps;
					double offset = m_Amplitude * Math.sin(2 * Math.PI * (along + t * len) / m_WaveLength);
					wave.lineTo((float)(lastX + dx * t - dy / len * offset), (float)(lastY + dy * t + dx / len * offset));
					}
				along += len;
				}
			lastX = pts[0];
			lastY = pts[1];
			}
		return pen.createStrokedShape(wave);
		}
	}
