/*
 * A generic tree whose folders hold named children and whose leaves hold values, in two forms:
 * immutable case-class nodes, and mutable nodes that link to their parent and can be edited in
 * place. toMutable and toTree convert between the forms by rebuilding every node. filter, map and
 * fold recurse from the root folder, and the shared traits at the end resolve a Path by looking up
 * one name per level. Paths keep their names leaf-first, so lookups reverse them before walking
 * down from the root.
 */
package com.alvator.arch

import scala.collection.mutable

object Tree {
  type MutableTree[T] = Mutable.Tree[T]

  type ImmutableTree[T] = Immutable.Tree[T]

  object Immutable {

    /**
     * The default root has an empty path and an empty name; filter returns a tree with this root
     * when nothing matches.
     */
    case class Tree[T](root: TreeFolderNode[T] = TreeFolderNode[T](Path(List()), "", Map.empty[String, TreeNode[T]])) extends com.alvator.arch.Tree[T] {
      def toMutable(): Mutable.Tree[T] =
        // Builds new mutable nodes throughout; the root gets no parent, and each child gets its
        // new folder as parent.
        new Mutable.Tree[T](root.toMutable(None))

      def toTree(): Tree[T] = this

      /**
       * Keeps the leaves that pass fn and drops any folder left with no children, so a root with
       * no matching leaves gives an empty tree.
       */
      def filter(fn: T ⇒ Boolean): Tree[T] =
        root.filter(fn) match {
          case Some(r) ⇒ Tree(r)
          case None ⇒ Tree()
        }

      def map[B](fn: T ⇒ B): Tree[B] =
        Tree[B](root.map(fn))

      def fold[A](a: A)(fn: (A, T) ⇒ A): A =
        root.fold(a)(fn)
    }

    sealed trait TreeNode[T] extends com.alvator.arch.TreeNode[T] {
      def fold[A](a: A)(fn: (A, T) ⇒ A): A

      protected[arch] def toMutable(parent: Option[Mutable.TreeFolderNode[T]]): Mutable.TreeNode[T]

      protected[arch] def filter(fn: T ⇒ Boolean): Option[TreeNode[T]]

      protected[arch] def map[B](fn: T ⇒ B): TreeNode[B]
    }

    case class TreeFolderNode[T](path: Path, name: String, children: Map[String, TreeNode[T]]) extends TreeNode[T] with com.alvator.arch.TreeFolderNode[T] {
      def lookup(s: String): Option[TreeNode[T]] =
        children.get(s)

      def iterator(): Iterator[TreeNode[T]] = children.valuesIterator

      protected[arch] def toMutable(parent: Option[Mutable.TreeFolderNode[T]]): Mutable.TreeFolderNode[T] = {
        val ret = new Mutable.TreeFolderNode[T](parent, name)
        // Keys are copied as they are, and each child is built with ret as its parent so that its
        // mutable path and treePath work.
        ret.children ++= children.map {
          case (k, v) ⇒ k → v.toMutable(Some(ret))
        }
        ret
      }

      protected[arch] def filter(fn: T ⇒ Boolean): Option[TreeFolderNode[T]] = {
        // For example, leaves 1 and 2 with fn = _ > 1 keep only leaf 2; if no child survives, this
        // folder is dropped as well.
        val nc = children flatMap { case (_, n) ⇒ n.filter(fn) }
        if (nc.isEmpty)
          None
        else
          Some(TreeFolderNode[T](path, name, Map.empty[String, TreeNode[T]] ++ (nc map (n ⇒ (n.name, n)))))
      }

      protected[arch] def map[B](fn: T ⇒ B): TreeFolderNode[B] = {
        val nc = children map { case (_, n) ⇒ n.map(fn) }
        // Children are rekeyed by their new name, so a leaf's key becomes fn(leaf).toString; if
        // two leaves map to the same string, only one is kept. Paths keep their old values.
        TreeFolderNode[B](path, name, Map.empty[String, TreeNode[B]] ++ (nc map (n ⇒ (n.name, n))))
      }

      /**
       * Only leaves feed fn, depth-first in map iteration order; for example, fold(0)(_ + _) over
       * leaves 1, 2 and 3 gives 6.
       */
      def fold[A](a: A)(fn: (A, T) ⇒ A): A = {
        var acc: A = a
        children.values foreach { c ⇒
          acc = c.fold(acc)(fn)
        }
        acc
      }
    }

    case class TreeLeafNode[T](path: Path, leaf: T) extends TreeNode[T] with com.alvator.arch.TreeLeafNode[T] {
      /**
       * The leaf's toString is also the key that a mutable folder stores it under.
       */
      def name = leaf.toString

      protected[arch] def toMutable(parent: Option[Mutable.TreeFolderNode[T]]): Mutable.TreeNode[T] =
        new Mutable.TreeLeafNode[T](parent, leaf)

      protected[arch] def filter(fn: T ⇒ Boolean): Option[TreeLeafNode[T]] =
        if (fn(leaf)) Some(this) else None

      protected[arch] def map[B](fn: T ⇒ B): TreeLeafNode[B] = TreeLeafNode(path, fn(leaf))

      def fold[A](a: A)(fn: (A, T) ⇒ A): A = fn(a, leaf)
    }

  }

  object Mutable {

    class Tree[T](val root: TreeFolderNode[T] = new TreeFolderNode[T](None, "")) extends com.alvator.arch.Tree[T] {
      def toTree(): Immutable.Tree[T] =
        new Immutable.Tree[T](root.toImmutable)

      def toMutable(): Tree[T] = this

      def +/(n: TreeNode[T]): TreeNode[T] = root +/ n

      def +/(t: T): TreeLeafNode[T] = root +/ t

      def +/(name: String): TreeFolderNode[T] = root +/ name

      def filter(fn: T ⇒ Boolean): Tree[T] =
        root.filter(fn) match {
          case Some(r) ⇒ new Tree(r)
          case None ⇒ new Tree()
        }

      def map[B](fn: T ⇒ B): Tree[B] =
        new Tree[B](root.map(None, fn))

      def fold[A](a: A)(fn: (A, T) ⇒ A): A =
        root.fold(a)(fn)
    }

    sealed trait TreeNode[T] extends com.alvator.arch.TreeNode[T] with Ordered[TreeNode[T]] {
      def parent: Option[TreeFolderNode[T]]

      def parent_=(p: Option[TreeFolderNode[T]]): Unit

      /**
       * Lists this node, then its ancestors up to the root; for leaf x in folder a this is List(x,
       * a, root).
       */
      def treePath: List[TreeNode[T]] =
        this :: parent.map(_.treePath).getOrElse(List())

      /**
       * Leaf-first and without the root's name: leaf x in folder a gives Path(List("x", "a")), and
       * the root gives an empty path.
       */
      def path: Path = Path(parent.map(p ⇒ name :: p.path.parts).getOrElse(List()))

      /**
       * Ordering by name only; childList sorts with it.
       */
      def compare(that: TreeNode[T]) =
        this.name.compare(that.name)

      def fold[A](a: A)(fn: (A, T) ⇒ A): A

      protected[arch] def toImmutable(): Immutable.TreeNode[T]

      protected[arch] def filter(fn: T ⇒ Boolean): Option[TreeNode[T]]

      protected[arch] def map[B](newParent: Option[TreeFolderNode[B]], fn: T ⇒ B): TreeNode[B]
    }

    class TreeFolderNode[T](var parent: Option[TreeFolderNode[T]], var name: String, val children: mutable.HashMap[String, TreeNode[T]] = new mutable.HashMap[String, TreeNode[T]]())
      extends TreeNode[T] with com.alvator.arch.TreeFolderNode[T] {
      def lookup(s: String): Option[TreeNode[T]] =
        children.get(s)

      def iterator(): Iterator[TreeNode[T]] = children.valuesIterator

      /**
       * Gives the position in the name-sorted child list; these classes are not case classes, so
       * the match is by reference equality.
       */
      def indexOf(n: TreeNode[T]): Int = {
        childList.indexOf(n)
      }

      /**
       * Starts true so the first childList call sorts; filter, map and toMutable add children with
       * ++= without setting this flag, relying on this starting value.
       */
      private var _dirtyChildList: Boolean = true

      private var _childList: List[TreeNode[T]] = Nil

      // children sorted by name, cached until the children change
      def childList(): List[TreeNode[T]] = {
        if (_dirtyChildList) {
          _childList = children.values.toList.sorted
          _dirtyChildList = false
        }
        _childList
      }

      def +/(n: TreeNode[T]): TreeNode[T] = {
        // Replaces any child of the same name, whatever its kind, and leaves n.parent as it was.
        children += (n.name → n)
        _dirtyChildList = true
        n
      }

      def +/(t: T): TreeLeafNode[T] = {
        // A folder with the same name causes an exception; an existing leaf with that name is
        // replaced.
        children.get(t.toString) match {
          case Some(f: TreeFolderNode[T]) ⇒
            throw new IllegalArgumentException(s"child ${t.toString}exists as a folder")
          case _ ⇒
        }
        val newNode = new TreeLeafNode[T](Some(this), t)
        children += (t.toString → newNode)
        _dirtyChildList = true
        newNode
      }

      def +/(name: String): TreeFolderNode[T] = {
        children.get(name) match {
          // An existing folder is returned rather than recreated, so (root +/ "a") +/ "b" can be
          // repeated to reach or build a nested folder.
          case Some(f: TreeFolderNode[T]) ⇒ f
          case Some(l: TreeLeafNode[T]) ⇒
            throw new IllegalArgumentException(s"child ${name}exists as a leaf")
          case None ⇒
            val newNode = new TreeFolderNode[T](Some(this), name)
            children += (name → newNode)
            _dirtyChildList = true
            newNode
        }
      }

      def -/(n: TreeNode[T]): Unit = {
        // Removes by name only; the removed node keeps its parent link.
        children -= n.name
        _dirtyChildList = true
      }

      protected[arch] def toImmutable(): Immutable.TreeFolderNode[T] =
        // The path is taken from the leaf-first mutable path, and child keys are copied unchanged.
        Immutable.TreeFolderNode(path, name, Map.empty[String, Immutable.TreeNode[T]] ++ children.map { case (k, v) ⇒ k → v.toImmutable })

      protected[arch] def filter(fn: T ⇒ Boolean): Option[TreeFolderNode[T]] = {
        val nc = children flatMap { case (_, n) ⇒ n.filter(fn) }
        if (nc.isEmpty)
          None
        else {
          // The new folder first takes the original parent; when this folder is itself a surviving
          // child, the caller's foreach then points it at the filtered parent.
          val ret = new TreeFolderNode[T](parent, name)
          val optRet = Some(ret)
          // Surviving leaf objects are shared with the source tree rather than rebuilt, so this
          // assignment also changes their parent as seen from the source tree.
          nc foreach(_.parent = optRet)
          ret.children ++= (nc map (n ⇒ (n.name, n)))
          optRet
        }
      }

      protected[arch] def map[B](newParent: Option[TreeFolderNode[B]], fn: T ⇒ B): TreeFolderNode[B] = {
        val ret = new TreeFolderNode[B](newParent, name)
        // Each child is built with ret as its parent, and keys are rebuilt from names with the
        // same collapsing as the immutable map.
        val nc = (children.values map { _.map(Some(ret), fn) }).toList
        ret.children ++= (nc map (n ⇒ (n.name, n)))
        ret
      }

      def fold[A](a: A)(fn: (A, T) ⇒ A): A = {
        var acc: A = a
        children.values foreach { c ⇒
          acc = c.fold(acc)(fn)
        }
        acc
      }
    }

    class TreeLeafNode[T](var parent: Option[TreeFolderNode[T]], var leaf: T)
      extends TreeNode[T] with com.alvator.arch.TreeLeafNode[T] {
      def name = leaf.toString

      protected[arch] def toImmutable(): Immutable.TreeNode[T] =
        Immutable.TreeLeafNode(path, leaf)

      protected[arch] def filter(fn: T ⇒ Boolean): Option[TreeLeafNode[T]] =
        if (fn(leaf)) Some(this) else None

      protected[arch] def map[B](newParent: Option[TreeFolderNode[B]], fn: T ⇒ B): TreeLeafNode[B] =
        new TreeLeafNode(newParent, fn(leaf))

      def fold[A](a: A)(fn: (A, T) ⇒ A): A = fn(a, leaf)
    }

  }

}

trait Tree[T] {
  def root: com.alvator.arch.TreeFolderNode[T]

  def iterator: Iterator[com.alvator.arch.TreeNode[T]] = root.iterator

  def getNode(path: Path) = root.find(path)

  /**
   * Gives None both when the path is missing and when it leads to a leaf instead; getLeaf does the
   * reverse.
   */
  def getFolder(path: Path): Option[TreeFolderNode[T]] = root.find(path) match {
    case Some(n: com.alvator.arch.TreeFolderNode[T]) ⇒ Some(n)
    case _ ⇒ None
  }

  def getLeaf(path: Path): Option[T] = root.find(path) match {
    case Some(n: com.alvator.arch.TreeLeafNode[T]) ⇒ Some(n.leaf)
    case _ ⇒ None
  }

  def filter(fn: T ⇒ Boolean): Tree[T]

  def map[B](fn: T => B): Tree[B]

  def fold[A](a: A)(fn: (A, T) => A): A

  def toTree(): Tree.Immutable.Tree[T]

  def toMutable(): Tree.Mutable.Tree[T]
}

trait TreeNode[T] {
  def name: String

  def path: Path

  def lookup(name: String): Option[TreeNode[T]]

  def find(path: Path): Option[TreeNode[T]] =
    // Reverses the leaf-first parts into root-first order: Path(List("b", "a")) looks up a, then b
    // inside it.
    find(path.parts.reverse)

  def fold[A](a: A)(fn: (A, T) ⇒ A): A

  private def find(parts: List[String]): Option[TreeNode[T]] =
    parts match {
      // An empty path gives this node itself; since a leaf's lookup is always None, a path that
      // goes on past a leaf gives None.
      case Nil ⇒ Some(this)
      case head :: tail ⇒
        lookup(head) flatMap { n ⇒
          n.find(tail)
        }
    }

  override def toString() = name

}

trait TreeLeafNode[T] extends TreeNode[T] {
  def leaf: T

  def lookup(name: String) = None
}

trait TreeFolderNode[T] extends TreeNode[T] {
  def lookup(name: String): Option[TreeNode[T]]

  def iterator(): Iterator[TreeNode[T]]
}
