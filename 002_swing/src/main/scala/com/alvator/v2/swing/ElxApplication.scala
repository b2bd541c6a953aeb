/*
 * Defines a single shared MainFrame object, one top-level application window.
 */
package com.alvator.v2.swing

import scala.swing.MainFrame

object ElxApplication extends MainFrame
