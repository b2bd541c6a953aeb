/*
 * Waits until a named path exists, then runs onFound once and removes itself from the chain's
 * links. Until then, each check finds the deepest existing ancestor and watches that ancestor's
 * children through dk. Every processed event re-runs the check before passing the event on.
 */
package com.alvator.v2.zook

import com.alvator.arch.Path
import com.alvator.v2.LoggingHelper

class WaitForWatcher(val chain : ChainBase, val name : String, onFound : => Unit) 
	extends ChainLink with LoggingHelper {
	
	override def toString() = "WaitForWatcher(" + name + ")"
	
	val dk = chain.dk
	val path = new Path(name)
	
	chain.links.insert(0, this)
	info("watching for " + path)
	check
	
	def check {
		val current = exists(path)
		if (current == path)
		{
			info("found " + current)
			onFound
			chain.links -= this
		}
		else
		{
			val children = dk.getChildrenAndWatch(current.toString())
			// the path part directly below the deepest existing ancestor
			val next = path.parts(path.parts.length - current.parts.length - 1)
			// If the next path part already appeared while the watch was being set, the check
			// repeats at once rather than waiting for another event.
			if (children.contains(next)) check
		}
	}
	
	/**
	 * Walks up through parents until checkExists finds a node, returning the deepest existing
	 * ancestor of path.
	 */
	def exists (path : Path) : Path = {
		dk.checkExists(path.toString()) match {
			case Some(stat) 	=> path
			case None			=> exists(path.parent)
		}
	}

	def	process (event : DKEvent, chain : List[ChainLink]) = {
		check
		next(event, chain)
	}
}
