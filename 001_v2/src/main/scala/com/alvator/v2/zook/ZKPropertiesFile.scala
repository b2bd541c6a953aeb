/*
 * Reads ZooKeeper settings from the zookeeper.properties file, with built-in localhost values
 * passed as defaults.
 */
package com.alvator.v2.zook

import com.alvator.v2.System

object ZKPropertiesFile extends ZKProperties {
	val LocalHostDefaults = """
hosts=localhost:2181
timeout=5000
domain.eno=brian
"""
	
	val properties = System.loadProperties("zookeeper.properties", LocalHostDefaults)
	val propertiesPath = System.propertiesFile("zookeeper.properties").getAbsolutePath
	
	/**
	 * Both values are read when the object initialises. A missing hosts or timeout entry, or a
	 * non-integer timeout, throws IllegalStateException naming the file path.
	 */
	val	hosts = getHosts()
	val	timeout = getTimeout()

	def	key (domain : String) : String = {
		val name = "domain." + domain
		// A domain without a "domain." entry throws, whereas containsKey lets callers test for it
		// first.
		if (properties.contains(name)) properties(name)
		else throw new IllegalStateException (propertiesPath + " : " + name + " definition missing")
	}

	def	containsKey (domain :String) : Boolean = {
		val name = "domain." + domain
		properties.contains(name)
	}
	
	private def getHosts () : String = {
		if (properties.contains("hosts")) properties("hosts")
		else throw new IllegalStateException (propertiesPath + ": hosts definition missing")
	}
	
	private def getTimeout () : Int = {
		if (properties.contains("timeout")) {
			try {
				properties("timeout").toInt
			}
			catch {
				case e : NumberFormatException =>
					throw new IllegalStateException (propertiesPath + ": timeout definition not an integer")				
			}
		}
		else throw new IllegalStateException (propertiesPath + ": timeout definition missing")
	}
}
