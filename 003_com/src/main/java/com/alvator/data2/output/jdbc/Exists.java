package com.alvator.data2.output.jdbc;

import java.sql.SQLException;

/**
 * The answer of an exists query: code 1 the row exists, 2 it does not, 3 the query failed (ex).
 */
public class Exists
{
   public static final Exists TRUE = new Exists(1, null);
   public static final Exists FALSE = new Exists(2, null);

   public Exists(SQLException ex)
   {
      this(3, ex);
   }

   private Exists(int code, SQLException ex)
   {
      this.code = code;
      this.ex = ex;
   }

   public final int code;
   public final SQLException ex;
}
