/*
 * Lets a JDBC table expose the JDBCUniverse that owns it; JDBCSQLTable fills this with its
 * constructor field.
 */
package com.alvator.data.universe.jdbc

import com.alvator.data.universe._

trait JDBCTable extends Table {
  def universe: JDBCUniverse
}
