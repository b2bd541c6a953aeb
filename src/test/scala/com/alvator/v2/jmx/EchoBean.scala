package com.alvator.v2.jmx

trait EchoBeanMBean {
  def getGreeting(): String
  def setGreeting(s: String): Unit
  def say(s: String): Unit
  def getNumbers(): Array[java.lang.Integer]
  def setNumbers(a: Array[java.lang.Integer]): Unit
}

/** An MBean for the tests: it keeps what it was told. */
class EchoBean extends EchoBeanMBean {
  def getGreeting() = EchoBean.greeting
  def setGreeting(s: String) = EchoBean.greeting = s
  def say(s: String) = EchoBean.said = s
  def getNumbers() = EchoBean.numbers
  def setNumbers(a: Array[java.lang.Integer]) = EchoBean.numbers = a
}

object EchoBean {
  @volatile var greeting: String = null
  @volatile var said: String = null
  @volatile var numbers: Array[java.lang.Integer] = null
}

/** A main class for ElxProcess to run. */
object EchoMain {
  @volatile var args: List[String] = Nil
  def main(a: Array[String]): Unit = args = a.toList
}

/** A main class that runs until its process is ended. */
object WaitMain {
  def main(a: Array[String]): Unit = Thread.sleep(Long.MaxValue)
}
