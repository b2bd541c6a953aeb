package com.alvator.v2.util

object ListHelpers {
  def permuteList[T](in: Seq[T]): List[List[T]] = in.toList match {
    // Empty input gives no permutations rather than one empty list.
    case Nil        => Nil
    case hd :: Nil  => List(List(hd))
    // For List(1,2,3), gives six lists, starting 1,2,3 then 1,3,2.
    case some       => rotateList(some).flatMap {
      case x :: tl  => permuteList(tl).map(x :: _)
      case _        => Nil
     }
  }

  def rotateList[T](in: Seq[T]): List[List[T]] = {
    // each step moves the head to the end, giving every rotation once
    def doIt(in: List[T], cnt: Int): List[List[T]] =
      if (cnt == 0) Nil else in match {
        // No Nil case is needed because cnt never exceeds the length.
        case hd :: tl   => in :: doIt(tl ::: List(hd), cnt - 1)
      }

    doIt(in.toList, in.length)
  }
}
