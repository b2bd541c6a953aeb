/*
 * Defines MIME type string constants and a two-way mapping between types and file name extensions.
 * TYPES maps a type to its dotted extension. EXTENSIONS is built once from TYPES by dropping the
 * leading dot and swapping key and value, so the two lookups agree as long as every extension in
 * TYPES is distinct. getExtension reads TYPES and getMimeType reads EXTENSIONS.
 */
package com.alvator.v2

import java.util.Locale

//noinspection ScalaWeakerAccess,TypeAnnotation
object MIMETypes {
    //region MIME types

    val BMP = "image/bmp"
    /**
     * Zip variants map to compound extensions such as .bmp.zip, which invert to the key "bmp.zip",
     * not "zip".
     */
    val BMP_ZIP = "application/x-bmp-zip"
    /**
     * CSS, MAP, PRINT and RML_LOGICAL have no entry in TYPES, so getExtension returns None for
     * them and no extension resolves to them.
     */
    val CSS = "text/css"
    val CSV = "text/csv"
    val CUBE = "application/x-adhoc-cube"
    val DBF = "application/x-dbf"
    val DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    /**
     * Unlike the other zip variants, this one maps to the bare .zip, so getMimeType("zip")
     * resolves to it.
     */
    val DOCX_PDF_ZIP = "application/x-docx-pdf-zip"
    val DS = "text/x-datasource"
    val EXCEL = "application/vnd.ms-excel"
    val HTML = "text/html"
    val HTML_ZIP = "application/x-html-zip"
    val GLINT = "application/x-glint"
    val GIF = "image/gif"
    val IML = "application/x-rml-interactive"
    val JOB = "text/x-job"
    val JPEG = "image/jpeg"
    val JPEG_ZIP = "application/x-jpeg-zip"
    val LPT = "text/x-lpt"
    val MAP = "text/x-map"
    val PCL = "application/vnd.hp-pcl"
    val PDF = "application/pdf"
    val PML = "text/x-perspective"
    val PNG = "image/png"
    val PNG_ZIP = "application/x-png-zip"
    val POSTSCRIPT = "application/postscript"
    val PPT = "application/vnd.ms-powerpoint"
    val PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    val PRINT = "application/x-print"
    val REPORT = "application/x-adhoc-report"
    val RML = "text/x-report-template"
    val RML_LOGICAL = "text/x-rml-logical"
    val RML_TREE = "text/x-rml-logical-tree"
    val RTF = "application/rtf"
    val SHP = "application/x-esri-shapefile"
    val SWF = "application/x-shockwave-flash"
    val SVG = "image/svg+xml"
    val SVG_ZIP = "application/x-svg-zip"
    val TEXT = "text/plain"
    val TIFF = "image/tiff"
    val TIFF_ZIP = "application/x-tiff-zip"
    val TRIGGER = "text/x-trigger"
    val CALENDAR = "text/x-calendar"
    val WBMP = "image/vnd.wap.wbmp"
    val WBMP_ZIP = "application/x-wbmp-zip"
    val XHTML = "application/xhtml+xml"
    val XHTML_ZIP = "application/x-xhtml-zip"
    val XML = "text/xml"
    val XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    val XPS = "application/vnd.ms-xpsdocument"

    //endregion
    //region Type/extension mappings

    val TYPES = Map(
        BMP -> ".bmp",
        BMP_ZIP -> ".bmp.zip",
        CSV -> ".csv",
        CUBE -> ".cube",
        DBF -> ".dbf",
        DS -> ".ds",
        EXCEL -> ".xls",
        HTML -> ".html",
        HTML_ZIP -> ".html.zip",
        GLINT -> ".glint",
        IML -> ".iml",
        JOB -> ".job",
        GIF -> ".gif",
        JPEG -> ".jpg",
        JPEG_ZIP -> ".jpg.zip",
        LPT -> ".lpt",
        PCL -> ".pcl",
        PDF -> ".pdf",
        PML -> ".pml",
        PNG -> ".png",
        PNG_ZIP -> ".png.zip",
        POSTSCRIPT -> ".ps",
        PPT -> ".ppt",
        PPTX -> ".pptx",
        REPORT -> ".report",
        RML -> ".rml",
        RML_TREE -> ".tree.rml",
        RTF -> ".rtf",
        SHP -> ".shp",
        SWF -> ".swf",
        SVG -> ".svg",
        SVG_ZIP -> ".svg.zip",
        TEXT -> ".txt",
        TIFF -> ".tif",
        TIFF_ZIP -> ".tif.zip",
        TRIGGER -> ".trigger",
        CALENDAR -> ".calendar",
        WBMP -> ".wbmp",
        WBMP_ZIP -> ".wbmp.zip",
        XHTML_ZIP -> ".xhtml.zip",
        XHTML -> ".xhtml",
        XLSX -> ".xlsx",
        DOCX -> ".docx",
        XML -> ".xml",
        XPS -> ".xps",
        DOCX_PDF_ZIP -> ".zip"
    )

    /**
     * Keys lose their leading dot via substring(1), e.g. TIFF_ZIP -> ".tif.zip" becomes "tif.zip"
     * -> TIFF_ZIP; if two types shared an extension only one would survive, chosen by the Map's
     * iteration order.
     */
    val EXTENSIONS =
        TYPES.foldLeft(Map.empty[String, String]) {
            (map, pair) => map + (pair._2.substring(1) -> pair._1)
        }

    //endregion

    def getExtension(mimeType: String) = TYPES.get(mimeType)
    /**
     * Expects an extension without its dot: "PDF" is lowercased to "pdf" and yields Some(PDF),
     * while ".pdf" or "tiff" yield None.
     */
    def getMimeType(ext: String): Option[String] = ext match {
        case null => None
        // Locale.ENGLISH keeps lowercasing independent of the default locale, whose rules (such as
        // the Turkish dotless i) could otherwise change the key.
        case _    => EXTENSIONS.get(ext.toLowerCase(Locale.ENGLISH))
    }
}
