/*
 * Runtime exception whose toString joins the message, key, target object and property name; only
 * msg is a public field.
 */
package com.alvator.v2.swing

class PropertyInjectionException(val msg: String, key: String, obj: Object, propertyName: String) extends RuntimeException {
  override def toString: String = "PropertyInjectionException " + msg + " : " + key + " : " + obj + " : " + propertyName
}
