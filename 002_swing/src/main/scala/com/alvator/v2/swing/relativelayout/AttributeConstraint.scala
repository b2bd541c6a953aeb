/*
 * A Constraint whose value is built from anchor attributes of one AttributeType. apply reads each
 * anchor from the AttributeSource and takes the maximum for Bottom, Right, Width and Height, or
 * the minimum for Top and Left. For other types it sums the values, and for the two centre types
 * divides that sum by the anchor count. The offset is added last.
 */
package com.alvator.v2.swing.relativelayout

class AttributeConstraint(val anchorList : String, val attrType : AttributeType, val offset : Int) extends Constraint {
    def this(anchorList : String, attrType : AttributeType) = this(anchorList, attrType, 0)

    val dependencies = for {
        // For example, "a, b" yields Attribute("a", attrType) and Attribute("b", attrType).
        anchor <- anchorList.split(",").toList
    } yield Attribute(anchor.trim, attrType)

    val isMaxTally = deriveMaxTally()
    val isMinTally = deriveMinTally()

    def apply(attrs : AttributeSource) : Int = {
        // A Long keeps sums of several Int values from overflowing before the final toInt.
        var tally : Long = 0
        if (isMaxTally) tally = Int.MinValue
        else if (isMinTally) tally = Int.MaxValue

        for (anchorAttr <- dependencies) {
            val curValue = attrs(anchorAttr)

            if (isMaxTally) tally = math.max(tally, curValue)
            else if (isMinTally) tally = math.min(tally, curValue)
            else tally += curValue
        }

        // Integer division: centres 100 and 201 give 301 / 2 = 150, and offset 5 then yields 155.
        if (isCenter()) tally /= dependencies.size

        (tally + offset).toInt
    }

    private def deriveMaxTally() = {
        attrType == AttributeType.Bottom || attrType == AttributeType.Right ||
        attrType == AttributeType.Width  || attrType == AttributeType.Height
    }

    private def deriveMinTally() = {
        attrType == AttributeType.Top || attrType == AttributeType.Left
    }

    private def isCenter() = {
        attrType == AttributeType.HorizontalCenter || attrType == AttributeType.VerticalCenter
    }
}
