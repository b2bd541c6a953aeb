/*
 * Turns a composite source's diagram into live data sources. The constructor resets the composite,
 * then hands every InOutGO on the diagram to a BuildContext that was given this object as its
 * GOBuilder; build then picks a routine by the GO's class. Most shape kinds go to a dedicated
 * builder, while data sources, data stores, data drops and the result are handled here. Upstream
 * sources are found by following the single flow into a named input. Column discard sets read from
 * GO properties wrap sources in DiscardDataSource.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.datasource.RefDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.DataDropDataSource;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreRegistry;
import com.alvator.data2.datasource.discard.DiscardDataSource;
import com.alvator.canvas.corego.GO;
import com.alvator.ensemble.canvas.CacheGO;
import com.alvator.ensemble.canvas.CompositeDiagram;
import com.alvator.ensemble.canvas.ConcatGO;
import com.alvator.ensemble.canvas.CubeGO;
import com.alvator.ensemble.canvas.DataDropGO;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.DataSourceGO;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.DerivativeGO;
import com.alvator.ensemble.canvas.FilterGO;
import com.alvator.ensemble.canvas.GOUtil;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.JoinGO;
import com.alvator.ensemble.canvas.ParameterNode;
import com.alvator.ensemble.canvas.ParametersGO;
import com.alvator.ensemble.canvas.ProcessorGO;
import com.alvator.ensemble.canvas.ResultGO;
import com.alvator.ensemble.canvas.SortGO;
import com.alvator.ensemble.canvas.sub.InputGO;
import com.alvator.ensemble.canvas.sub.OutputGO;
import com.alvator.ensemble.canvas.sub.SubGO;
import com.alvator.ensemble.ds.builders.BuildContext;
import com.alvator.ensemble.ds.builders.CacheBuilder;
import com.alvator.ensemble.ds.builders.ConcatBuilder;
import com.alvator.ensemble.ds.builders.CubeBuilder;
import com.alvator.ensemble.ds.builders.DerivativeBuilder;
import com.alvator.ensemble.ds.builders.FilterBuilder;
import com.alvator.ensemble.ds.builders.InputBuilder;
import com.alvator.ensemble.ds.builders.JoinBuilder;
import com.alvator.ensemble.ds.builders.OutputBuilder;
import com.alvator.ensemble.ds.builders.ParametersBuilder;
import com.alvator.ensemble.ds.builders.ProcessorBuilder;
import com.alvator.ensemble.ds.builders.SortBuilder;
import com.alvator.ensemble.ds.builders.SubFlowBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Rebuilds the sources of a composite from its diagram: every InOutGO gets its source, every data
 * store GO its store and the result GO the composite's result. Constructing it does the work.
 */
public class DSBuilder implements BuildContext.GOBuilder
{
   public DSBuilder(CompositeDataSource csrc)
   {
      m_Composite = csrc;
      // This runs before the diagram check, so a composite without a diagram is still initialised
      // but gets no context.
      csrc.init();
      CompositeDiagram diagram = csrc.getDiagram();
      if (diagram == null)
         return;
      m_Context = new BuildContext(csrc, diagram, this);
      // The loop walks a copy, so it is unaffected if building changes the diagram's child list;
      // GOs of other kinds are skipped.
      for (GO go : new ArrayList<GO>(diagram.getChildGOs()))
      {
         if (go instanceof InOutGO)
            m_Context.addGO((InOutGO)go);
      }
   }

   /**
    * Makes sure the given GO has its source, for a caller that pushes that GO's output alone.
    */
   public void buildSpecial(InOutGO go)
   {
      // The context is null when the composite had no diagram, and the call then does nothing.
      if (m_Context != null)
         m_Context.addGO(go);
   }

   public void build(BuildContext cxt, InOutGO go)
   {
      try
      {
         // Order matters where one type extends another. A DataDropGO is also a DataStoreGO, since
         // newDataStore accepts it, so it must be tested first or it would be built as a plain
         // store. A GO of no listed type gets nothing.
         if (go instanceof DataDropGO)
            buildDataDrop(cxt, (DataDropGO)go);
         else if (go instanceof DataStoreGO)
            buildDataStore(cxt, (DataStoreGO)go);
         else if (go instanceof ResultGO)
            buildResult(cxt, (ResultGO)go);
         else if (go instanceof DataSourceGO)
            buildDataSource(cxt, (DataSourceGO)go);
         else if (go instanceof CacheGO)
            new CacheBuilder().build(cxt, go);
         else if (go instanceof ConcatGO)
            new ConcatBuilder().build(cxt, go);
         else if (go instanceof CubeGO)
            new CubeBuilder().build(cxt, go);
         else if (go instanceof DerivativeGO)
            new DerivativeBuilder().build(cxt, go);
         else if (go instanceof FilterGO)
            new FilterBuilder().build(cxt, go);
         else if (go instanceof InputGO)
            new InputBuilder().build(cxt, go);
         else if (go instanceof JoinGO)
            new JoinBuilder().build(cxt, go);
         else if (go instanceof OutputGO)
            new OutputBuilder().build(cxt, go);
         else if (go instanceof ParametersGO)
            new ParametersBuilder().build(cxt, go);
         else if (go instanceof ProcessorGO)
            new ProcessorBuilder().build(cxt, go);
         else if (go instanceof SortGO)
            new SortBuilder().build(cxt, go);
         else if (go instanceof SubGO)
            new SubFlowBuilder().build(cxt, go);
      }
      catch (RuntimeException ex)
      {
         // Only runtime failures are caught, so one broken GO is logged and later calls still
         // build.
         m_Log.error("Can't build " + go.getText() + " : " + ex, ex);
      }
   }

   /**
    * The source named by the "DataSource" property; with parameters it is reached through a
    * reference that passes them, and discarded columns are removed.
    */
   private void buildDataSource(BuildContext cxt, DataSourceGO go)
   {
      String dsName = go.getDSName();
      // A GO with no source chosen gets no source.
      if (dsName == null)
         return;
      String name = cxt.getNodeId(go);
      DataSourceManager dsm = Elixir.get(DataSourceManager.class);
      IDataSource src;
      int count = go.getParameterCount();
      // With parameters nothing is loaded here: a RefDataSource holds the name and one argument
      // per ParameterNode, in the GO's order.
      if (count > 0)
      {
         RefDataSource ref = new RefDataSource(name, dsm, dsName);
         for (int i = 0; i < count; i++)
         {
            ParameterNode p = go.getParameter(i);
            ref.addArgument(p.getName(), p.getValue());
         }
         src = ref;
      }
      else
      {
         try
         {
            src = dsm.getDataSource(dsm, dsName);
         }
         catch (DataException ex)
         {
            // A load failure leaves this GO without a source rather than ending the build.
            m_Log.error("Can't load " + dsName + " : " + ex, ex);
            return;
         }
      }
      // This applies to both branches; for example, a property of "a#b" wraps the source with the
      // discard set {a, b}.
      Set<String> discard = GOUtil.getDiscardSet(go, "DataSource_Discard");
      if (discard.size() > 0)
      {
         DiscardDataSource dds = new DiscardDataSource(name, src);
         dds.setDiscardSet(discard);
         src = dds;
      }
      cxt.addDataSource(go, name, src);
   }

   private IDataSource getUpstream(BuildContext cxt, InOutGO go, String in)
   {
      // Exactly one flow must enter the named input; none or several give null.
      List<DataFlowGO> flows = go.getFlowGOs(go.getIn(in));
      if (flows.size() != 1)
         return null;
      InOutGO from = (InOutGO)flows.get(0).getStartGO();
      // The start GO is passed to the context before its source is looked up, instead of relying
      // on it having been added already.
      cxt.addGO(from);
      return cxt.getDataSource(from);
   }

   private IDataSource discard(IDataSource src, String name, Set<String> discard)
   {
      // A missing source stays null and an empty set returns the source itself, so no wrapper is
      // added without need.
      if (src == null || discard.isEmpty())
         return src;
      DiscardDataSource dds = new DiscardDataSource(name, src);
      dds.setDiscardSet(discard);
      return dds;
   }

   /**
    * The store comes back from the registry without a name; it takes the GO's text, and the
    * parameters of its GO (its settings and the flow into it), which Generate asks for.
    */
   private DataStore newDataStore(BuildContext cxt, DataStoreGO go)
   {
      IDataSource src = getUpstream(cxt, go, "save");
      // With no single flow into "save" there is no store, so neither a store nor, for a drop, a
      // source is registered.
      if (src == null)
         return null;
      DataStore store = DataStoreRegistry.buildDataStore(go);
      store.setName(go.getText());
      ArgumentMap map = new ArgumentMap();
      go.buildParameters(map);
      for (Parameter p : map.getParameters())
         store.addParameter(p);
      // The store reads its upstream through a discard wrapper, named after the GO, whenever
      // DataStore_Discard lists columns.
      store.setDataSource(discard(src, cxt.getNodeId(go), GOUtil.getDiscardSet(go, "DataStore_Discard")));
      return store;
   }

   private void buildDataStore(BuildContext cxt, DataStoreGO go)
   {
      DataStore store = newDataStore(cxt, go);
      if (store != null)
         m_Composite.addDataStore(go, store);
   }

   /**
    * A data drop writes its store while it passes the records on.
    */
   private void buildDataDrop(BuildContext cxt, DataDropGO go)
   {
      DataStore store = newDataStore(cxt, go);
      if (store == null)
         return;
      m_Composite.addDataStore(go, store);
      String name = cxt.getNodeId(go);
      // Looked up again for the drop's own source, which is not discard-wrapped; the set goes to
      // DataDropDataSource instead, with an empty list.
      IDataSource src = getUpstream(cxt, go, "save");
      cxt.addDataSource(go, name, new DataDropDataSource(name, src, store,
         GOUtil.getDiscardSet(go, "DataStore_Discard"), new ArrayList<String>()));
   }

   private void buildResult(BuildContext cxt, ResultGO go)
   {
      // This may be null when no single flow enters "result"; the composite's parameters are still
      // taken from the result GO, and its result is then set to null.
      IDataSource src = getUpstream(cxt, go, "result");
      ArgumentMap map = new ArgumentMap();
      go.buildParameters(map);
      m_Composite.setParameters(map.getParameters());
      m_Composite.setResult(discard(src, cxt.getNodeId(go), GOUtil.getDiscardSet(go, "Result_Discard")));
   }

   private final CompositeDataSource m_Composite;
   private BuildContext m_Context;

   private static final Logger m_Log = Logger.getLogger(DSBuilder.class);
}
