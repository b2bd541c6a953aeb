package com.alvator.data2;

import com.alvator.job.IAbortable;

import java.util.Map;

public interface PushContext extends IAbortable, ArgumentMap.ICallback {
   public boolean isAborted();
   
   public void throb();

   /**
    * Names starting "elixir.report.ds." are reserved for the implementation; ParameterUtil hides
    * them from users.
    */
   public String getParameter(String name);
   
   public PushContext subContext(Map<String, String> props);

   /**
    * User parameters are provided in the form of parameter tokens,
    * like <code>"${param_name#type#default}"</code>.  These
    * tokens vary slightly in definition according to their use.
    * Identifiers that begin <code>"elixir.report.ds."</code> are
    * reserved for implementation, so the implementation
    * may use, optionally provide this parameter to a data source,
    * and will get these values back when the data source is
    * extracted from the report.
    *
    */
   public String substitute(String text);
}
