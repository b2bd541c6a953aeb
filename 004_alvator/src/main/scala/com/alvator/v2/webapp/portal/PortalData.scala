/*
 * Immutable portal data: an ordered main menu whose entries each carry an id and a label.
 */
package com.alvator.v2.webapp.portal

case class MainMenuItem(id: String, label: String)

case class PortalData(
  mainMenu: List[MainMenuItem])
