package com.alvator.v2.diff

import scala.collection.mutable.ListBuffer
import scala.collection.JavaConversions._

/**
 * The main class to start with is [[com.alvator.v2.diff.Diff$ Diff]]
 */

object Diff {

  def apply[T <: Comparable[T]](a: List[T], b: List[T]) = new Diff[T](a, b).diff
}

/**
 * Implementation of the diff function.
 *
 * Finds the Longest Common Subsequence in two sequences.
 */

class Diff[T <: Comparable[T]](val a: List[T], val b: List[T]) {

  private var diffs: ListBuffer[Difference] = new ListBuffer[Difference]

  private var pending: Option[Difference] = None

  // threshold table of the longest common subsequence search, kept in a
  // sorted java map
  private var thresh = new java.util.TreeMap[Int, Int]()

  case class Link(next: Option[Link], x: Int, y: Int)

  def diff(): List[Difference] = {
    // use the longest common subsequence to find the minimal set of
    // differences
    traverseSequences()
    // The run after the last match has no match to flush it, so it is added here.
    pending.foreach { p => diffs += p }

    diffs.toList
  }

  def traverseSequences(): Unit = {

    val matches = getLongestCommonSubsequences()

    val lastA = a.size - 1
    val lastB = b.size - 1
    var bi = 0

    val lastMatch = matches.length - 1
    for (ai <- 0 to lastMatch) {

      val bLine = matches(ai)
      if (bLine == None) {

        onANotB(ai, bi)
      } else {

        while (bi < bLine.get) {
          onBNotA(ai, bi)
          bi += 1
        }
        onMatch(ai, bi)
        bi += 1
      }
    }
    var ai = lastMatch + 1
    while (ai <= lastA || bi <= lastB) {
      if (ai == lastA + 1 && bi <= lastB) {

        while (bi <= lastB) {
          onBNotA(ai, bi)
          bi += 1
        }
      }
      if (bi == lastB + 1 && ai <= lastA) {

        while (ai <= lastA) {
          onANotB(ai, bi)
          ai += 1
        }
      }
      if (ai <= lastA) {
        onANotB(ai, bi)
        ai += 1
      }
      if (bi <= lastB) {
        onBNotA(ai, bi)
        bi += 1
      }

    }
  }

  /**
   * Element in a is deleted from b, and corresponds to the insertion point
   * before element b[b].
   */

  protected def onANotB(ai: Int, bi: Int): Unit = {
    require(ai >= 0, "ai must be >=0")
    require(bi >= 0, "bi must be >=0")

    pending match {
      case Some(p) => pending = Some(p deleted ai)
      case None => pending = Some(Difference(del = Span(ai, ai), add = Span(bi, -1)))
    }
  }

  /**
   * Element in b is inserted into a, and corresponds to the insertion point
   * before element a[a].
   */
  protected def onBNotA(ai: Int, bi: Int): Unit = {
    require(ai >= 0, "ai must be >=0")
    require(bi >= 0, "bi must be >=0")

    pending match {
      case Some(p) => pending = Some(p added bi)
      case None => pending = Some(Difference(del = Span(ai, -1), add = Span(bi, bi)))
    }
  }

  /**
   * Elements match between sequences a and b. This occurs after inserts and
   * deletes.
   */
  protected def onMatch(ai: Int, bi: Int): Unit = {

    for (p <- pending) {
      diffs += p
      pending = None
    }
  }

  /**
   * Returns the longest common subsequences between two arrays as an array
   * indicating the match position from the first array to the second array
   *
   * Position in BofA, or None if no match was found in b
   */

  def getLongestCommonSubsequences(): Array[Option[Int]] = {
    var aStart = 0
    var aEnd = a.size - 1
    var bStart = 0
    var bEnd = b.size - 1

    val matches = new java.util.TreeMap[Int, Int]

    // match all leading (forwards) pairs first
    while (aStart <= aEnd && bStart <= bEnd && equals(a(aStart), b(bStart))) {
      // Equal leading and trailing pairs are matched directly, so the threshold search only covers
      // the middle. For a = x,y,z and b = x,q,z this fixes 0->0 and 2->2 and leaves only a(1)
      // against b(1).
      matches.put(aStart, bStart)
      aStart += 1
      bStart += 1
    }

    // match all trailing (backwards) pairs next
    while (aStart <= aEnd && bStart <= bEnd && equals(a(aEnd), b(bEnd))) {
      matches.put(aEnd, bEnd)
      aEnd -= 1
      bEnd -= 1
    }

    // build a lookup table/index of positions of elements in b
    val bMatches = new java.util.TreeMap[T, ListBuffer[Int]]
    for (bi <- bStart to bEnd) {

      val key = b(bi)
      var positions = bMatches get key

      if (positions == null) {

        positions = new ListBuffer[Int]
        bMatches.put(key, positions)
      }

      positions += bi
    }

    val links = new java.util.HashMap[Int, Link]

    for (aidx <- aStart to aEnd) {

      val aElement = a(aidx)

      val positions = bMatches get aElement

      if (positions != null) {
        var k: Option[Int] = Some(0)

        // Positions are taken in descending order, as the threshold search needs, and each
        // insert's result is the hint for the next.
        positions.reverse.iterator.foreach { j =>

          k = insert(Some(j), k)

          for (realk <- k) {

            val value = if (realk > 0) {

              // Each link points to the chain ending at threshold index realk - 1, so following
              // next walks the common subsequence backwards.
              opt { links.get(realk - 1) }
            } else {
              None
            }

            links.put(realk, new Link(value, aidx, j))
          }
        }
      }
    }

    if (thresh.size > 0) {

      // The highest threshold index ends the longest chain, so its links give the whole common
      // subsequence.
      var optLink = opt { links.get(thresh.lastKey) }

      while (optLink != None) {

        val link: Link = optLink.get
        matches.put(link.x, link.y)
        optLink = link.next
      }
    }

    // The array ends at the last matched index of a; later elements of a are handled by the tail
    // loop of traverseSequences.
    val size = if (matches.size == 0) 0 else 1 + matches.lastKey
    val ary = Array.fill[Option[Int]](size) { None }

    for (idx <- matches.keySet) {

      ary(idx) = Some(matches get idx)
    }

    ary

  }

  /**
   * Stores j in the threshold table, using k as a hint for where it belongs.
   * Returns the index used, or None if j is already in the table.
   */

  protected def insert(j: Option[Int], k: Option[Int]): Option[Int] = {

    // If j lies between the values at k - 1 and k, it replaces the value at k without a search.
    if (isNonzero(k) && isGreaterThan(k.get, j) && isLessThan(k.get - 1, j)) {
      // no need for a binary search
      thresh.put(k.get, j.get)
      return k
    }

    var high = -1

    if (isNonzero(k)) {
      high = k.get
    } else if (thresh.size > 0) {

      high = thresh lastKey
    }

    var ret = k

    // A j above every stored value lengthens the longest subsequence by one.
    if (high == -1 || j.get > getLastValue) {
      append(j.get)
      ret = Some(high + 1)
    } else {
      // do a binary search
      var low = 0
      var searching = true

      while (searching == true && low <= high) {
        val index = (high + low) / 2
        // Keys run 0 to lastKey with no gaps and values rise strictly, which the binary search
        // relies on.
        val value = thresh.get(index)

        // An equal value means j already ends a subsequence of this length, so None tells the
        // caller to add no link.
        if (j.get == value) {
          ret = None
          searching = false
        } else if (j.get > value) {
          low = index + 1
        } else {
          high = index - 1
        }
      }

      if (searching == true) {
        // low is the first index whose value exceeds j. For values 2,5,9 and j = 6, index 2
        // becomes 6.
        thresh.put(low, j.get)
        ret = Some(low)
      }
    }

    ret
  }

  /**
   * When we want to compare two elements in a sequence we should use the
   * comparison method versus java "equals."
   *
   * In this case, we're delegating to the Comparable interface
   */

  protected def equals(aa: T, bb: T): Boolean = {

    aa.compareTo(bb) == 0
  }

  protected def isNonzero(i: Option[Int]): Boolean = {
    !(i == None || i.get == 0)
  }

  protected def isGreaterThan(index: Int, value: Option[Int]): Boolean = {

    val lhs = opt(thresh get index)

    !(lhs == None || value == None || lhs.get <= value.get)
  }

  protected def isLessThan(index: Int, value: Option[Int]): Boolean = {

    val lhs = opt(thresh get index)

    !(lhs == None ||
      (value != None && lhs.get >= value.get))
  }

  protected def getLastValue(): Int = thresh get (thresh lastKey)

  /**
   * Appends a new value to the end of the threshold table.
   */

  protected def append(value: Int) {
    val addIdx = (thresh isEmpty) match {
      case true => 0
      case _ => (thresh lastKey) + 1
    }
    thresh.put(addIdx, value)
  }

  private def opt[X](x: X): Option[X] = {
    if (x == null) None else Some(x)
  }
}
