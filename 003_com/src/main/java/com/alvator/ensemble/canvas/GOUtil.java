package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.ObjectEx;
import com.alvator.util.StringUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Column sets kept in a node's user property as one '#' separated list.
 */
public class GOUtil
{
    /**
     * Never null; an unset property gives an empty set.
     */
    public static Set<String> getDiscardSet(ObjectEx node, String key)
    {
        Set<String> set = new LinkedHashSet<String>();
        String value = node.getUserProperty(key);
        if (StringUtil.notEmpty(value))
        {
            for (String s : value.split("#"))
            {
                if (s.length() > 0)
                    set.add(s);
            }
        }
        return set;
    }

    public static void setDiscardSet(Node node, String key, Set<String> set)
    {
        node.setUserProperty(key, StringUtil.concat(set, '#'));
    }
}
