/*
 * Finds each ${...} placeholder in a string and turns its body into a Parameter with the span it
 * covers. closePos finds the closing brace, skipping backslash-escaped characters, and buildMatch
 * splits the body on unescaped '#' into trimmed name, type and default.
 */
package com.alvator.v2.param

import scala.annotation.tailrec

object ParamMatcher {

  case class Match(val start:Int, val end:Int, val param:Parameter)

  /**
   * For "${port#int#80}" this gives Match(0, 14, ...) with name port, type int and default 80; end
   * is exclusive.
   */
  def matches(s:String) = new ParamMatcher(s).find(0)
}

class ParamMatcher(val string:String) {

  import ParamMatcher.Match

  val length = string.length

  private def find(from:Int):List[ParamMatcher.Match] = {
    for(i <- from until length) {
      charAt(i) match {
        case '$' => {
          charAt(i + 1) match {
            case '{' => {
              val pos = closePos(i + 2)
              // With no closing brace, scanning stops and only the earlier matches are returned.
              if(pos < 0) return Nil
              return buildMatch(i, pos + 1) :: find(pos + 1)
            }
            case _ =>
          }
        }
        case _ =>
      }
    }
    Nil
  }

  @tailrec
  private def closePos(pos:Int):Int = {
    charAt(pos) match {
      case '}' => pos
      // An escaped '}' therefore does not close the placeholder.
      case '\\' => closePos(pos + 2)
      // charAt yields 0 past the end of the string.
      case 0 => -1
      case _ => closePos(pos + 1)
    }
  }

  private def buildMatch(start:Int, end:Int):Match = {
    val name = new StringBuilder
    val paramType = new StringBuilder
    val defaultValue = new StringBuilder
    loop2(Array(name, paramType, defaultValue), 0, string.substring(start + 2, end - 1), false)
    def text(sb:StringBuilder) = sb.toString.trim
    Match(start, end, Parameter(text(name), text(paramType), text(defaultValue)))
  }

  // An unescaped '#' moves on to the next field; extra fields are ignored
  @tailrec
  private def loop2(current:Array[StringBuilder], idx:Int, seq:Seq[Char], escape:Boolean):Unit = {
    if(seq.isEmpty) return
    seq.head match {
      // The backslash is dropped, and the next character is appended even if it is '#'.
      case '\\' => loop2(current, idx, seq.drop(1), true)
      case '#' if !escape => {
        if((idx + 1) < current.length) loop2(current, idx + 1, seq.drop(1), false)
      }
      case ch => {
        current(idx).append(ch)
        loop2(current, idx, seq.drop(1), false)
      }
    }
  }

  private def charAt(idx:Int):Int = {
    if(idx >= length) 0
    else string.charAt(idx)
  }
}
