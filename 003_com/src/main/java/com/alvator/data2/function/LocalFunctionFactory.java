package com.alvator.data2.function;

import com.alvator.data2.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a function by its name (Function.getName()). A DECIMAL column gets the Decimal version
 * where there is one; the functions that only exist in a Decimal version serve every type.
 * An unknown name gives null.
 */
public class LocalFunctionFactory implements IFunctionFactory
{
   public Function getFunction(DataType type, String name)
   {
      Function[] fns = FUNCTIONS.get(name);
      if (fns == null)
         return null;
      Function fn = (type == DataType.DECIMAL || fns[0] == null) ? fns[1] : fns[0];
      return (Function) fn.clone();
   }

   private static void add(Function fn, Function decimal)
   {
      FUNCTIONS.put(decimal.getName(), new Function[] {fn, decimal});
   }

   private static final Map<String, Function[]> FUNCTIONS = new HashMap<String, Function[]>();

   static
   {
      add(new Sum(), new DecimalSum());
      add(new Average(), new DecimalAverage());
      add(new StandardDeviation(), new DecimalStandardDeviation());
      add(new Variance(), new DecimalVariance());
      add(null, new DecimalMedian());
      add(null, new DecimalProduct());
      add(null, new DecimalPercent());
      add(null, new DecimalPercent100());
      add(null, new DecimalPercentCount());
      add(null, new DecimalPercentCount100());
      add(null, new DecimalNestedPercent());
      add(null, new DecimalNestedPercent100());
      add(null, new DecimalNestedPercentCount());
      add(null, new DecimalNestedPercentCount100());
      add(null, new Count());
      add(null, new Max());
      add(null, new Min());
      add(null, new First());
      add(null, new Collect());
      add(null, new CommaSeparatedList());
      add(null, new CommaSeparatedSet());
      add(null, new DateAverage());
   }
}
