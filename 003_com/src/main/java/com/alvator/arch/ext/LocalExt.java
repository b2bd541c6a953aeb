/*
 * Supplies the extension-browsing features from the local ext directory and the current thread's
 * context class loader. They are a class tree built once at construction, a method table for each
 * class, class and iterator checks, and script generation for a data class.
 */
package com.alvator.arch.ext;

import com.alvator.arch.Elixir;
import com.alvator.arch.IExt;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.object.JavaScriptGenerator;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

public class LocalExt implements IExt {
    private ExtTreeModel m_TreeModel;

    public LocalExt() {
        // The ext directory is scanned only here, so later changes to it do not show in
        // getClassTree.
        m_TreeModel = new ExtTreeModel(Elixir.getExtDir());
    }

    @Override
    public TreeModel getClassTree() {
        return m_TreeModel;
    }

    @Override
    public TableModel getMethodTable(String clsName) {
        // Each call builds a new table, which loads the class again.
        return new MethodTableModel(clsName);
    }

    @Override
    public boolean classExists(String clsName) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // Any exception thrown while loading, such as ClassNotFoundException, is reported as
            // false.
            cl.loadClass(clsName);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean isValidIterator(String iteratorClassString) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> iteratorClass = cl.loadClass(iteratorClassString);
            // True when the class is, extends or implements Collection, Iterator or Enumeration. A
            // class that cannot be loaded gives false.
            return (Collection.class.isAssignableFrom(iteratorClass)
                    || Iterator.class.isAssignableFrom(iteratorClass)
                    || Enumeration.class.isAssignableFrom(iteratorClass));
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public GeneratedJavaScript generate(GeneratorInput input) {
        JavaScriptGenerator gen = new JavaScriptGenerator();
        gen.setDataClass(input.dataClass);
        gen.setDataHolder(input.dataHolderClass);
        gen.setDataAccessMethod(input.dataAccessMethod);
        // The schema is read after generate() and returned together with the script.
        String script = gen.generate();
        DataSchema schema = gen.getSchema();
        return new GeneratedJavaScript(schema, script);
    }
}
