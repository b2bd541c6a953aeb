package com.alvator.v2.swing.relativelayout

import scala.collection.mutable

/**
 * Works out attribute values in dependency order: an attribute is computed after every attribute
 * it depends on. A cycle is an error.
 */
class DependencyManager(dependencies: Attribute => List[Attribute], compute: Attribute => Int) extends AttributeSource {

    private val values = new mutable.HashMap[Attribute, Int]
    private val visiting = new mutable.HashSet[Attribute]

    def apply(attr: Attribute): Int = values.get(attr) match {
        case Some(v) => v
        case None =>
            if (!visiting.add(attr)) throw new IllegalStateException("Cyclic dependency on " + attr)
            dependencies(attr).foreach(apply)
            val v = compute(attr)
            visiting -= attr
            values(attr) = v
            v
    }
}
