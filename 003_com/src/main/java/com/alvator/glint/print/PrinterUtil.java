package com.alvator.glint.print;

import com.alvator.glint.IEye;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import org.apache.log4j.Logger;

/**
 * Some utilities associated with printers.
 */
public final class PrinterUtil {

	private PrinterUtil() {
		// Private constructor
	}
	
	/**
	 * Get an array of string listing all the printers that we have available.
	 */
	public static String[] getPrinters() {
		PrintService[] pss = getPrintServices();
		String[] printerNames = new String[pss.length];
		for (int i = 0; i < pss.length; i++) {
			printerNames[i] = pss[i].getName();
		}
		return printerNames;
	}

	/**
	 * Get an array of print services for the set of printers that we have available.
	 */
	public static PrintService[] getPrintServices() {
		// This uses the PRINTABLE flavor, while GlintStreamPrinter looks up PAGEABLE services, so
		// the two lists can differ.
		DocFlavor psFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		return PrintServiceLookup.lookupPrintServices(psFlavor, new HashPrintRequestAttributeSet());
	}

	/**
	 * Get the print service associated with the name provided.
	 * Return null if the printer is not found.
	 * 
	 * @param printerName name of the printer to look up
	 * @return	print service if found, null if not found
	 */
	public static PrintService getSelectedPrintService(String printerName) {
		PrintService[] pss = getPrintServices();
		for (int i = 0; i < pss.length; i++) {
			String printer = pss[i].getName();
			// A null name matches nothing, so the method returns null.
			if (printer.equals(printerName))
				return pss[i];
		}

		return null;
	}

	/**
	 * Get the default print service.
	 */
	public static PrintService getDefaultPrintService() {
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/**
	 * Known names win over the sizes and are matched exactly and case-sensitively. Otherwise sz
	 * gives the units of width and height, as for MediaSize.findMedia.
	 */
	public static MediaSizeName findMedia(String media, float width, float height, int sz) {
		if ("A2".equals(media))
			return MediaSizeName.ISO_A2;

		if ("A3".equals(media))
			return MediaSizeName.ISO_A3;

		if ("A4".equals(media))
			return MediaSizeName.ISO_A4;

		if ("A5".equals(media))
			return MediaSizeName.ISO_A5;

		if ("B4".equals(media))
			return MediaSizeName.ISO_B4;

		if ("B5".equals(media))
			return MediaSizeName.ISO_B5;

		if ("Legal".equals(media))
			return MediaSizeName.NA_LEGAL;

		if ("Letter".equals(media))
			return MediaSizeName.NA_LETTER;

		// MediaSize.findMedia throws for non-positive sizes or invalid units; that is logged and
		// null is returned.
		try {
			MediaSizeName msn = MediaSize.findMedia(width, height, sz);
			if (msn == null)
				return null;
			return msn;
		} catch (Exception ex) {
			Logger logger = Logger.getLogger(PrinterUtil.class);
			logger.warn("MediaSizeName error: " + ex, ex);
		}

		return null;
	}
	
	/**
	 * Build a JAVA 2D PageFormat corresponding to a page-setup record in a
	 * Glint file.
	 * 
	 * @param  pageSetup PageSetup containing information about the size of
	 *         the page.
	 * @return PageFormat containing the original size of the page and the
	 *         imageable area.
	 */
	public static PageFormat getPageFormat(IEye.PageSetup pageSetup) {
		Paper paper = new Paper();
		PageFormat pf = new PageFormat();
		// Page setup sizes are in twips, 20 per point
		if (pageSetup.orientation == 2) {
			paper.setSize(pageSetup.height / 20.0F, pageSetup.width / 20.0F);
			paper.setImageableArea(0.0, 0.0, pageSetup.height / 20.0F, pageSetup.width / 20.0F);
			pf.setOrientation(PageFormat.LANDSCAPE);
		} else {
			paper.setSize(pageSetup.width / 20.0F, pageSetup.height / 20.0F);
			paper.setImageableArea(0.0, 0.0, pageSetup.width / 20.0F, pageSetup.height / 20.0F);
			pf.setOrientation(PageFormat.PORTRAIT);
		}
		pf.setPaper(paper);
		
		return pf;
	}

	/**
	 * Build a JAVA 2D PageFormat corresponding to a page-setup record in a
	 * Glint file.  Scale the page to fit within the physical limits of
	 * the specified target printer size.
	 * 
	 * @param pageSetup PageSetup containing information about the size of
	 *        the page.
	 * @param physicalPageSize Scale to fit in this actual (physical) page
	 *        size of the destination printer.
	 * @return PageFormat containing the scaled size of the page and the
	 *         imageable area.
	 */
	public static PageFormat getScaledPageFormat(IEye.PageSetup pageSetup, final Dimension physicalPageSize) {
		// This is checked only with assertions enabled; otherwise a null size throws
		// NullPointerException below.
		assert physicalPageSize != null;
		
		Paper paper = new Paper();
		PageFormat pf = new PageFormat();
		
		// The physical size is divided by twips directly, so it must be given in twips; the
		// resulting paper is in points.
		final double physicalWidth = physicalPageSize.width;
		final double physicalHeight = physicalPageSize.height;
		
		if (pageSetup.orientation == 2) {
			// Landscape compares the physical width with the stored height, matching the swap in
			// getPageFormat.
			double wRatio = physicalWidth / pageSetup.height;
			double hRatio = physicalHeight / pageSetup.width;
			
			double scaleRatio = Math.min(wRatio, hRatio);
			
			int w = (int)((pageSetup.height * scaleRatio) / 20.0);
			int h = (int)((pageSetup.width * scaleRatio) / 20.0);
			paper.setSize(w, h);
			paper.setImageableArea(0.0, 0.0, w, h);
			pf.setOrientation(PageFormat.LANDSCAPE);
		} else {
			double wRatio = physicalWidth / pageSetup.width;
			double hRatio = physicalHeight / pageSetup.height;
			
			// The smaller ratio keeps both sides within the physical size. 12240 x 15840 twips
			// into 11906 x 16838 gives 0.9727, so 595 x 770 points. The int cast drops fractions
			// and never rounds up.
			double scaleRatio = Math.min(wRatio, hRatio);
			
			int w = (int)((pageSetup.width * scaleRatio) / 20.0);
			int h = (int)((pageSetup.height * scaleRatio) / 20.0);
			paper.setSize(w, h);
			paper.setImageableArea(0.0, 0.0, w, h);
			pf.setOrientation(PageFormat.PORTRAIT);
		}
		pf.setPaper(paper);
		
		return pf;
	}
}
