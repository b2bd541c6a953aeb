package com.alvator.v2.swing.relativelayout

import java.awt.Component

import scala.collection.mutable

/**
 * The constraints of one named component (none for the container) and, while a layout is worked
 * out, the values of its attributes, read through the source the solver binds.
 */
class ComponentSpecifications(val componentName: String, var component: Option[Component]) {

    val constraints = new mutable.HashMap[AttributeType, Constraint]

    private[relativelayout] var source: AttributeSource = _

    def hasConstraint(attrType: AttributeType) = constraints.contains(attrType)

    def attributeValue(attrType: AttributeType) = source(Attribute(componentName, attrType))

    def getComponentWidth(minimumSize: Boolean) = component match {
        case Some(c) => if (minimumSize) c.getMinimumSize.width else c.getPreferredSize.width
        case None => 0
    }

    def getComponentHeight(minimumSize: Boolean) = component match {
        case Some(c) => if (minimumSize) c.getMinimumSize.height else c.getPreferredSize.height
        case None => 0
    }

    /**
     * The attributes the value of attrType is worked out from: its constraint's anchors, else the
     * constrained attributes of this component on the same axis.
     */
    def dependencies(attrType: AttributeType): List[Attribute] = constraints.get(attrType) match {
        case Some(c) => c.dependencies
        case None => for (t <- AttributeType.getAxisTypes(attrType.axis) if t != attrType && hasConstraint(t))
            yield Attribute(componentName, t)
    }

    /**
     * The value of attrType, once the values it depends on are known.
     */
    def value(attrType: AttributeType, minimumSize: Boolean) = constraints.get(attrType) match {
        case Some(c) => c(source)
        case None => attrType.deriveValue(this, minimumSize)
    }
}
