/*
 * Keeps weak references in an ArrayList so that listed objects can still be garbage collected.
 * add, remove and trimToSize change the list, while iterator and toArray only read it.
 */
package com.alvator.util.collections;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of weakly held listeners. A collected entry shows up as null (in iterator and toArray)
 * until trimToSize drops it.
 */
public class WeakList<T> implements Iterable<T>
   {
   public void add(T o)
      {
      m_List.add(new WeakReference<T>(o));
      }

   public void remove(T o)
      {
      for (Iterator<WeakReference<T>> it = m_List.iterator(); it.hasNext(); )
         {
         // Compares by identity, not equals, and removes only the first match; a null argument
         // removes the first collected entry.
         if (it.next().get() == o)
            {
            it.remove();
            return;
            }
         }
      }

   public int size()
      {
      return m_List.size();
      }

   public T[] toArray(T[] a)
      {
      // Fills at most a.length slots and never grows the array; slots past size keep their old
      // contents.
      for (int i = 0; i < a.length && i < m_List.size(); i++)
         a[i] = m_List.get(i).get();
      return a;
      }

   public Iterator<T> iterator()
      {
      // Iterates over a snapshot of the references, so entries added or removed during the walk do
      // not disturb it.
      final Iterator<WeakReference<T>> it = new ArrayList<WeakReference<T>>(m_List).iterator();
      return new Iterator<T>()
         {
         public boolean hasNext()
            {
            return it.hasNext();
            }

         public T next()
            {
            return it.next().get();
            }
         };
      }

   /**
    * Drops the entries whose object has been collected.
    */
   public void trimToSize()
      {
      for (Iterator<WeakReference<T>> it = m_List.iterator(); it.hasNext(); )
         {
         if (it.next().get() == null)
            it.remove();
         }
      }

   private final List<WeakReference<T>> m_List = new ArrayList<WeakReference<T>>();
   }
