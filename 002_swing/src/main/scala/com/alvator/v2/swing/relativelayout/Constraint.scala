package com.alvator.v2.swing.relativelayout

/**
 * A constraint for a child component as a member of a parent component.
 */
trait Constraint {
    /** List of attributes this constraint depends on. */
    def dependencies : List[Attribute]

    /**
     * Calculate value appropriate for this constraint type.
     *
     * @param attrs source of all attributes for the children of the parent in question.
     */
    def apply(attrs : AttributeSource) : Int
}
