package com.alvator.data2.validator

import com.alvator.arch.Elixir
import com.alvator.data2.DataSourceManager
import com.alvator.ensemble.{Configuration, EnsembleDSM}
import com.alvator.repository.BasicRepository
import com.alvator.repository.local.LocalFileSystem
import com.alvator.v2.repository.{IValidator, Repository, Validator}
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._
import scala.collection.JavaConverters._

class DSValidatorTest {
  /** The example repository without its sales.csv, validated as the runtime registers it. */
  @Test def theRepositoryValidatorReportsTheFileATextSourceMisses() {
    val root = new File(Files.createTempDirectory("val").toFile, "ensemble")
    root.mkdir()
    for (f <- new File("examples/ensemble").listFiles if f.getName.endsWith(".ds"))
      Files.copy(f.toPath, new File(root, f.getName).toPath)
    val rep = new BasicRepository
    rep.addFileSystem(new LocalFileSystem(root))
    Elixir.registerInstance(classOf[Repository], rep)
    Elixir.registerInstance(classOf[DataSourceManager], new EnsembleDSM)
    Configuration.registerDataSourceDefinitions()
    Elixir.register(classOf[Validator], classOf[Validator])
    new DSValidator()
    val issues = Elixir.get(classOf[Validator]).validate().asScala
    assertEquals(List(("Sales.ds", IValidator.FO_NOT_FOUND, "File not found")),
      issues.map(i => (i.fo.getName, i.`type`, i.getMessage)).toList)
  }
}
