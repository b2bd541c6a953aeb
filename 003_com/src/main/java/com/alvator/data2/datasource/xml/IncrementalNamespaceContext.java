/*
 * Resolves namespace prefixes for Jaxen XPath evaluation with a stack of URIs per prefix. A nested
 * redeclaration shadows the outer one, and removing it restores the outer mapping. add and remove
 * must come in nested pairs, as SAX prefix events do.
 */
package com.alvator.data2.datasource.xml;

import org.jaxen.NamespaceContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class IncrementalNamespaceContext
implements NamespaceContext
  {
  public IncrementalNamespaceContext()
    {
    }

  public String translateNamespacePrefixToUri(String prefix)
    {
    Stack<String> stack = m_PrefixMap.get(prefix);
    
    // An unknown prefix, or one whose mappings have all been removed, resolves to null.
    if (stack == null || stack.size() == 0) return null;
    return stack.peek();
    }

  public void add(String prefix,String uri)
    {
    Stack<String> stack = m_PrefixMap.get(prefix);
    if (stack == null)
      {
      stack = new Stack<String>();
      m_PrefixMap.put(prefix,stack);
      }
    stack.push(uri);
    }

  public void remove(String prefix)
    {
    Stack<String> stack = m_PrefixMap.get(prefix);
    if (stack != null && stack.size() > 0) stack.pop();
    }

  private Map<String,Stack<String>> m_PrefixMap = new HashMap<String,Stack<String>>();
  }
