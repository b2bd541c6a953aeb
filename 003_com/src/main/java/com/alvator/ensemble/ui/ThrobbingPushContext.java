/*
 * Gives data pushes a context that the user can abort and whose reset and throb calls move the
 * designer's throbber when one can be found. The static factory creates a context and copies the
 * given parameter values into it; a null map leaves the parameters unset.
 */
package com.alvator.ensemble.ui;

import com.alvator.arch.Elixir;
import com.alvator.arch.IThrobber;
import com.alvator.data2.DefaultPushContext;
import com.alvator.job.IAbortable;

import java.util.Map;

/**
 * A push context that moves the designer's throbber while data flows, and that the user can
 * abort.
 */
public class ThrobbingPushContext extends DefaultPushContext implements IAbortable {
   public ThrobbingPushContext() {
   }

   public static ThrobbingPushContext getPushContext(Map<String, String> values) {
      ThrobbingPushContext cxt = new ThrobbingPushContext();
      if (values != null)
         cxt.setParameters(values);
      return cxt;
   }

   public void reset() {
      IThrobber t = throbber();
      if (t != null)
         t.resetThrobber();
   }

   public void throb() {
      IThrobber t = throbber();
      if (t != null)
         t.updateThrobber();
   }

   /**
    * Any RuntimeException from the lookup is taken as there being no throbber, so reset and throb
    * then do nothing instead of failing the push.
    */
   private static IThrobber throbber() {
      try
         {
         return Elixir.get(IThrobber.class);
         }
      catch (RuntimeException ex)
         {
         return null;
         }
   }
}
