package com.alvator.ensemble.images;

import javax.swing.ImageIcon;

/**
 * The 16x16 icons of the ensemble file types.
 */
public class Icons {
   public static final ImageIcon DATASOURCE = get("datasource");
   public static final ImageIcon CONNECTION_POOL = get("connection_pool");

   private static ImageIcon get(String name) {
      return new ImageIcon(Icons.class.getResource(name + ".png"));
   }
}
