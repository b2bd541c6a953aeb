/*
 * Mutable slot where a null set is stored as empty and an empty slot reads back as null.
 */
package com.alvator.v2

class Holder[T](var t: Option[T] = None) {
	def set(newt: T) {
		t = if (newt == null) None else Some(newt)
	}
	def swap(newt: T): T = {
		val v = value
		set(newt)
		v
	}	

	def isDefined() = !t.isEmpty
	def value(): T = t.getOrElse(null.asInstanceOf[T])
}
