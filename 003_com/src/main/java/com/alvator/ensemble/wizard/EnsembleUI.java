package com.alvator.ensemble.wizard;

import com.alvator.util.CodeBlock;

import javax.swing.JButton;

/**
 * Small widgets shared by the node wizards.
 */
public class EnsembleUI {
   private EnsembleUI() {
   }

   /**
    * A "..." button that runs the block when pressed.
    */
   public static JButton newColorDots(final CodeBlock block) {
      JButton b = new JButton("...");
      b.setName("color");
      b.addActionListener(block);
      return b;
   }
}
