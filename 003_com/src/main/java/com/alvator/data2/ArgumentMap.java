/*
 * Handles ${...} placeholders in strings: it records the parameters they define, stores argument
 * values for them, and substitutes values back into text. ParamMatcher scans each placeholder and
 * supplies its name, type, default and match bounds. A name may carry a dependency list, as in
 * name<a,b>, which NAME_PATTERN splits off. Each instance keeps two maps. A key must be in
 * m_Parameters before setArgument accepts a value for it, and m_Arguments holds the values
 * getString reads. The static substitute resolves a placeholder through a callback, then its
 * default, then a system property, and runs names starting with "=" as JavaScript.
 */
package com.alvator.data2;

import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ArgumentMap
{
    /**
     * The map itself serves as the callback; the type argument is ignored.
     */
    public static class CallbackMap
        extends HashMap<String, String>
        implements ICallback
    {
        public String getValue(String key, String name)
        {
            return get(key);
        }
    }

    /**
     * Keeps the given map, not a copy, so lookups see later changes to it.
     */
    public static class MapWrapper
        implements ICallback
    {
        private Map<String, String> m_Map;
        public MapWrapper(Map<String, String> map)
        {
            m_Map = map;
        }

        public String getValue(String key, String name)
        {
            return m_Map.get(key);
        }
    }

    /**
     * For example, "region<country,state>" gives the name "region" and depends
     * ["country","state"]. split does not trim, so "country, state" leaves a leading space on
     * "state". A name with "<" but no closing ">" fails the pattern and is kept whole.
     */
    public static Parameter buildParameter(String name,
                                           String type,
                                           String defaultValue)
    {
        if (name.indexOf("<") >= 0)
        {
            String depends[] = StringUtil.EMPTY_ARRAY;
            Matcher matcher = NAME_PATTERN.matcher(name);
            if (matcher.find())
            {
                String theName  = matcher.group(1);
                String angles   = matcher.group(2);
                depends = angles.split(",");
                return new Parameter(theName, type, defaultValue, depends);
            }
        }
        return new Parameter(name, type, defaultValue);
    }

    /**
     * Puts each placeholder's default in its place, or removes the placeholder when it has no
     * default. No stored arguments are consulted.
     */
    public static String getDefaultString(String s)
    {
        if (s == null)
            return null;

        StrBuffer sb = new StrBuffer();
        int prev = 0;

        ParamMatcher m = new ParamMatcher(s);
        while(m.find())
        {
            String defaultValue = m.getDefault();

            // we essentially replace unassigned values with defaults
            sb.append(s.substring(prev, m.getStart()));
            if (defaultValue != null)
                sb.append(String.valueOf(defaultValue));
            prev = m.getEnd();
        }

        sb.append(s.substring(prev));
        return sb.toString();
    }

    /**
     * Clears the definitions only; values in m_Arguments remain.
     */
    public void resetParameters() {
        m_Parameters.clear();
    }

    /**
     * Works like extractParameters but changes no state. It returns placeholders in order of
     * appearance and keeps duplicates.
     */
    public static List<Parameter> extractListofParameters(String s)
    {
        ArrayList<Parameter> parameters = new ArrayList<>();

        if (s != null)
        {
            ParamMatcher m = new ParamMatcher(s);
            while(m.find())
            {
                String name = m.getName();

                // Names starting with "=" are script expressions, not parameter definitions.
                if (name.startsWith("="))
                    continue;

                String type = m.getType();
                String defaultValue = m.getDefault();

                if (type == null)
                    type = "";
                if (defaultValue == null)
                    defaultValue = "";

                parameters.add(buildParameter(name, type, defaultValue));
            }
        }

        return parameters;
    }

    /**
     * Returns true once any non-script placeholder is seen. Entries are keyed by the name without
     * its dependency list, so a later placeholder with the same name replaces an earlier one.
     */
    public boolean extractParameters(String s)
    {
        boolean found = false;
        if (s != null)
        {
            ParamMatcher m = new ParamMatcher(s);
            while(m.find())
            {
                String name = m.getName();

                if (name.startsWith("="))
                    continue;

                String type = m.getType();
                String defaultValue = m.getDefault();

                if (type == null)
                    type = "";
                if (defaultValue == null)
                    defaultValue = "";

                // this is not an assignment of a value, this is the
                // definition of the parameter
                m_Parameters.put(ignoreDependencies(name), buildParameter(name, type, defaultValue));
                
                found = true;
            }
        }
        return found;
    }

    /**
     * The LEGACY type marks the parameter so that isLegacy can recognise it.
     */
    public void addLegacyParameter(String name)
    {
        m_Parameters.put(name, new Parameter(name, ArgumentMap.LEGACY, ""));
    }

    public void removeParameter(String name)
    {
        m_Parameters.remove(name);
    }

    /**
     * A parameter whose name is already present replaces the existing entry.
     */
    public void addParameters(List<Parameter> ps)
    {
        for (Parameter p : ps)
            m_Parameters.put(p.getName(), p);
    }

    public void addParameter(Parameter p)
    {
        m_Parameters.put(p.getName(), p);
    }


    public boolean contains(String key)
    {
        return m_Parameters.containsKey(key);
    }

    public boolean isLegacy(String key)
    {
        Parameter p = m_Parameters.get(key);
        return p != null && LEGACY.equals(p.getType());
    }

    /**
     * Returns a fresh list sorted by name, because m_Parameters is a TreeMap.
     */
    public List<Parameter> getParameters()
    {
        List<Parameter> params = new ArrayList<>();
        params.addAll(m_Parameters.values());
        return params;
    }

    /**
     * Unlike substitute, this uses only stored arguments and defaults: no callback, system
     * property or script. "=" names are looked up like ordinary arguments.
     */
    public String getString(String s)
    {
        if (s == null)
            return null;

        if (s.indexOf("${") < 0)
            return s;

        StrBuffer sb = new StrBuffer();
        int prev = 0;

        ParamMatcher m = new ParamMatcher(s);
        while(m.find())
        {
            Object argValue;
            String name  = ignoreDependencies(m.getName());
            String defaultValue = m.getDefault();

            // A stored value wins over the default. With neither, the placeholder is dropped from
            // the output.
            argValue = m_Arguments.get(name);
            if (argValue == null)
                argValue = defaultValue;

            sb.append(s.substring(prev, m.getStart()));
            if (argValue != null)
                sb.append(String.valueOf(argValue));
            prev = m.getEnd();
        }

        sb.append(s.substring(prev));
        return sb.toString();
    }


    /**
     * Throws for a key that is not defined, so the parameter must first come from
     * extractParameters or addParameter. A null value removes the stored argument, so getString
     * falls back to the default again.
     */
    public void setArgument(String key, Object value)
    {
        if (!m_Parameters.containsKey(key))
            throw new IllegalArgumentException("Unknown parameter " + key);

        // only some of the values will be nonNull, since we use a Map
        if (value != null)
            m_Arguments.put(key, value);
        else if (key != null)
            m_Arguments.remove(key);
    }

    public Object getArgument(String key)
    {
        return m_Arguments.get(key);
    }

    /**
     * Resolution order is callback value, then placeholder default, then System.getProperty. Text
     * with no "${" is returned as is, and a placeholder none of these resolve is removed.
     */
    public static String substitute(String s, ICallback callback)
    {
        if (s == null)
            return null;

        if (s.indexOf("${") < 0)
            return s;

        StrBuffer sb = new StrBuffer();
        int prev = 0;

        ParamMatcher m = new ParamMatcher(s);
        while(m.find())
        {
            String argValue;
            String name = ignoreDependencies(m.getName());

            if (name.startsWith("="))
            {
                sb.append(s.substring(prev, m.getStart()));

                // The callback receives the full name, "=" included, with type "script". Only when
                // it returns null is the text after "=" run as JavaScript.
                argValue = callback.getValue(name, "script");
                if (argValue == null)
                    argValue = evaluate(name.substring(1));

                if (argValue != null)
                    sb.append(String.valueOf(argValue));
                prev = m.getEnd();
                continue;
            }

            String type = m.getType();
            String defaultValue = m.getDefault();

            argValue = callback.getValue(name, type);

            if (argValue == null)
                argValue = defaultValue;

            if (argValue == null)
                argValue = System.getProperty(name);

            sb.append(s.substring(prev, m.getStart()));
            if (argValue != null)
                sb.append(String.valueOf(argValue));
            prev = m.getEnd();
        }

        sb.append(s.substring(prev));
        return sb.toString();
    }

    /**
     * pushScope and popScope bracket each evaluation, and the finally block pops even after an
     * error. Script errors are logged and give null, so substitution carries on.
     */
    private static String evaluate(String code)
    {
        JavaScriptEngine engine = JavaScriptEngine.getInstance();
        engine.pushScope();
        try
        {
            Object ret = engine.evaluate("PushContext", code);
            if (ret == null)
                return null;
            return String.valueOf(ret);
        }
        catch (ScriptException ex)
        {
            m_JSLog.error("Script error in getValue(" + code + "): " + ex, ex);
        }
        finally
        {
            engine.popScope();
        }
        return null;
    }

    /**
     * Strips a dependency list, for example "region<country>" becomes "region".
     */
    private static String ignoreDependencies(String name)
    {
        if (name.indexOf('<') >= 0)
        {
            Matcher matcher = NAME_PATTERN.matcher(name);
            if (matcher.find())
                return matcher.group(1);
        }
        return name;
    }

    public interface ICallback
    {
        String getValue(String key, String type);
    }

    private Map<String, Object> m_Arguments
        = new HashMap<>();
    private Map<String, Parameter> m_Parameters
        = new TreeMap<>();

    /*
     *  These patterns allow for defining variable dependencies in the form of
     *  ${param1<list, of, params>}.
     */
    private static final String NAME_REGEXP = "([^<]+)<([^>]+)>(.*)";
    /**
     * Group 1 is the name and group 2 the comma list. Whatever follows ">" (group 3) is ignored.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile(NAME_REGEXP);

    private static final Logger m_JSLog
        = Logger.getLogger("JavaScript");
    public static final String LEGACY = "legacy-param";
}
