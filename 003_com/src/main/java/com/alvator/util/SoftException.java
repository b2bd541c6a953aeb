package com.alvator.util;

/**
 * An unchecked wrapper for an exception that callers are not expected
 * to recover from and that is not declared in method signatures.
 */
public class SoftException extends RuntimeException
   {
   /**
    * The message is taken from the cause's toString().
    */
   public SoftException(Exception ex)
      {
      super(ex);
      }

   }
