/*
 * Maps MIME type strings to file name extensions and back, and classifies the zip-packaged image
 * and HTML types. A static initializer fills TYPES from the constants, fills the archive and
 * non-fractional sets, and then builds EXTENSIONS by inverting TYPES, so the inverse always
 * matches the forward table. getExtension and getMimeType read these two maps; isArchiveMimeType,
 * getContents and isUseFractionalMetrics classify a type. Some constants, such as MAP, PRINT and
 * RML_LOGICAL, have no TYPES entry, so the lookups do not know them.
 */
package com.alvator.arch.mime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 *
 * @deprecated
 * <code>MIMETypes</code> provides utility functions for mapping
 * mime types to their common file name extensions and back.  <P>
 **/
@Deprecated
public class MIMETypes {
	/*
	 * Statics
	 */
	public static final String	BMP = "image/bmp";
	public static final String	BMP_ZIP = "application/x-bmp-zip";
	public static final String	CSS = "text/css";
	public static final String	CSV = "text/csv";
	public static final String	CUBE = "application/x-adhoc-cube";
	public static final String	DBF = "application/x-dbf";
	public static final String	DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String	DS = "text/x-datasource";
	public static final String	EXCEL = "application/vnd.ms-excel";
	public static final String	HTML = "text/html";
	public static final String	HTML_ZIP = "application/x-html-zip";
	public static final String	GLINT = "application/x-glint";
	public static final String	GIF = "image/gif";
	public static final String	IML = "application/x-rml-interactive";
	public static final String      JOB = "text/x-job";
	public static final String	JPEG = "image/jpeg";
	public static final String	JPEG_ZIP = "application/x-jpeg-zip";
	public static final String	LPT = "text/x-lpt";
	public static final String	MAP = "text/x-map";
	public static final String	PCL = "application/vnd.hp-pcl";
	public static final String      PDF = "application/pdf";
	public static final String      PML = "text/x-perspective";
	public static final String	PNG = "image/png";
	public static final String	PNG_ZIP = "application/x-png-zip";
	public static final String	POSTSCRIPT = "application/postscript";
	public static final String	PPT = "application/vnd.ms-powerpoint";
	public static final String	PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
	public static final String	PRINT = "application/x-print";
	public static final String	REPORT = "application/x-adhoc-report";
	public static final String	RML = "text/x-report-template";
	public static final String      RML_LOGICAL = "text/x-rml-logical";
    public static final String      RML_TREE = "text/x-rml-logical-tree";
	public static final String	RTF = "application/rtf";
	public static final String	SHP = "application/x-esri-shapefile";
	public static final String	SWF = "application/x-shockwave-flash";
	public static final String	SVG = "image/svg+xml";
	public static final String	SVG_ZIP = "application/x-svg-zip";
	public static final String	TEXT = "text/plain";
	public static final String	TIFF = "image/tiff";
	public static final String	TIFF_ZIP = "application/x-tiff-zip";
	public static final String	TRIGGER = "text/x-trigger";
	public static final String	CALENDAR = "text/x-calendar";
	public static final String	WBMP = "image/vnd.wap.wbmp";
	public static final String	WBMP_ZIP = "application/x-wbmp-zip";
	public static final String	XHTML = "application/xhtml+xml";
	public static final String	XHTML_ZIP = "application/x-xhtml-zip";
	public static final String	XML = "text/xml";
	public static final String	XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

	/**
	 * Get the extension used to represent the given mime type.<P>
	 * 
	 * @param mimeType
	 * @return extension or an empty string.
	 **/
	public static String getExtension(String mimeType) {
		// HashMap accepts a null key, so a null or unknown type falls through to the empty string.
		// For example, PNG gives ".png", while MAP gives "".
		String ret = TYPES.get(mimeType);
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Get the mimetype used to represent the given extension.<P>
	 * 
	 * @param ext extension without the leading dot
	 * @return mimetype or a null value.
	 **/
	public static String getMimeType(String ext) {
		if (ext == null) {
			return null;
		}
		// Keys here are lowercase with no leading dot, so "PNG" becomes "png" and maps to
		// image/png. Compound keys such as "html.zip" or "tree.rml" must be passed whole. "jpeg"
		// returns null because only "jpg" is registered.
		return EXTENSIONS.get(ext.toLowerCase(Locale.ENGLISH));
	}

	public static boolean isArchiveMimeType(String mimeType) {
		// True only for the eight zip types added in the static block; null gives false.
		return ARCHIVE_TYPES.contains(mimeType);
	}

	/**
	 * Unwraps each of the eight archive types to the type of the file it packages, for example
	 * PNG_ZIP to PNG. Any other value, including null, is returned unchanged. This chain should
	 * stay in step with ARCHIVE_TYPES.
	 */
	public static String getContents(String mimeType) {
		if (HTML_ZIP.equals(mimeType)) {
			return HTML;
		} else if (JPEG_ZIP.equals(mimeType)) {
			return JPEG;
		} else if (PNG_ZIP.equals(mimeType)) {
			return PNG;
		} else if (SVG_ZIP.equals(mimeType)) {
			return SVG;
		} else if (XHTML_ZIP.equals(mimeType)) {
			return XHTML;
		} else if (BMP_ZIP.equals(mimeType)) {
			return BMP;
		} else if (TIFF_ZIP.equals(mimeType)) {
			return TIFF;
		} else if (WBMP_ZIP.equals(mimeType)) {
			return WBMP;
		} else {
			return mimeType;
		}
	}

	public static boolean isUseFractionalMetrics(String mimeType) {
		// True for every type except HTML, XHTML and their zip forms, including unknown types and
		// null.
		return !NON_FRACTIONAL_TYPES.contains(mimeType);
	}

	public static String[] getMimeTypes() {
		// Returns a new array of the registered types in HashMap iteration order, which is
		// unspecified. Changing the array does not affect the table.
		return TYPES.keySet().toArray(new String[TYPES.keySet().size()]);
	}

	/*
	 * Static Initializations
	 */
	private static final Map<String, String>	TYPES = new HashMap<String, String>();
	/**
	 * Extension without its leading dot mapped to a MIME type; it is filled only by the loop at
	 * the end of the static block.
	 */
	private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();
	private static final Set<String>		ARCHIVE_TYPES = new HashSet<String>();
	/**
	 * Types for which isUseFractionalMetrics answers false.
	 */
	private static final Set<String>		NON_FRACTIONAL_TYPES = new HashSet<String>();

	static {
		// TYPES must be complete before the inversion loop below runs, because EXTENSIONS is
		// derived from it. Every value starts with a dot, which that loop relies on.
		TYPES.put(BMP, ".bmp");
		TYPES.put(BMP_ZIP, ".bmp.zip");
		TYPES.put(CSS, ".css");
		TYPES.put(CSV, ".csv");
		TYPES.put(CUBE, ".cube");
		TYPES.put(DBF, ".dbf");
		TYPES.put(DOCX, ".docx");
		TYPES.put(DS, ".ds");
		TYPES.put(EXCEL, ".xls");
		TYPES.put(HTML, ".html");
		TYPES.put(HTML_ZIP, ".html.zip");
		TYPES.put(GLINT, ".glint");
		TYPES.put(IML, ".iml");
		TYPES.put(JOB, ".job");
		TYPES.put(GIF, ".gif");
		TYPES.put(JPEG, ".jpg");
		TYPES.put(JPEG_ZIP, ".jpg.zip");
		TYPES.put(LPT, ".lpt");
		TYPES.put(PCL, ".pcl");
		TYPES.put(PDF,".pdf");
		TYPES.put(PML,".pml");
		TYPES.put(PNG, ".png");
		TYPES.put(PNG_ZIP, ".png.zip");
		TYPES.put(POSTSCRIPT, ".ps");
		TYPES.put(PPT, ".ppt");
		TYPES.put(PPTX, ".pptx");
		TYPES.put(REPORT, ".report");
		TYPES.put(RML, ".rml");
		TYPES.put(RML_TREE, ".tree.rml");
		TYPES.put(RTF, ".rtf");
		TYPES.put(SHP, ".shp");
		TYPES.put(SWF, ".swf");
		TYPES.put(SVG, ".svg");
		TYPES.put(SVG_ZIP, ".svg.zip");
		TYPES.put(TEXT, ".txt");
		TYPES.put(TIFF, ".tif");
		TYPES.put(TIFF_ZIP, ".tif.zip");
		TYPES.put(TRIGGER, ".trigger");
		TYPES.put(CALENDAR, ".calendar");
		TYPES.put(WBMP, ".wbmp");
		TYPES.put(WBMP_ZIP, ".wbmp.zip");
		TYPES.put(XHTML_ZIP, ".xhtml.zip");
		TYPES.put(XHTML, ".xhtml");
		TYPES.put(XLSX, ".xlsx");
		TYPES.put(XML, ".xml");

		// The same eight zip types that getContents unwraps.
		ARCHIVE_TYPES.add(HTML_ZIP);
		ARCHIVE_TYPES.add(JPEG_ZIP);
		ARCHIVE_TYPES.add(PNG_ZIP);
		ARCHIVE_TYPES.add(SVG_ZIP);
		ARCHIVE_TYPES.add(XHTML_ZIP);
		ARCHIVE_TYPES.add(BMP_ZIP);
		ARCHIVE_TYPES.add(WBMP_ZIP);
		ARCHIVE_TYPES.add(TIFF_ZIP);

		// HTML and XHTML output, plain or zipped, is excluded from fractional metrics.
		NON_FRACTIONAL_TYPES.add(MIMETypes.HTML);
		NON_FRACTIONAL_TYPES.add(MIMETypes.HTML_ZIP);
		NON_FRACTIONAL_TYPES.add(MIMETypes.XHTML);
		NON_FRACTIONAL_TYPES.add(MIMETypes.XHTML_ZIP);

		// build inverse map
		for (Map.Entry<String, String> e : TYPES.entrySet()) {
			// substring(1) drops the dot, so ".tree.rml" is stored under "tree.rml". All
			// extensions in TYPES are distinct, so nothing is lost. If two types ever shared an
			// extension, the one visited last by the unordered iteration would win.
			EXTENSIONS.put(e.getValue().substring(1), e.getKey());
		}
	}
}
