/*
 * Holds a mutable value whose set reports whether the value changed. Setters built with from are
 * joined with && into an UpdateSet and applied together. Equality and hashing go only by the
 * current value.
 */
package com.alvator.v2.swing

class Property[T](var value: T) extends java.io.Serializable {
  def set(t: T): Boolean = {
    if (value != t) {
      value = t
      true
    } else false
  }

  def apply() = value

  def from(t: T): UpdateSet = new UpdateSet(List(Setter(this,t)))

  override def equals(obj: Any): Boolean = {
    if (obj.isInstanceOf[Property[_]])
      obj.asInstanceOf[Property[_]].value == value
    else
      false
  }

  override def hashCode() = value.hashCode
}

class UpdateSet(val setters: List[Setter[_]]) {

  def &&(set: UpdateSet): UpdateSet = {
    new UpdateSet(setters ::: set.setters)
  }

  // Applies every setter; true if any of them changed its property
  def apply(): Boolean = {
    // setter() comes before dirty so that every setter runs; the other way round, || would skip
    // the rest after the first change.
    setters.foldLeft(false)((dirty, setter) => setter() || dirty)
  }
}

case class Setter[T](property: Property[T], newValue: T) {
  def apply() = property.set(newValue)
}
