/*
 * Copies the shipped example repository into a fresh temp folder and runs its EastSales composite
 * into the East CSV store twice. One run goes through CommandLine.main and the other through the
 * Ant task, and each compares the file written with the expected East rows.
 */
package com.alvator.ensemble

import java.io.File
import java.nio.file.Files

import org.apache.tools.ant.Project
import org.junit.Assert._
import org.junit.Test

/** Runs the shipped examples/ensemble composite (Sales text source, filter Region = East). */
class CommandLineTest {
  val East = "Region,Product,Qty,Price\nEast,Apples,3,1.5\nEast,Plums,12,0.8\nEast,Grapes,5,3.1\n"

  /** A copy of the example repository; its folder must be called "ensemble". */
  def repository(): File = {
    val root = new File(Files.createTempDirectory("cl").toFile, "ensemble")
    root.mkdir()
    // Only the top-level files are copied, and subfolders are left out.
    for (f <- new File("examples/ensemble").listFiles if f.isFile)
      Files.copy(f.toPath, new File(root, f.getName).toPath)
    root
  }

  def east(root: File) = new String(Files.readAllBytes(new File(root, "out/east.csv").toPath), "UTF-8")
    .replace("\r\n", "\n")

  @Test def theCommandLineWritesTheNamedStoreOfTheExample() {
    val root = repository()
    CommandLine.main(Array(root.getPath, "/ensemble/EastSales.ds", "East CSV"))
    assertEquals(East, east(root))
    // Only the named store runs, so the composite's XML store file is never written.
    assertFalse(new File(root, "out/east.xml").exists)
  }

  @Test def theAntTaskRunsTheSameExample() {
    val root = repository()
    val task = new EnsembleTask
    task.setProject(new Project)
    val fs = new ant.FileSystemElement
    fs.setPath(root.getPath)
    task.addConfiguredFileSystem(fs)
    // This data source path uses backslashes, unlike the command-line test, and must still reach
    // the same file.
    task.setDataSource("\\ensemble\\EastSales.ds")
    task.setDataStore("East CSV")
    task.execute()
    assertEquals(East, east(root))
  }
}
