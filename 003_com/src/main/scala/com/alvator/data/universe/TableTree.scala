package com.alvator.data.universe

import com.alvator.arch.{Tree, TreeFolderNode, TreeLeafNode, TreeNode}
import com.alvator.v2.XMLUtil._
import scala.xml.{Elem, Node}

/**
 * Reads <tables>: <table> elements (read by factory) and <folder name="..."> elements holding more
 * of the same.
 */
class TableTreeLoader(factory: TableFactory) {
  def load(xml: Node): Tree[Table] = {
    val tree = new Tree.Mutable.Tree[Table]()
    fill(tree.root, xml)
    tree.toTree
  }

  private def fill(folder: Tree.Mutable.TreeFolderNode[Table], xml: Node): Unit =
    childElements(xml) foreach {
      case e if e.label == "folder" => fill(folder +/ textOrFail(e, "@name"), e)
      case e if e.label == "table" => folder +/ factory.load(e)
      case _ =>
    }
}

/**
 * Writes a table tree in the form TableTreeLoader reads, children in name order.
 */
class TableTreeSaver(saver: TableSaver) {
  def save(tree: Tree[Table]): Elem = <tables>{children(tree.root)}</tables>

  private def children(folder: TreeFolderNode[Table]): Seq[Node] =
    folder.iterator.toList.sortBy(_.name) map {
      case f: TreeFolderNode[Table] => <folder name={f.name}>{children(f)}</folder>
      case l: TreeLeafNode[Table] => saver.save(l.leaf)
    }
}
