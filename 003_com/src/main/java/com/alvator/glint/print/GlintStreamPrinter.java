package com.alvator.glint.print;

import com.alvator.glint.EyeReader;
import com.alvator.glint.IEye;
import com.alvator.util.StringUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.event.PrintJobListener;

public class GlintStreamPrinter {

	protected IEye m_Eye;
	
	private String[] m_TargetPrinters;
	private Dimension m_PhysicalPageSize;
	
	public void setTargetPrinters(String[] targetPrinters) {
		// Copies the names so later changes to the caller's array have no effect. The order is the
		// preference order used by print, and a null array throws.
		m_TargetPrinters = new String[targetPrinters.length];
		for (int i = 0; i < targetPrinters.length; i++)
			m_TargetPrinters[i] = targetPrinters[i];
	}
	
	/**
	 * The user can set the physical size of the (printer) page.  If the physical
	 * page size is known it is possible to scale the printed page such that it fills
	 * the physical page (scale up) or such that it fits inside the physical page
	 * (scale down).
	 * 
	 * @param physicalPageSizeOrNull physical page size, or null to use the
	 *        original page size
	 */
	public void setPhysicalPageSize(final Dimension physicalPageSizeOrNull) {
		m_PhysicalPageSize = physicalPageSizeOrNull;
	}
	
	/**
	 * Print the contents of the Glint stream.  If using a pre-defined printer,
	 * use the provided attributes.  If using a dialog to allow the user to choose
	 * the printer, then, once the dialog is complete, add the supported attributes
	 * returned by the dialog to the provided set.
	 */
	public void print(
		boolean interactive, InputStream is, PrintRequestAttributeSet aset, PrintJobListener pjl
	) throws IOException, PrintException, PrinterException {
		m_Eye = new EyeReader(is);
		// Stream attributes go in before any lookup, so the non-interactive lookups below filter
		// printers by the stream's orientation, media and page range.
		installGlintAttributes(aset);

		PrintService ps = null;
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
		
		// If we're supposed to be interactive, then ask the user what he/she/it wants
		if (interactive) {
			// The dialog edits a copy, and only attribute types listed in PrintAttrs are copied
			// back into aset.
			HashPrintRequestAttributeSet localAset = new HashPrintRequestAttributeSet();
			localAset.addAll(aset);

			Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
			// This puts the dialog's top-left corner 200 pixels left of and above the screen
			// centre, e.g. (760, 340) on a 1920x1080 screen.
			int x = sz.width / 2 - 200;
			int y = sz.height / 2 - 200;
			
			// Get the possible printers, get the default.  Make sure the default exists
			// in the set of possible printers and use it as the preferred.
			PrintService[] pss = PrintServiceLookup.lookupPrintServices(flavor, null);
			ps = PrintServiceLookup.lookupDefaultPrintService();
			// printDialog rejects an initial service that is not in pss, so a default outside the
			// list becomes null.
			ps = ensureAvailable(ps, pss);
			ps = ServiceUI.printDialog(null, x, y, pss, ps, flavor, localAset);

			// If canceled, just return!
			if (ps == null)
				return;

			// Add print attributes chosen by the user
			Attribute[] attrs = localAset.toArray();
			// aset is only added to. Caller and stream values stay unless the dialog returned an
			// attribute of the same category.
			for (int i = 0; i < attrs.length; i++) {
				if (isSupportedAttribute(attrs[i]))
					aset.add(attrs[i]);
			}
		
		// Otherwise, if we've defined a list of possible targets, get the first one
		// that we see on our list.
		} else if ((m_TargetPrinters != null) && (m_TargetPrinters.length > 0)) {
			// Target names are tried in order, and the first that matches a service accepting aset
			// wins. If none matches, print throws the PrinterException below.
			PrintService[] pss = PrintServiceLookup.lookupPrintServices(flavor, aset);
			
			for (int i = 0; i < m_TargetPrinters.length; i++) {
				ps = getNamedService(pss, m_TargetPrinters[i]);
				if (ps != null)
					break;
			}
			
		// If no interactive dialog, no preferred printer, then just try the default
		} else {
			// pss may be empty. Then ps stays null and the exception below is thrown.
			PrintService[] pss = PrintServiceLookup.lookupPrintServices(flavor, aset);
			ps = PrintServiceLookup.lookupDefaultPrintService();
			ps = ensureAvailable(ps, pss);
	
			// If there is no default, but we still have available services, pick the first one.
			if ((ps == null) && (pss.length > 0))
				ps = pss[0];
		}
	
		if (ps != null)
			printNonInteractive(ps, aset, pjl);
		else
			throw new PrinterException("Can't locate a print service that matches the desired attributes");
	}

	/**
	 * Print the contents of Glint stream.  It needs a print service, which should
	 * be established based on the requirements in a set of print attributes.
	 */
	public void printNonInteractive(
		PrintService ps, InputStream is, PrintRequestAttributeSet aset, PrintJobListener pjl
	) throws IOException, PrintException {
		m_Eye = new EyeReader(is);
		installGlintAttributes(aset);
		printNonInteractive(ps, aset, pjl);
	}

	public void printNonInteractive(
		PrintService ps, IEye eye, PrintRequestAttributeSet aset, PrintJobListener pjl
	) throws IOException, PrintException {
		m_Eye = eye;
		installGlintAttributes(aset);
		printNonInteractive(ps, aset, pjl);
	}

	private void printNonInteractive(
		PrintService ps, PrintRequestAttributeSet aset, PrintJobListener pjl
	) throws IOException, PrintException {
		
		// Every job gets a new GlintPrintable with the current physical page size, so
		// setPhysicalPageSize must be called before printing.
		GlintPrintable printable = new GlintPrintable(m_Eye);
		printable.setPhysicalPageSize(m_PhysicalPageSize);
		
		SimpleDoc doc = new SimpleDoc(
			printable, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null
		);

		DocPrintJob dpj = ps.createPrintJob();
		// The listener is attached before print so it sees every event of the job.
		if (pjl != null)
			dpj.addPrintJobListener(pjl);
		
		dpj.print(doc, aset);
	}
	
	/**
	 * Install attributes associated from the Glint stream into the provided print request
	 * attribute set.  We use the values from the Glint stream to define job name, paper size,
	 * landscape/portrait, and so on.  However, we'll allow anything that's already in the
	 * set to override this.
	 */
	protected void installGlintAttributes(PrintRequestAttributeSet aset) {
		// Set name to the name of the job, if present
		String nameOfJob = m_Eye.getName();
		// Like the attributes below, the job name is only added when absent.
		if (StringUtil.notEmpty(nameOfJob) && !aset.containsKey(JobName.class))
			aset.add(new JobName(nameOfJob, null));

		// Get page setup for first page to figure out portrait/landscape/size
		IEye.PageSetup pageSetup = m_Eye.getPageSetup(1);
		
		// Get print orientation
		float pageWidth = pageSetup.width;
		float pageHeight = pageSetup.height;
		// The first page alone decides orientation and paper for the whole job.
		int pageOrientation = pageSetup.orientation;
		
		// Orientation 1 is portrait; every other value is treated as landscape.
		if (pageOrientation == 1) {
			if (!aset.containsKey(OrientationRequested.class))
				aset.add(OrientationRequested.PORTRAIT);
		} else {
			if (!aset.containsKey(OrientationRequested.class))
				aset.add(OrientationRequested.LANDSCAPE);
			
			// Swap the width and height for landscape pages
			pageWidth = pageSetup.height;
			pageHeight = pageSetup.width;
		}
		
		// Get page size and set into the attribute
		if (!aset.containsKey(Media.class)) {
			// Width and height are in twips here. A null result adds no Media at all.
			MediaSizeName msn = getNameFromMediaSize(pageWidth, pageHeight);
			if (msn != null)
				aset.add(msn);
		}
		
		// Define the number of pages
		if (!aset.containsKey(PageRanges.class))
			aset.add(new PageRanges(1, m_Eye.getPageCount()));
	}
	
	/**
	 * If we picked a "default" printer that we can't use, pick nothing instead.
	 */
	private PrintService ensureAvailable(PrintService ps, PrintService[] pss) {
		// Services are matched by name because the default service and the looked-up ones need not
		// be the same objects.
		if (ps == null)
			return null;
		
		String name = ps.getName();
		for (int i = 0; i < pss.length; i++) {
			if (pss[i].getName().equals(name))
				return ps;
		}
		
		return null;
	}
	
	/**
	 * Returns flag indicating whether attribute is supported or not.  Because we
	 * may pick up lots of stuff that's not appropriate to printers.
	 */
	private boolean isSupportedAttribute(Attribute attr) {
		for (Class<?> cls : SUPPORTED_ATTRIBUTES) {
			// isInstance also accepts subclasses of the listed types.
			if (cls.isInstance(attr))
				return true;
		}
		return false;
	}
	
	/**
	 * Convert media size in twips to media size name.
	 */
	private static MediaSizeName getNameFromMediaSize(float width, float height) {
		// There are 1440 twips and 25.4 mm per inch, so 11906 twips gives 210.0 mm.
		float mmwidth = (width * 25.4f) / 1440.0f;
		float mmheight = (height * 25.4f) / 1440.0f;

		return MediaSize.findMedia(mmwidth, mmheight, MediaSize.MM);
	}
	
	/**
	 * Get the print service associate with the name provided.  In most cases, the
	 * print service name and the printer name are the same thing.
	 */
	private static PrintService getNamedService(PrintService[] pss, String name) {
		for (int i = 0; i < pss.length; i++) {
			String printer = pss[i].getName();
			// The match is exact and case-sensitive, and the first service with that name wins.
			if (printer.equals(name))
				return pss[i];
		}
		
		return null;
	}

	private static final Set<Class<? extends Attribute>> SUPPORTED_ATTRIBUTES = PrintAttrs.SUPPORTED_ATTRIBUTES;
}
