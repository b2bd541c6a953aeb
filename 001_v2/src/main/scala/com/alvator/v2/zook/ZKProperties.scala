/*
 * Chooses the configuration source once: the properties file if it exists, otherwise the
 * Preferences store.
 */
package com.alvator.v2.zook

import com.alvator.v2.System

trait ZKProperties {
	def	hosts () : String
	def	timeout () : Int
	def	key (domain : String) : String
	def	containsKey (domain :String) : Boolean
}

object ZKProperties extends ZKProperties {
	private val config = 
		if (System.propertiesFile("zookeeper.properties").exists()) ZKPropertiesFile
		else ZKPreferences
	
	/**
	 * Hosts and timeout are read once, when this object first initialises.
	 */
	val hosts = config.hosts()
	val timeout = config.timeout()

	def	key (domain : String) : String = config.key(domain)
	def	containsKey (domain : String) : Boolean = config.containsKey(domain)
}
