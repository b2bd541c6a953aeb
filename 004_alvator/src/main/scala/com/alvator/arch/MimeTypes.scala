/*
 * Wraps each MIME type string once in a MimeType held as a val, so pages pass and compare the same
 * values. Most strings come from the v2 MIMETypes constants.
 */
package com.alvator.arch

import com.alvator.v2.MIMETypes

/**
 * The MIME types the web pages name, as MimeType values.
 */
object MimeTypes {
  /**
   * This string is written here rather than read from MIMETypes, as are those of DASHBOARD, JSON,
   * SAFE and ZIP, so a change in MIMETypes does not reach them.
   */
  val CONNECTION_POOL = MimeType("application/x-connection-pool")
  val CSV = MimeType(MIMETypes.CSV)
  val CUBE = MimeType(MIMETypes.CUBE)
  val DASHBOARD = MimeType("application/x-adhoc-dashboard")
  val DOCX = MimeType(MIMETypes.DOCX)
  val DS = MimeType(MIMETypes.DS)
  val EXCEL = MimeType(MIMETypes.EXCEL)
  val GIF = MimeType(MIMETypes.GIF)
  val GLINT = MimeType(MIMETypes.GLINT)
  val HTML = MimeType(MIMETypes.HTML)
  val JOB = MimeType(MIMETypes.JOB)
  val JPEG = MimeType(MIMETypes.JPEG)
  val JSON = MimeType("application/json")
  val LPT = MimeType(MIMETypes.LPT)
  val PCL = MimeType(MIMETypes.PCL)
  val PDF = MimeType(MIMETypes.PDF)
  val PML = MimeType(MIMETypes.PML)
  val PNG = MimeType(MIMETypes.PNG)
  val REPORT = MimeType(MIMETypes.REPORT)
  val RML = MimeType(MIMETypes.RML)
  val SAFE = MimeType("application/x-safe")
  val SVG = MimeType(MIMETypes.SVG)
  val TEXT = MimeType(MIMETypes.TEXT)
  val XML = MimeType(MIMETypes.XML)
  val ZIP = MimeType("application/zip")
}
