/*
 * Derives a chart axis from a data minimum and maximum: start and stop are snapped to multiples of
 * a power of ten, and tick positions with formatted labels are spread between them. The
 * constructor computes the magnitude and bounds once; getPercent and calculateContinuousPositions
 * then map values onto that fixed span.
 */
package com.alvator.map.util;

import com.alvator.util.format.FormatUtil;
import com.alvator.util.format.IFormat;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Range {

	private final double m_Minimum;
	private final double m_Maximum;
	private final boolean m_StartAtZero; 
	
	/**
	 * Power of ten that sets the snapping step, the larger of the two values' magnitudes.
	 */
	private int m_Magnitude;
	private double m_StartValue;
	private double m_StopValue;
	private double m_Range;
	
	public Range(double min, double max, boolean startAtZero) {
		m_Minimum = min;
		m_Maximum = max;
		m_StartAtZero = startAtZero;
		calculateRange();
	}
	
	public double getStartValue() {
		return m_StartValue;
	}
	
	public double getStopValue() {
		return m_StopValue;
	}
	
	/**
	 * Fraction of the span from start, 0 at start and 1 at stop.
	 */
	public double getPercent(double value) {
		return (value - m_StartValue) / m_Range;
	}
	
	public List<Position> calculateContinuousPositions(IFormat f) {
		
		Format format = FormatUtil.isNone(f) ? new NoneFormat() : 
			FormatUtil.buildFormatter(f, Locale.getDefault());
		
		// Builds 10^magnitude by repeated multiplying or dividing, the whole-step tick spacing.
		double multiplier = 1.0;
		int magnitude = m_Magnitude;
		if (magnitude > 0) {
			for (int i = 0; i < magnitude; i++) {
				multiplier *= 10;
			}
		} else {
			for (int i = 0; i > magnitude; i--) {
				multiplier /= 10;
			}
		}
		
		double estimate = (m_StopValue - m_StartValue) / multiplier;
		// Fewer than four whole steps, such as 0 to 30 at magnitude 1, halves the step to 5 and
		// labels at one magnitude finer, for this call only: every paint gets the same ticks.
		if (estimate < 4) {
			multiplier /= 2.0;
			magnitude--;
		}
		
		List<Position> pos = new ArrayList<Position>();
		pos.add(newPosition(format, m_StartValue, 0.0));
		
		double v = m_StartValue;
		// Stops at least one step short of stop so the end tick is not duplicated; 0 to 300 in
		// steps of 50 gives 0, 50, ..., 250 and then 300.
		while (v < m_StopValue - multiplier) {
			v += multiplier;
			// Re-rounding each accumulated value to the step's magnitude removes floating-point
			// drift from repeated additions.
			double approx = roundDown(v, magnitude);
			double percent = (approx - m_StartValue) / (m_StopValue - m_StartValue);
			pos.add(newPosition(format, approx, percent));
		}
			
		pos.add(newPosition(format, m_StopValue, 1.0));
		return pos;
	}
	
	public static class Position {
		public String label;
		public double location;
		public Position() {}
		public Position(String label, double location) {
			this.label = label;
			this.location = location;
		}
		@Override public String toString() {
			return location + " = " + label;
		}
	}
	
	private static Position newPosition(Format format, double value, double percent) {
		String s;
		// A formatter failure becomes the label Error so one value cannot abort the whole list.
		try {
			s = format.format(Double.valueOf(value));
		} catch (Throwable t) {
			s = "Error";
		}
		return new Position(s, percent);
	}

	private void calculateRange() {
		
		m_Magnitude = Math.max(calcMagnitude(m_Minimum), calcMagnitude(m_Maximum));
		if (m_Minimum > 0 && m_StartAtZero) {
			m_StartValue = 0;
		} else {
			// roundDown rounds to the nearest multiple, so a start pushed above the minimum moves
			// down one step: minimum 160 at magnitude 2 rounds to 200, giving start 100.
			m_StartValue = roundDown(m_Minimum, m_Magnitude);
			if (m_StartValue > m_Minimum) {
				m_StartValue -= Math.pow(10, m_Magnitude);
			}
		}		
		m_StopValue = roundUp(m_Maximum, m_Magnitude);
		m_Range = m_StopValue - m_StartValue;
	}
	
	private int calcMagnitude(double d) {
	
		// At 1 or more it counts divisions while above 10, so 250 gives 2; below 1 it counts
		// multiplications until reaching 1, so 0.05 gives -2.
		if (0 == d) return 0;

		int magnitude = 0;
		double value = Math.abs(d);

		if (value < 1) {
			while (value < 1) {
				value *= 10;
			    magnitude--;
		    }
		} else {
			while (value > 10) {
				value /= 10;
			    magnitude++;
		    }
		}
		return magnitude;
	}

	/**
	 * Scales by 10^-magnitude, rounds to the nearest integer with Math.round and scales back, so
	 * 37 at magnitude 2 gives 0.
	 */
	private double roundDown(double value, int magnitude) {
		
		double current = value;
		if (magnitude < 0) {
			
			for (int i = 0; i > magnitude; i--) {
				current *= 10;
			}
			current = Math.round(current);
			for (int i = 0; i > magnitude; i--) {
				current /= 10;
			}
			return current;
		}

		for (int i = 0; i < magnitude; i++) {
			current /= 10;
		}
		current = Math.round(current);
		for (int i = 0; i < magnitude; i++) {
			current *= 10;
		}
		return current;	
	}

	/**
	 * Same scaling as roundDown but with Math.ceil, so 250 at magnitude 2 gives 300.
	 */
	private double roundUp(double value, int magnitude) {
		
		double current = value;
		if (magnitude < 0) {
			
			for (int i = 0; i > magnitude; i--) {
				current *= 10;
			}
			current = Math.ceil(current);
			for (int i = 0; i > magnitude; i--) {
				current /= 10;
			}
			return current;
		}

		for (int i = 0; i < magnitude; i++) {
			current /= 10;
		}
		current = Math.ceil(current);
		for (int i = 0; i < magnitude; i++) {
			current *= 10;
		}
		return current;	
	}
}
