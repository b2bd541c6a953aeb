package com.alvator.map;

/**
 * Where a map's title or legend goes, as stored (LOC_IDS) and as shown (LOC_KEYS, i18n keys).
 */
public interface MapConstants {
	String[] LOC_IDS = { "None", "North", "South", "East", "West" };

	String[] LOC_KEYS = { "Location.None", "Location.North", "Location.South", "Location.East", "Location.West" };
}
