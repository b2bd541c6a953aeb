package com.alvator.v2.swing.relativelayout

import java.awt.{Component, Container, Dimension, LayoutManager2}

import scala.collection.mutable

/**
 * A layout that places each child, known by the name it was added under (else its own name), by
 * constraints on its attributes: edges, centres and sizes tied to attributes of other children or
 * of the container, named RelativeLayout.Container. An attribute without a constraint is worked
 * out from the constrained ones of its axis and the child's preferred (or minimum) size.
 */
class RelativeLayout extends LayoutManager2 {

    private val specs = new mutable.LinkedHashMap[String, ComponentSpecifications]
    private val names = new mutable.HashMap[Component, String]

    def addConstraint(name: String, attrType: AttributeType, constraint: Constraint) {
        specs.getOrElseUpdate(name, new ComponentSpecifications(name, None)).constraints(attrType) = constraint
    }

    def removeConstraint(name: String, attrType: AttributeType) {
        specs.get(name).foreach(_.constraints -= attrType)
    }

    def addLayoutComponent(name: String, comp: Component) {
        if (name != null) names(comp) = name
    }

    def addLayoutComponent(comp: Component, constraints: AnyRef) {
        constraints match {
            case name: String => names(comp) = name
            case _ =>
        }
    }

    def removeLayoutComponent(comp: Component) {
        names -= comp
    }

    def layoutContainer(parent: Container) {
        val size = parent.getSize
        val attrs = solve(parent, size.width, size.height, false)
        for ((name, c) <- children(parent)) {
            val x = attrs(Attribute(name, AttributeType.Left))
            val y = attrs(Attribute(name, AttributeType.Top))
            c.setBounds(x, y, math.max(0, attrs(Attribute(name, AttributeType.Right)) - x),
                math.max(0, attrs(Attribute(name, AttributeType.Bottom)) - y))
        }
    }

    def preferredLayoutSize(parent: Container) = layoutSize(parent, false)

    def minimumLayoutSize(parent: Container) = layoutSize(parent, true)

    def maximumLayoutSize(target: Container) = new Dimension(Int.MaxValue, Int.MaxValue)

    def getLayoutAlignmentX(target: Container) = 0.5f

    def getLayoutAlignmentY(target: Container) = 0.5f

    def invalidateLayout(target: Container) {}

    private def children(parent: Container) = for {
        c <- parent.getComponents.toList
        name = names.getOrElse(c, c.getName)
        if name != null && specs.contains(name)
    } yield (name, c)

    /**
     * The smallest container size, found from a few layouts, at which every child lies within the
     * insets and every child that the container stretches gets its preferred (or minimum) size.
     */
    private def layoutSize(parent: Container, minimumSize: Boolean) = {
        val in = parent.getInsets
        var w = in.left + in.right
        var h = in.top + in.bottom
        var pass = 0
        var changed = true
        while (changed && pass < 4) {
            val at = bounds(parent, w, h, minimumSize)
            val larger = bounds(parent, w + 1000, h + 1000, minimumSize)
            var nw = w
            var nh = h
            for ((name, c) <- children(parent)) {
                val want = if (minimumSize) c.getMinimumSize else c.getPreferredSize
                val (left, top, right, bottom) = at(name)
                val (left2, top2, right2, bottom2) = larger(name)
                nw = math.max(nw, right + in.right + math.max(0, in.left - left))
                nh = math.max(nh, bottom + in.bottom + math.max(0, in.top - top))
                if (right2 - left2 != right - left) nw = math.max(nw, w + want.width - (right - left))
                if (bottom2 - top2 != bottom - top) nh = math.max(nh, h + want.height - (bottom - top))
            }
            changed = nw != w || nh != h
            w = nw
            h = nh
            pass += 1
        }
        new Dimension(w, h)
    }

    private def bounds(parent: Container, width: Int, height: Int, minimumSize: Boolean) = {
        val attrs = solve(parent, width, height, minimumSize)
        (for ((name, c) <- children(parent)) yield name -> (attrs(Attribute(name, AttributeType.Left)),
            attrs(Attribute(name, AttributeType.Top)), attrs(Attribute(name, AttributeType.Right)),
            attrs(Attribute(name, AttributeType.Bottom)))).toMap
    }

    /**
     * The attribute values of every child for a container of the given size.
     */
    private def solve(parent: Container, width: Int, height: Int, minimumSize: Boolean): AttributeSource = {
        val in = parent.getInsets
        val container = Map[AttributeType, Int](
            AttributeType.Left -> in.left, AttributeType.Right -> (width - in.right),
            AttributeType.HorizontalCenter -> (in.left + width - in.right) / 2,
            AttributeType.Width -> (width - in.left - in.right),
            AttributeType.Top -> in.top, AttributeType.Bottom -> (height - in.bottom),
            AttributeType.VerticalCenter -> (in.top + height - in.bottom) / 2,
            AttributeType.Height -> (height - in.top - in.bottom))
        for (s <- specs.values) s.component = None
        for ((name, c) <- children(parent)) specs(name).component = Some(c)
        def spec(name: String) = specs.getOrElse(name,
            throw new IllegalStateException("No constraints for " + name))
        val manager = new DependencyManager(
            a => if (a.component == RelativeLayout.Container) Nil else spec(a.component).dependencies(a.attrType),
            a => if (a.component == RelativeLayout.Container) container(a.attrType) else spec(a.component).value(a.attrType, minimumSize))
        for (s <- specs.values) s.source = manager
        manager
    }
}

object RelativeLayout {
    /** The anchor name of the container itself. */
    val Container = "_container"
}
