/*
 * Binds a target object to a method name so that Runnable.run or any of several Swing and AWT
 * listener callbacks invokes that method reflectively. Every event method ignores its event and
 * calls run. run looks for a declared no-argument method on the target's class and then on each
 * superclass, opens its access and calls it. Checked failures come back wrapped in SoftException,
 * while unchecked exceptions and errors pass through unchanged.
 */
package com.alvator.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * A listener that calls a no-argument method of a target by name, whatever its access, on any
 * of the events it listens to.
 */
public class CodeBlock
implements ActionListener, ChangeListener, DocumentListener, ItemListener, ListSelectionListener,
   TreeSelectionListener, Runnable
   {
   public CodeBlock(Object target, String method)
      {
      m_Target = target;
      m_Method = method;
      }

   public void run()
      {
      try
         {
         // getDeclaredMethod sees only one class's own methods, private ones included, so the loop
         // climbs the superclasses; the most derived match wins.
         for (Class<?> c = m_Target.getClass(); c != null; c = c.getSuperclass())
            {
            try
               {
               Method m = c.getDeclaredMethod(m_Method);
               m.setAccessible(true);
               m.invoke(m_Target);
               return;
               }
            catch (NoSuchMethodException ex)
               {
               // look in the superclass
               }
            }
         // Reached only when no class in the chain declares that name with no parameters.
         throw new SoftException(new NoSuchMethodException(m_Method));
         }
      catch (InvocationTargetException ex)
         {
         // Unwraps the reflection wrapper so callers see the method's own exception: runtime
         // exceptions and errors are rethrown as they are, and others are wrapped.
         Throwable t = ex.getTargetException();
         if (t instanceof RuntimeException)
            throw (RuntimeException)t;
         if (t instanceof Error)
            throw (Error)t;
         throw new SoftException((Exception)t);
         }
      catch (IllegalAccessException ex)
         {
         throw new SoftException(ex);
         }
      }

   public void actionPerformed(ActionEvent e)
      {
      run();
      }

   public void stateChanged(ChangeEvent e)
      {
      run();
      }

   public void insertUpdate(DocumentEvent e)
      {
      run();
      }

   public void removeUpdate(DocumentEvent e)
      {
      run();
      }

   public void changedUpdate(DocumentEvent e)
      {
      run();
      }

   public void itemStateChanged(ItemEvent e)
      {
      run();
      }

   public void valueChanged(ListSelectionEvent e)
      {
      run();
      }

   public void valueChanged(TreeSelectionEvent e)
      {
      run();
      }

   private final Object m_Target;
   private final String m_Method;
   }
