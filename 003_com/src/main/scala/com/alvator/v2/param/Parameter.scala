package com.alvator.v2.param

import java.util.regex.Pattern

import scala.xml.Elem

object Parameter {

  def apply(name:String, paramType:String, defaultValue:String):Parameter = {
    val (n, d) = splitName(name)
    new Parameter(n, paramType, defaultValue, d)
  }

  val NameRegexp = """([^<]+)<([^>]+)>(.*)"""

  val NamePatterm = Pattern.compile(NameRegexp)

  def splitName(s:String):(String, Set[String]) = {
    val n = NamePatterm.matcher(s)
    if(n.find) {
      (n.group(1).trim, n.group(2).split(",").map(_.trim).toSet)
    } else {
      (s, Set())
    }
  }
}

case class Parameter(val name:String, val paramType:String, val defaultValue:String, val dependencies:Set[String]) {

  def this(name:String, paramType:String, defaultValue:String) = this(name ,paramType, defaultValue, Set[String]())

  def xml():Elem = <param name={name} type={paramType} defaultValue={defaultValue}/>
}
