/*
 * Runs the example composite with its Sales source switched to a spreadsheet source and its East
 * XML store replaced by a spreadsheet store. Both point at a SpreadsheetServer on a local port
 * that serves a temp folder of CSV sheets. The first run, with the right password, must write the
 * East rows into a new sheet; the second, with a wrong source password, must fail with an
 * authentication cause and write no CSV.
 */
package com.alvator.ensemble

import java.io.File
import java.nio.file.Files

import com.alvator.data2.DataException
import com.alvator.data2.google.server.SpreadsheetServer
import com.google.gdata.util.AuthenticationException
import org.apache.commons.io.FileUtils
import org.junit.Assert._
import org.junit.Test

/**
 * The example composite from the command line with its source a Google spreadsheet and its
 * "East XML" store a Google Spreadsheet store, both on the spreadsheet stand-in.
 */
class GoogleSpreadsheetTest {
  def text(f: File) = new String(Files.readAllBytes(f.toPath), "UTF-8")

  @Test def aCompositeReadsASheetAndWritesANewOneOnTheStandIn() {
    val root = new CommandLineTest().repository()
    // The sheets folder shares a temp parent with the repository, so deleting that parent in the
    // finally block removes both.
    val sheets = new File(root.getParentFile, "sheets")
    new File(sheets, "Sales").mkdirs()
    Files.copy(new File(root, "sales.csv").toPath, new File(sheets, "Sales/Sheet1.csv").toPath)
    val users = new File(root.getParentFile, "users.properties")
    Files.write(users.toPath, "alice=e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4,alice@example.com\n".getBytes) // secret
    // Port 0 lets the system choose a free port, and the real port is read back from the server's
    // address.
    val server = SpreadsheetServer.start(0, sheets, users)
    val feeds = "http://localhost:" + server.getAddress.getPort + "/feeds/"
    System.setProperty("elx.google.login", "http://localhost:" + server.getAddress.getPort)
    val sales = text(new File(root, "Sales.ds")).replace("type=\"Text\"", "type=\"GoogleSpreadsheet\"")
    // Each call rewrites Sales.ds from the copy read once above, swapping the text source element
    // for a spreadsheet element that carries the given password.
    def source(password: String) = Files.write(new File(root, "Sales.ds").toPath, sales.replaceAll("(?s)<ds:text.*</ds:text>",
      s"""<ds:GoogleSpreadsheet spreadsheeturl="${feeds}spreadsheets/private/full" user="alice@example.com" password="$password" speadsheet="Sales" worksheet="Sheet1" />""")
      .getBytes("UTF-8"))
    val store = Seq("DataStore_Type" -> "Google Spreadsheet", "GoogleSpreadsheet_SpreadsheetUrl" -> (feeds + "spreadsheets/private/full"),
      "GoogleSpreadsheet_DocumentUrl" -> (feeds + "default/private/full"), "GoogleSpreadsheet_User" -> "alice",
      "GoogleSpreadsheet_Password" -> "secret", "GoogleSpreadsheet_SpreadsheetName" -> "East", "GoogleSpreadsheet_WorksheetName" -> "Rows")
      .map { case (k, v) => s"""<user-property name="$k">$v</user-property>""" }.mkString
    Files.write(new File(root, "EastSales.ds").toPath, text(new File(root, "EastSales.ds"))
      .replace("<user-property name=\"DataStore_Type\" xml:space=\"preserve\">XML File</user-property>", store).getBytes("UTF-8"))
    try {
      source("secret")
      CommandLine.main(Array(root.getPath, "/ensemble/EastSales.ds", "East XML"))
      // The expected sheet text has two empty trailing columns and an empty last row, and only
      // that many characters of the file are compared.
      val rows = "Region,Product,Qty,Price,,\nEast,Apples,3,1.5,,\nEast,Plums,12,0.8,,\nEast,Grapes,5,3.1,,\n,,,,,\n"
      assertEquals(rows, text(new File(sheets, "East/Rows.csv")).take(rows.length))

      source("wrong")
      try {
        CommandLine.main(Array(root.getPath, "/ensemble/EastSales.ds", "East CSV"))
        fail("signed in with a wrong password")
      } catch {
        // The failure arrives two causes deep: a DataException wraps another exception, which
        // wraps the authentication failure.
        case e: DataException => assertTrue(e.getCause.getCause.isInstanceOf[AuthenticationException])
      }
      assertFalse(new File(root, "out/east.csv").exists)
    } finally {
      // Cleanup runs whether or not an assert fails: the server stops, the login property is
      // cleared and the whole temp tree is deleted.
      server.stop(0)
      System.clearProperty("elx.google.login")
      FileUtils.deleteDirectory(root.getParentFile)
    }
  }
}
