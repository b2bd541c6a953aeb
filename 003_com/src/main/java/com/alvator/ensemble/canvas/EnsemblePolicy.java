/*
 * Supplies the flow-diagram rules to the canvas: which shapes may be placed, when a flow may join
 * two shapes, and the page size, grid, background and toolbox. Connections are decided by building
 * one instance per shape class and checking its input and output lists. Those instances are cached
 * in a static map shared by every policy. The toolbox is built on first request and then reused.
 */
package com.alvator.ensemble.canvas;

import com.alvator.awt.BitmapIcon;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ConnectorTool;
import com.alvator.canvas.diagram.IPolicy;
import com.alvator.canvas.diagram.MouseTool;
import com.alvator.canvas.diagram.SelectionTool;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.toolbox.IChoice;
import com.alvator.canvas.toolbox.ShapeChoice;
import com.alvator.canvas.toolbox.ToolChoice;
import com.alvator.ensemble.EnsembleOptions;
import com.alvator.ensemble.canvas.sub.SubGO;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * The rules of a flow diagram: every InOutGO sits on the diagram itself, a flow joins a shape
 * with an output to a shape with an input.
 */
public class EnsemblePolicy implements IPolicy {
   public EnsemblePolicy() {
   }

   /**
    * The child must be an InOutGO subclass and the parent a Diagram; any other parent is refused.
    */
   public boolean isValidParent(Class<? extends Node> parentClass, Class<? extends GO> childClass) {
      return Diagram.class.isAssignableFrom(parentClass) && InOutGO.class.isAssignableFrom(childClass);
   }

   public GO[] getConnectors(Class<? extends GO> sourceClass, Class<? extends GO> targetClass) {
      InOutGO src = prototype(sourceClass);
      InOutGO dst = prototype(targetClass);
      // A flow is offered only when the source class has at least one output and the target class
      // at least one input. A class that is not an InOutGO, or that cannot be built, gets none.
      if (src != null && dst != null && !src.m_Outs.isEmpty() && !dst.m_Ins.isEmpty())
         return new GO[] { new DataFlowGO() };
      return new GO[0];
   }

   /**
    * One instance of each shape class tells which ports the class has.
    */
   private static InOutGO prototype(Class<? extends GO> cls) {
      if (!InOutGO.class.isAssignableFrom(cls)) return null;
      // The map is static and shared across policies, so the check and the insert are guarded
      // together.
      synchronized (PROTOTYPES)
         {
         // This tests containsKey rather than checking for null because a class that failed to
         // construct is cached as null and is not retried.
         if (!PROTOTYPES.containsKey(cls))
            {
            InOutGO go = null;
            try
               {
               go = (InOutGO) cls.getDeclaredConstructor().newInstance();
               }
            catch (Exception ex)
               {
               // no public no-arg constructor: no connection
               }
            PROTOTYPES.put(cls, go);
            }
         return PROTOTYPES.get(cls);
         }
   }

   public Icon getBackgroundIcon(Diagram d) {
      return BACKGROUND;
   }

   public Dimension getDiagramSize(Diagram d) {
      return new Dimension(2400, 1800);
   }

   public Dimension getGridSize(Diagram d) {
      return new Dimension(GRID, GRID);
   }

   public IChoice[] getToolboxChoices() {
      // Built once per policy, so the DataStore entry follows the option as it stood at this first
      // call.
      if (m_Choices == null)
         {
         boolean isPoint = false;
         List<IChoice> choices = new ArrayList<IChoice>();
         choices.add(newToolChoice("Selection", new BitmapIcon(16, 16, ARROW), new SelectionTool()));
         choices.add(newToolChoice("Flow", DataFlowGO.getIcon(), new ConnectorTool(this)));
         choices.add(newShapeChoice("DataSource", DataSourceGO.getIcon(), DataSourceGO.class, isPoint));
         choices.add(newShapeChoice("Join", JoinGO.getIcon(), JoinGO.class, isPoint));
         choices.add(newShapeChoice("Sort", SortGO.getIcon(), SortGO.class, isPoint));
         choices.add(newShapeChoice("Derivative", DerivativeGO.getIcon(), DerivativeGO.class, isPoint));
         choices.add(newShapeChoice("Filter", FilterGO.getIcon(), FilterGO.class, isPoint));
         choices.add(newShapeChoice("Concat", ConcatGO.getIcon(), ConcatGO.class, isPoint));
         choices.add(newShapeChoice("SubFlow", SubGO.getIcon(), SubGO.class, isPoint));
         choices.add(newShapeChoice("Parameters", ParametersGO.getIcon(), ParametersGO.class, isPoint));
         choices.add(newShapeChoice("Processor", ProcessorGO.getIcon(), ProcessorGO.class, isPoint));
         choices.add(newShapeChoice("Cube", CubeGO.getIcon(), CubeGO.class, isPoint));
         choices.add(newShapeChoice("Cache", CacheGO.getIcon(), CacheGO.class, isPoint));
         if (EnsembleOptions.allowDataStores())
            choices.add(newShapeChoice("DataStore", DataStoreGO.getIcon(), DataStoreGO.class, isPoint));
         choices.add(newShapeChoice("Note", NoteGO.getIcon(), NoteGO.class, isPoint));
         m_Choices = choices.toArray(new IChoice[choices.size()]);
         }
      return m_Choices;
   }

   protected IChoice newToolChoice(String name, Icon icon, MouseTool tool) {
      return new ToolChoice(name, icon, tool);
   }

   protected IChoice newShapeChoice(String name, Icon icon, Class<? extends GO> cls, boolean isPoint) {
      return new ShapeChoice(name, icon, cls, isPoint);
   }

   /**
    * Pixels are row-major at y*16+x. Rows 1 to 11 fill x from 1 up to y, capped at 8. The left
    * edge, the diagonal and row 11 take 0xFF000000 and the inside takes 0xFFFFFFFF; in row 3, for
    * example, x=1 and x=3 get the first value and x=2 the second. Rows 12 to 14 add two pixels
    * each at columns 5-6, 6-7 and 7-8, and untouched pixels stay 0.
    */
   private static int[] arrow() {
      // a black selection arrow with a white outline, ARGB row by row
      int[] px = new int[16 * 16];
      for (int y = 1; y < 12; y++)
         for (int x = 1; x <= y && x < 9; x++)
            px[y * 16 + x] = (x == 1 || x == y || y == 11) ? 0xFF000000 : 0xFFFFFFFF;
      for (int y = 12; y < 15; y++)
         {
         px[y * 16 + 5 + (y - 12)] = 0xFF000000;
         px[y * 16 + 6 + (y - 12)] = 0xFF000000;
         }
      return px;
   }

   private static int[] background() {
      // One tile the size of the grid step: every pixel holds one value except the top-left one.
      int[] px = new int[GRID * GRID];
      for (int i = 0; i < px.length; i++)
         px[i] = 0xFFFFFFFF;
      px[0] = 0xFFC0C0C0;
      return px;
   }

   protected static final int[] ARROW = arrow();
   /**
    * A constant expression, so background() sees 8 even though ARROW's initialiser runs above this
    * line.
    */
   private static final int GRID = 8;
   private static final Icon BACKGROUND = new BitmapIcon(GRID, GRID, background());
   /**
    * Keyed by shape class; a value is null for a class whose no-arg construction failed.
    */
   private static final Map<Class<?>, InOutGO> PROTOTYPES = new HashMap<Class<?>, InOutGO>();

   private IChoice[] m_Choices;
}
