/*
 * Loads each toolbox icon once, when the class is first used, from a PNG beside this class named
 * after the field in lower case.
 */
package com.alvator.ensemble.canvas.images;

import javax.swing.ImageIcon;

/**
 * The 16x16 toolbox icons of the flow diagram's shapes.
 */
public class Icons {
   public static final ImageIcon CACHE = get("cache");
   public static final ImageIcon CONCAT = get("concat");
   public static final ImageIcon CONNECTOR = get("connector");
   public static final ImageIcon CUBE = get("cube");
   public static final ImageIcon DATADROP = get("datadrop");
   public static final ImageIcon DATASOURCE = get("datasource");
   public static final ImageIcon DATASTORE = get("datastore");
   public static final ImageIcon DERIVATIVE = get("derivative");
   public static final ImageIcon FILTER = get("filter");
   public static final ImageIcon JOIN = get("join");
   public static final ImageIcon NOTE = get("note");
   public static final ImageIcon PARAMETERS = get("parameters");
   public static final ImageIcon PROCESSOR = get("processor");
   public static final ImageIcon SORT = get("sort");
   public static final ImageIcon SUB = get("sub");

   private static ImageIcon get(String name) {
      // getResource resolves relative to this package, so "sort" reads sort.png there. A missing
      // file gives a null URL, which ImageIcon rejects, and that makes the class's static
      // initialisation fail.
      return new ImageIcon(Icons.class.getResource(name + ".png"));
   }
}
