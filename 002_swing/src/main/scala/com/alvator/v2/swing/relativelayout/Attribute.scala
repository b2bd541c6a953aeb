/*
 * Defines the six bound attributes of a component in a relative layout (left, right, horizontal
 * center and width, plus their vertical counterparts) and how each one is computed from the
 * others. Each AttributeType adds itself to the companion's lookup tables as it is built, so the
 * tables can be searched as one list, by axis, or by name. deriveValue asks a
 * ComponentSpecifications which attributes are constrained and reads their values. When only one
 * position is fixed, it falls back on getComponentWidth or getComponentHeight, passing minimumSize
 * through. Attribute pairs a component name with a type, and AttributeSource returns an integer
 * for an Attribute.
 */
package com.alvator.v2.swing.relativelayout

import scala.collection.mutable.{HashMap, ListBuffer}

/**
 * The axes are told apart by reference, since no equals or hashCode is overridden. This is also
 * how they act as keys in axisTypes.
 */
sealed class AttributeAxis

object AttributeAxis {
  val Horizontal = new AttributeAxis {
    override def toString = "Horizontal"
  }
  val Vertical = new AttributeAxis {
    override def toString = "Vertical"
  }
}

import AttributeAxis._

sealed abstract class AttributeType(val name: String, val axis: AttributeAxis) {

  /**
   * Returns this attribute's value computed from the other constrained attributes on the same
   * axis. The position attributes throw IllegalStateException when no other position on their axis
   * is constrained.
   */
  def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean): Int

  override def toString = name + " " + axis

  // every type registers itself in the lookup tables of the companion
  AttributeType.allTypes += this
  // getOrElseUpdate creates an axis's list when the first type on that axis registers. Later types
  // on the same axis append to that list.
  AttributeType.axisTypes.getOrElseUpdate(axis, new ListBuffer[AttributeType]) += this
  // Names act as keys, so a second type with the same name would replace the first in typeMap but
  // still be added to allTypes.
  AttributeType.typeMap += name -> this
}

/**
 * The three tables must stay above the type vals. Object fields start in declaration order, so a
 * type built before the tables would register into null.
 */
object AttributeType {
  val allTypes = new ListBuffer[AttributeType]
  val axisTypes = new HashMap[AttributeAxis, ListBuffer[AttributeType]]
  val typeMap = new HashMap[String, AttributeType]

  /**
   * Returns Nil for an axis that has no registered types, rather than failing.
   */
  def getAxisTypes(axis: AttributeAxis): List[AttributeType] = axisTypes.get(axis) match {
    case Some(x) => x.toList
    case None => Nil
  }

  /**
   * The bodies name Right, Width and the other vals, but are only evaluated when deriveValue is
   * called. By then every val has been set. Example: Right 100 with Width 30 gives 70;
   * HorizontalCenter 50 with Right 80 gives 20.
   */
  val Left: AttributeType = new AttributeType("left", Horizontal) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if (specs.hasConstraint(Right)) {
        if (specs.hasConstraint(Width)) specs.attributeValue(Right) - specs.attributeValue(Width)
        else if (specs.hasConstraint(HorizontalCenter)) 2 * specs.attributeValue(HorizontalCenter) -
          specs.attributeValue(Right)
        else specs.attributeValue(Right) - specs.getComponentWidth(minimumSize)
      }
      else if (specs.hasConstraint(HorizontalCenter)) {
        // Integer division truncates. Center 50 with width 31 gives 50 - 15 = 35.
        if (specs.hasConstraint(Width)) specs.attributeValue(HorizontalCenter) - specs.attributeValue(Width) / 2
        else specs.attributeValue(HorizontalCenter) - specs.getComponentWidth(minimumSize)/2
      }
      else throw new IllegalStateException(specs.componentName + ": Underconstrained attribute, " + this)
  }
  /**
   * Mirrors Left. Left 20 with Width 30 gives 50; HorizontalCenter 50 with Left 20 gives 80.
   */
  val Right: AttributeType = new AttributeType("right", Horizontal) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if (specs.hasConstraint(Left)) {
        if (specs.hasConstraint(Width)) specs.attributeValue(Left) + specs.attributeValue(Width)
        else if (specs.hasConstraint(HorizontalCenter)) 2 * specs.attributeValue(HorizontalCenter) -
          specs.attributeValue(Left)
        else specs.attributeValue(Left) + specs.getComponentWidth(minimumSize)}
      else if (specs.hasConstraint(HorizontalCenter)) {
        if (specs.hasConstraint(Width)) specs.attributeValue(HorizontalCenter) + specs.attributeValue(Width) / 2
        else specs.attributeValue(HorizontalCenter) + specs.getComponentWidth(minimumSize)/2
      }
      else throw new IllegalStateException(specs.componentName + ": Underconstrained attribute, " + this)
  }
  /**
   * Left 10 with Right 25 gives 35 / 2 = 17, truncated.
   */
  val HorizontalCenter = new AttributeType("horizontalCenter", Horizontal) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if (specs.hasConstraint(Left)) {
        if ( specs.hasConstraint(Width) ) specs.attributeValue(Left) + specs.attributeValue(Width) / 2
        else if (specs.hasConstraint(Right)) (specs.attributeValue(Left) + specs.attributeValue(Right)) / 2
        else specs.attributeValue(Left) + specs.getComponentWidth(minimumSize) / 2
      }
      else if (specs.hasConstraint(Right)) {
        if ( specs.hasConstraint(Width) ) specs.attributeValue(Right) - specs.attributeValue(Width) / 2
        else  specs.attributeValue(Right) - specs.getComponentWidth(minimumSize) / 2
      }
      else throw new IllegalStateException(specs.componentName + ": Underconstrained attribute, " + this)
  }
  /**
   * Width never throws. With fewer than two positions constrained, it uses the component's own
   * width.
   */
  val Width: AttributeType = new AttributeType("width", Horizontal) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if (specs.hasConstraint(Left) && specs.hasConstraint(Right)) specs.attributeValue(Right) -
        specs.attributeValue(Left)
      else if (specs.hasConstraint(Left) && specs.hasConstraint(HorizontalCenter))
        // Left 10 with HorizontalCenter 40 gives 2 * 30 = 60.
        2 * (specs.attributeValue(HorizontalCenter) - specs.attributeValue(Left))
      else if (specs.hasConstraint(Right) && specs.hasConstraint(HorizontalCenter))
        2 * (specs.attributeValue(Right) - specs.attributeValue(HorizontalCenter))
      else specs.getComponentWidth(minimumSize)
  }
  /**
   * The same rules as Left, applied to Bottom, VerticalCenter and Height.
   */
  val Top: AttributeType = new AttributeType("top", Vertical) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if (specs.hasConstraint(Bottom)) {
        if (specs.hasConstraint(Height)) specs.attributeValue(Bottom) - specs.attributeValue(Height)
        else if (specs.hasConstraint(VerticalCenter)) 2 * specs.attributeValue(VerticalCenter) - specs.attributeValue(Bottom)
        else specs.attributeValue(Bottom) - specs.getComponentHeight(minimumSize)
      }
      else if (specs.hasConstraint(VerticalCenter)) {
        if (specs.hasConstraint(Height)) specs.attributeValue(VerticalCenter) - specs.attributeValue(Height) / 2
        else specs.attributeValue(VerticalCenter) - specs.getComponentHeight(minimumSize)/2
      }
      else throw new IllegalStateException(specs.componentName + ": Underconstrained attribute, " + this)
  }

  /**
   * The same rules as Right. Top 5 with Height 20 gives 25.
   */
  val Bottom: AttributeType = new AttributeType("bottom", Vertical) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if (specs.hasConstraint(Top)) {
        if (specs.hasConstraint(Height)) specs.attributeValue(Top) + specs.attributeValue(Height)
        else if (specs.hasConstraint(VerticalCenter)) 2 * specs.attributeValue(VerticalCenter) - specs.attributeValue(Top)
        else specs.attributeValue(Top) + specs.getComponentHeight(minimumSize)
      }
      else if (specs.hasConstraint(VerticalCenter)) {
        if (specs.hasConstraint(Height)) specs.attributeValue(VerticalCenter) + specs.attributeValue(Height) / 2
        else specs.attributeValue(VerticalCenter) + specs.getComponentHeight(minimumSize)/2
      }
      else throw new IllegalStateException(specs.componentName + ": Underconstrained attribute, " + this)
  }

  /**
   * Top is checked before Bottom, so Top with Height wins even when Bottom is also constrained.
   */
  val VerticalCenter = new AttributeType("verticalCenter", Vertical) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if (specs.hasConstraint(Top)) {
        if ( specs.hasConstraint(Height) ) specs.attributeValue(Top) + specs.attributeValue(Height) / 2
        else if (specs.hasConstraint(Bottom)) (specs.attributeValue(Top)+specs.attributeValue(Bottom))/2
        else specs.attributeValue(Top) + specs.getComponentHeight(minimumSize) / 2
      }
      else if (specs.hasConstraint(Bottom)){
        if ( specs.hasConstraint(Height) ) specs.attributeValue(Bottom) - specs.attributeValue(Height) / 2
        else specs.attributeValue(Bottom) - specs.getComponentHeight(minimumSize) / 2
      }
      else throw new IllegalStateException(specs.componentName+": Underconstrained attribute, " + this)
  }

  /**
   * Like Width, it falls back on the component's height and never throws.
   */
  val Height: AttributeType = new AttributeType("height",Vertical) {

    def deriveValue(specs: ComponentSpecifications, minimumSize: Boolean) =
      if ( specs.hasConstraint(Top) && specs.hasConstraint(Bottom) ) specs.attributeValue(Bottom) - specs.attributeValue(Top)
      else if ( specs.hasConstraint(Top) && specs.hasConstraint(VerticalCenter) )
        2 * ( specs.attributeValue(VerticalCenter) - specs.attributeValue(Top) )
      else if ( specs.hasConstraint(Bottom) && specs.hasConstraint(VerticalCenter) )
        2 * ( specs.attributeValue(Bottom) - specs.attributeValue(VerticalCenter) )
      else specs.getComponentHeight(minimumSize)
  }
}

/**
 * As a case class it compares by component name and type, so equal attributes can be found as the
 * same map key.
 */
case class Attribute(component: String, attrType: AttributeType)

trait AttributeSource {
   /**
    * Returns the integer value resolved for the given attribute.
    */
   def apply(attr: Attribute): Int
}
