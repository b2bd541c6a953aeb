/*
 * Holds the attribute types that GlintStreamPrinter copies from the print dialog's result back
 * into the caller's request set; any other dialog choice is dropped.
 */
package com.alvator.glint.print;

import java.util.HashSet;
import java.util.Set;

import javax.print.attribute.Attribute;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.NumberUp;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

public class PrintAttrs {
	/**
	 * Matched with isInstance, so subclasses also qualify. Media and OrientationRequested are
	 * absent, so the paper size and orientation taken from the Glint stream are never replaced by
	 * dialog choices.
	 */
	static Set<Class<? extends Attribute>> SUPPORTED_ATTRIBUTES = new HashSet<Class<? extends Attribute>>();
	
	static {
		// Filled once, when the class is first initialized.
		SUPPORTED_ATTRIBUTES.add(Chromaticity.class);
		SUPPORTED_ATTRIBUTES.add(Copies.class);
		SUPPORTED_ATTRIBUTES.add(JobName.class);
		SUPPORTED_ATTRIBUTES.add(MediaTray.class);
		SUPPORTED_ATTRIBUTES.add(NumberUp.class);
		SUPPORTED_ATTRIBUTES.add(PageRanges.class);
		SUPPORTED_ATTRIBUTES.add(PrinterName.class);
		SUPPORTED_ATTRIBUTES.add(PrinterResolution.class);
		SUPPORTED_ATTRIBUTES.add(PrintQuality.class);
		SUPPORTED_ATTRIBUTES.add(SheetCollate.class);
		SUPPORTED_ATTRIBUTES.add(Sides.class);
	}
}
