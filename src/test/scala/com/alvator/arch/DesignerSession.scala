package com.alvator.arch

import java.io.File
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.nio.file.Files

import com.alvator.arch.repository.RepositoryExplorer
import com.alvator.data2.{DataSchema, DataType, DefaultPushContext}
import com.alvator.data2.datasource.text.{SeparatedTextDataDefinition, TextDataSource}
import com.alvator.ensemble._
import com.alvator.ensemble.ds.DSUtil
import com.alvator.repository.BasicRepository
import com.alvator.repository.local.LocalFileSystem
import com.alvator.v2.repository.{FileObject, Repository}

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

/**
 * What the designer's file types, views and wizards run on, registered by DesignerApplication,
 * without its window: a repository that mounts a fresh folder "repo" (files go in /repo/data), the
 * data source services, the explorer with the designer's file types, and an error handler and view model that only record what they are given.
 */
class DesignerSession {
  val root = new File(Files.createTempDirectory("designer").toFile, "repo")
  new File(root, "data").mkdirs()
  val errors = ListBuffer[String]()
  val opened = ListBuffer[FileObject]()
  val repository = new BasicRepository
  repository.addFileSystem(new LocalFileSystem(root))
  Elixir.registerInstance(classOf[Repository], repository)
  DesignerApplication.registerDataServices()
  val explorer = DesignerApplication.newExplorer()
  Elixir.registerInstance(classOf[RepositoryExplorer], explorer)
  Elixir.registerInstance(classOf[IErrorHandler], new IErrorHandler {
    def error(msg: String) { errors += msg }
    def error(msg: String, t: Throwable) { errors += msg + ": " + t }
    def userError(msg: String) { errors += msg }
    def warn(msg: String) { errors += msg }
    def info(msg: String) {}
    def setProgress(s: String) {}
  })
  Elixir.registerInstance(classOf[IViewModel], Proxy.newProxyInstance(getClass.getClassLoader,
    Array[Class[_]](classOf[IViewModel]), new InvocationHandler {
      def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = {
        if (m.getName == "openFile") opened += args(0).asInstanceOf[FileObject]
        null
      }
    }).asInstanceOf[IViewModel])

  def write(name: String, bytes: Array[Byte]): FileObject = {
    Files.write(new File(root, "data/" + name).toPath, bytes)
    get(name)
  }

  def get(name: String): FileObject = repository.getFile("/repo/data/" + name)

  def folder: FileObject = repository.getFile("/repo/data")

  /** A CSV file and the .ds over it, as the designer's "Define DataSource" on a CSV writes it, with the types given. */
  def csvDataSource(name: String, text: String, types: DataType*) {
    write(name + ".csv", text.getBytes("UTF-8"))
    val ds = new TextDataSource
    ds.setEncoding("UTF-8"); ds.setFirstLineHeader(true)
    ds.setTextDataDefinition(new SeparatedTextDataDefinition)
    ds.setURL("repository:/repo/data/" + name + ".csv")
    val inferred = ds.inferSchema(new DefaultPushContext)
    ds.setSchema(new DataSchema(true, (0 until inferred.getColumnCount).map(inferred.getColumnName).toArray, types.toArray))
    ds.setName(name)
    DSUtil.save(folder.createData(name + ".ds"), ds)
  }

  /** A new composite "flow" on the designer's canvas: the composite, its diagram and the result node the canvas starts with. */
  def newFlow() = {
    val flow = new com.alvator.data2.datasource.composite.CompositeDataSource
    flow.setName("flow"); flow.setDescription("")
    new com.alvator.ensemble.canvas.CanvasPanel(flow)
    val d = flow.getDiagram
    (flow, d, d.getChildGOs.asScala.collectFirst { case r: com.alvator.ensemble.canvas.ResultGO => r }.get)
  }
}
