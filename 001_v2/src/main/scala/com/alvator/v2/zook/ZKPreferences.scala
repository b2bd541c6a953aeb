/*
 * Keeps ZooKeeper settings in the system Preferences node for this package: hosts, timeout and
 * per-domain keys stored under "domain." names. Run as a program, it applies command-line options
 * to that node in order.
 */
package com.alvator.v2.zook

import java.util.prefs.Preferences
import scala.util.control.Exception

object ZKPreferences extends ZKProperties {
	def main (args : Array[String]) {
		val prefs = preferences()
		// The finally block flushes even when an option throws, so changes applied before the
		// failure are still written.
		try { processArgs(prefs, args.toList) }
		finally { prefs.flush() }
	}
	
	def	preferences () : Preferences = 
		Preferences.systemNodeForPackage(this.getClass())
		
	def	hosts () : String = preferences.get("hosts", "localhost:2181")
	def	timeout () : Int = preferences.getInt("timeout", 5000)
	
	def	key (domain : String) : String = {
		val name = "domain." + domain
		// Preferences.get returns the given default null when the key is absent, so None here
		// means the domain was never added.
		Option(preferences.get(name, null)) match {
			case Some(x)	=> x
			case None		=> throw new IllegalStateException("ZKPreferences: " + name + " definition missing")
		}
	}
	
	def	containsKey (domain : String) : Boolean = {
		val name = "domain." + domain
		(preferences.get(name, null) != null)
	}
	
	/**
	 * Consumes options left to right and recurses on the rest, so one run can combine several,
	 * e.g. "--hosts h:2181 --display".
	 */
	private def processArgs (prefs : Preferences, args : List[String]) {
		args match {
			case Nil => {}
			case ("--hosts" :: hosts :: rest) => {
				prefs.put("hosts", hosts)
				processArgs(prefs, rest)
			}
			case ("--timeout" :: timeout :: rest) => {
				prefs.putInt("timeout", timeoutAsInt(timeout))
				processArgs(prefs, rest)
			}
			case ("--add" :: domain :: key :: rest) => {
				prefs.put("domain." + domain, key)
				processArgs(prefs, rest)
			}
			case ("--remove" :: domain :: rest) => {
				prefs.remove("domain." + domain)
				processArgs(prefs, rest)
			}
			case ("--display" :: rest) => { 
				display()
				processArgs(prefs, rest)
			}
			// Help prints usage and drops any later options.
			case ("--help" :: rest) => { usage() }
			// Any unmatched option stops processing, including a known flag that is missing its
			// argument.
			case xs => println("Unknown command: " + xs)
		}
	}
	
	private def display () {
		println("hosts=" + hosts)
		println("timeout=" + timeout)
		val prefs = preferences
		for (k <- prefs.keys() if k.startsWith("domain.")) {
			println(k + "=" + prefs.get(k, null))
		}
	}
	
	private def usage () {
		println("Options:\n")
		println("--hosts \"<zookeeper hosts list>\")")
		println("--timeout <zookeeper timeout in milliseconds>)")
		println("--add <domain> <key>")
		println("--remove <domain>")
		println("--display")
		println("--help")
	}
	
	/**
	 * A non-numeric timeout, e.g. "5s", becomes an IllegalArgumentException and nothing is stored.
	 */
	private def timeoutAsInt (s : String) : Int = Exception.catching(classOf[NumberFormatException]) opt s.toInt match {
		case Some(x)	=> x
		case None		=> throw new IllegalArgumentException("Invalid timeout value: " + s)
	}
}
