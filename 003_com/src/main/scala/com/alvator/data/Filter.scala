/*
 * A named, typed test of whether a record is accepted.
 */
package com.alvator.data

import com.alvator.data2.DataRecord

trait Filter {
  def name: String
  def ftype: String
  def accept(r: DataRecord): Boolean
}
