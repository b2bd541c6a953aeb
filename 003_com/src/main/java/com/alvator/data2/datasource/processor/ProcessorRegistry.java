/*
 * A static registry that maps processor type names to processor classes and to optional UI
 * classes, filled with the built-in types by a static block. newProcessor and newProcessorUI
 * create a fresh instance on every call by reflection; on failure they log and return null.
 * getProcessorsUI instantiates every registered UI class and sorts the results by their
 * slash-separated paths. The lists keep every class in registration order, while the maps keep
 * only the last class registered for each type name.
 */
package com.alvator.data2.datasource.processor;

import com.alvator.data2.datasource.processor.attributes.AttributesProcessor;
import com.alvator.data2.datasource.processor.attributes.AttributesUI;
import com.alvator.data2.datasource.processor.debug.DebugProcessor;
import com.alvator.data2.datasource.processor.debug.DebugUI;
import com.alvator.data2.datasource.processor.invertdata.InvertDataProcessor;
import com.alvator.data2.datasource.processor.invertdata.InvertDataUI;
import com.alvator.data2.datasource.processor.javascript.JavaScriptProcessor;
import com.alvator.data2.datasource.processor.javascript.JavaScriptUI;
import com.alvator.data2.datasource.processor.map.MapFieldProcessor;
import com.alvator.data2.datasource.processor.map.MapFieldUI;
import com.alvator.data2.datasource.processor.remdup.RemoveDuplicatesProcessor;
import com.alvator.data2.datasource.processor.remdup.RemoveDuplicatesUI;
import com.alvator.data2.datasource.processor.sql.SQLProcessor;
import com.alvator.data2.datasource.processor.sql.SQLUI;
import com.alvator.data2.datasource.processor.transform.TransformProcessor;
import com.alvator.data2.datasource.processor.trim.TrimProcessor;
import com.alvator.data2.datasource.processor.trim.TrimUI;
import com.alvator.data2.datasource.processor.validation.ValidationProcessor;
import com.alvator.data2.datasource.processor.validation.ValidationUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProcessorRegistry {

    /**
     * A null processor or UI class is skipped on its own, so a type can have a processor but no
     * UI. Registering the same type twice replaces its map entries but appends to the lists, so
     * getProcessorsUI would then return both UI classes.
     */
    public static void register(String type, Class<? extends IProcessor> cls, Class<? extends IProcessorUI> ui) {
        if (cls != null) {
            m_Processors.add(cls);
        }
        if (ui != null) {
            m_ProcessorsUI.add(ui);
        }
        if (cls != null) {
            m_ProcessorMap.put(type, cls);
        }
        if (ui != null) {
            m_ProcessorUIMap.put(type, ui);
        }
    }

    /**
     * An unknown type returns null silently. Any instantiation failure, such as a missing public
     * no-argument constructor, is logged and also returns null.
     */
    public static IProcessor newProcessor(String type) {
        Class<? extends IProcessor> cls = m_ProcessorMap.get(type);
        if (cls != null) {
            try {
                return cls.newInstance();
            } catch (Exception ex) {
                m_Log.error("Can't load processor for \"" + type + "\" : " + cls.getName() + " : " + ex, ex);
            }
        }
        return (null);
    }

    public static IProcessorUI newProcessorUI(String type) {
        Class<? extends IProcessorUI> cls = m_ProcessorUIMap.get(type);
        if (cls != null) {
            try {
                return cls.newInstance();
            } catch (Exception ex) {
                m_Log.error("Can't load processor ui for \"" + type + "\" : " + cls.getName() + " : " + ex, ex);
            }
        }
        return (null);
    }

    public static IProcessorUI[] getProcessorsUI() {
        // One slot per registered UI class, including duplicates.
        IProcessorUI[] ret = new IProcessorUI[m_ProcessorsUI.size()];
        for (int i = 0; i < ret.length; i++) {
            Class<?> cls = m_ProcessorsUI.get(i);
            try {
                // If instantiation fails, that slot is left null.
                ret[i] = (IProcessorUI) cls.newInstance();
            } catch (Exception ex) {
                m_Log.error("Can't load processor " + cls.getName() + " : " + ex, ex);
            }
        }
        // Sorting happens after every slot has been filled.
        Arrays.sort(ret, new Comp());
        return (ret);
    }

    /**
     * These lists hold classes in registration order; the maps below are what type lookups use.
     */
    private static List<Class<? extends IProcessor>> m_Processors = new ArrayList<Class<? extends IProcessor>>();
    private static List<Class<? extends IProcessorUI>> m_ProcessorsUI = new ArrayList<Class<? extends IProcessorUI>>();
    private static Map<String, Class<? extends IProcessor>> m_ProcessorMap = new HashMap<String, Class<? extends IProcessor>>();
    private static Map<String, Class<? extends IProcessorUI>> m_ProcessorUIMap = new HashMap<String, Class<? extends IProcessorUI>>();

    private static final Logger m_Log = Logger.getLogger(ProcessorRegistry.class);

    // must follow the field initializers above, which run in textual order
    static {
        register("InvertData", InvertDataProcessor.class, InvertDataUI.class);
        register("RemoveDuplicates", RemoveDuplicatesProcessor.class, RemoveDuplicatesUI.class);
        register("JavaScript", JavaScriptProcessor.class, JavaScriptUI.class);
        register("SQL", SQLProcessor.class, SQLUI.class);
        register("Debug", DebugProcessor.class, DebugUI.class);
        register("Attributes", AttributesProcessor.class, AttributesUI.class);
        register("Trim", TrimProcessor.class, TrimUI.class);
        register("Validation", ValidationProcessor.class, ValidationUI.class);
        register(MapFieldProcessor.NAME, MapFieldProcessor.class, MapFieldUI.class);
        // Transform is registered with no UI class, so newProcessorUI("Transform") returns null
        // and getProcessorsUI leaves it out.
        register("Transform", TransformProcessor.class, null);
    }

    /**
     * Orders UIs by their paths, one slash-separated segment at a time. Comparison is
     * case-sensitive, so uppercase letters sort before lowercase. Example: "Data/SQL" sorts before
     * "Data/Trim" because the first segments match and "SQL" is less than "Trim". "Data" sorts
     * before "Data/Trim" because it is a shorter prefix. String.split drops trailing empty
     * segments, so "Data/" compares equal to "Data".
     */
    private static class Comp implements Comparator<IProcessorUI> {

        @Override
        public int compare(IProcessorUI p1, IProcessorUI p2) {
            String[] names1 = p1.getPath().split("/");
            String[] names2 = p2.getPath().split("/");
            // Only the segments both paths share are compared here; any length difference is
            // settled after the loop.
            for (int i = 0;i < Math.min(names1.length, names2.length); i++) {
                int ret = names1[i].compareTo(names2[i]);
                if (ret != 0) {
                    return(ret);
                }
            }
            if (names1.length < names2.length) {
                return(-1);
            } else if (names1.length > names2.length) {
                return(1);
            }
            return(0);
        }

    }

}
