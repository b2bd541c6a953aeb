package com.alvator.legacy.sav;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * An implementation of IModel. A Model object consists
 * of:-
 * properties in the form of string name/value pairs
 * hidden properties in the form of string name/value pairs
 * and its submodels.
 */
class Model implements IModel
{
    /**
     * m_Names mirrors the keys of m_Properties, and the counts read from it, so both must change
     * together.
     */
    private Map<String, String> m_Properties;
    private Set<String> m_Names;
    private Model m_Parent;
    private Map<String, String> m_HiddenProperties;
    private Set<String> m_HiddenNames;
    /**
     * m_Models maps tag to submodel. m_ModelTags holds the same tags in order, and all index-based
     * access goes through it.
     */
    private Map<String, IModel> m_Models;
    private Vector<String> m_ModelTags;
    public static final String NAME = "Name";
    public static final String MODEL_NAME = "Model Name";
    private List<ModelPropertyChangeListener> m_PropertyChangeListeners;
    private String [] m_UniqueFields;
    private String m_UniqueFieldRoot;
    private IDirtyListener m_DirtyListener;

    /**
     * Create a new Model object.
     */
    public Model()
    {
        // With an empty unique-field list, setPropertyValue never runs a duplicate check.
        this(new String[0], "");
    }

    /**
     * Create a new Model object with unique fields restriction.
     * @param unique fields having unique values
     * @param root root model where the uniqueness is enforced
     */
    public Model(String[] unique, String root)
    {
        m_Properties = new HashMap<String, String>();
        m_Names = new HashSet<String>();
        m_HiddenProperties = new HashMap<String, String>();
        m_HiddenNames = new HashSet<String>();
        m_Models = new HashMap<String, IModel>();
        m_ModelTags = new Vector<String>();
        m_PropertyChangeListeners = new ArrayList<ModelPropertyChangeListener>();
        m_UniqueFields = unique;
        m_UniqueFieldRoot = root;
    }

    // IModel implementation method

    public void addProperty(String name, String value)
    {
        m_Properties.put(name,value);
        m_Names.add(name);
    }

/**
 * Return the property value corresponding to the input property tag.
 * @param name property tag
 * @return the property value corresponding to the input property tag.
 */
    public String getPropertyValue(String name)
    {
        return m_Properties.get(name);
    }

/**
 * Change the property value of an existing property corresponding to
 * the input property tag.
 * @param name property tag
 * @param value new property value
 * @throws DuplicatePropertyValueException thrown when trying to
 * set duplicate value to a unique field
 */
    public void setPropertyValue(String name, String value) 
        throws DuplicatePropertyValueException
    {
        // Only the first matching unique-field entry is checked. The check runs before anything
        // changes, and it is skipped when no ancestor has a matching "Model Name".
        for(int i = 0; i < m_UniqueFields.length; i++) {
            if(m_UniqueFields[i].equals(name)) {
                Model root = getUniqueFieldRoot();
                if(root != null) {
                    if(root.isDuplicate(name, value, this))
                        throw new DuplicatePropertyValueException("Duplicate property value");
                }
                break;
            }
        }
        // A new name goes through addProperty, which neither marks the model dirty nor fires an
        // event. Only replacing an existing value does both.
        if(!m_Properties.containsKey(name))
        {
            addProperty(name,value);
        }
        else
        {
            m_Properties.put(name,value);
            if(m_DirtyListener != null)
                m_DirtyListener.setDirty(true);
            processEvent(new ModelPropertyChangeEvent(this,name,value));
        }
    }

/**
 * Return the number of properties associated to this IModel object.
 * @return the number of properties associated to this IModel object.
 */
    public int getPropertyCount()
    {
        return m_Names.size();
    }

    public void removeProperty(String name)
    {
        m_Properties.remove(name);
        m_Names.remove(name);
    }

    public void addHiddenProperty(String name, String value)
    {
        m_HiddenProperties.put(name,value);
        m_HiddenNames.add(name);
    }

/**
 * Return the hidden property value corresponding to the input
 * hidden property tag.
 * @param name hidden property tag
 * @return the hidden property value corresponding to the input
 * hidden property tag.
 */
    public String getHiddenPropertyValue(String name)
    {
        return m_HiddenProperties.get(name);
    }

/**
 * Set the value of an existing hidden property corresponding to the
 * input hidden property tag.
 * @param name hidden property tag
 * @param value new value for the hidden property corresponding to
 * input hidden property tag
 */
    public void setHiddenPropertyValue(String name, String value)
    {
        if(!m_HiddenProperties.containsKey(name))
        {
            addHiddenProperty(name,value);
        }
        else
        {
            m_HiddenProperties.put(name,value);
            // Hidden changes fire the same event but never mark the model dirty.
            processEvent(new ModelPropertyChangeEvent(this,name,value));
        }
    }

/**
 * Return the number of hidden properties associated to this IModel
 * object.
 * @return the number of hidden properties associated to this IModel
 * object.
 */
    public int getHiddenPropertyCount()
    {
        return m_HiddenNames.size();
    }

    public void removeHiddenProperty(String name)
    {
        m_HiddenProperties.remove(name);
        m_HiddenNames.remove(name);
    }

    public void addModel(String name, IModel model)
    {
        m_Models.put(name,model);
        m_ModelTags.addElement(name);
        ((Model)model).setParent(this);
        if(m_DirtyListener != null)
            m_DirtyListener.setDirty(true);
    }

/**
 * Insert an IModel submodel at the specified index position in
 * the collection of submodels.
 * @param model IModel object
 * @param index index in the collection of submodels where the
 * new submodel  is inserted
 */
    public void insertModel(IModel model, int index)
    {
        // The submodel is keyed by its own "Name" property, not by a caller-supplied tag. index
        // must be 0..getModelCount().
        String name=model.getPropertyValue(NAME);
        m_Models.put(name,model);
        m_ModelTags.insertElementAt(name, index);
        ((Model)model).setParent(this);
        if(m_DirtyListener != null)
            m_DirtyListener.setDirty(true);
    }

    public void setModel(String name, IModel model) {
        // An unknown name gives -1, so setElementAt throws before either collection changes.
        int pos=m_ModelTags.indexOf(name);
        String newname = model.getPropertyValue(NAME);
        m_ModelTags.setElementAt(newname, pos);
        m_Models.remove(name);
        m_Models.put(newname,model);
        ((Model)model).setParent(this);
        if(m_DirtyListener != null)
            m_DirtyListener.setDirty(true);
    }

    public IModel getModel(String name)
    {
        if(m_Models.containsKey(name))
            return m_Models.get(name);
        else
            return null;
    }

/**
 * Return the IModel submodel object at the specified index, just
 * like Vector.elementAt(int) method. The order of elements in
 * getModelTags is same as that of submodels collection.
 * @param i index
 * @return the IModel submodel object at the specified index.
 */
    public IModel getModel(int i)
    {
        // i is a position in tag order, for example 0 returns the first tag added or inserted at
        // 0.
        return m_Models.get(m_ModelTags.elementAt(i));
    }

    public void removeModel(String name)
    {
        m_ModelTags.removeElement(name);
        m_Models.remove(name);
    }

/**
 * Remove all the submodels.
 */
    public void removeAllModels()
    {
        // Replaces both collections instead of clearing them, so enumerations taken earlier keep
        // reading the old tags.
        m_ModelTags = new Vector<String>();
        m_Models = new HashMap<String, IModel>();
    }

    public String[] getModelTagArray()
    {
        // Returns a copy; changing the array does not change the model.
        return m_ModelTags.toArray(new String[m_ModelTags.size()]);
    }

    public Enumeration<String> getModelTags()
    {
        // The enumeration reads the live tag vector.
        return m_ModelTags.elements();
    }

/**
 * Return the number of subobjects associated to this IModel object.
 * @return the number of subobjects associated to this IModel object.
 */
    public int getModelCount()
    {
        return m_ModelTags.size();
    }

/**
 * Set the parent model.
 * @param parent parent model.
 */
    public void setParent(Model parent)
    {
        m_Parent = parent;
    }

/**
 * Return the parent model.
 * @return the parent model.
 */
    public Model getParent()
    {
        return m_Parent;
    }

/**
 * Set the dirty listener. It also binds the listener to all the submodels.
 * @param l dirty listener to be set
 */
    public synchronized void setDirtyListener(IDirtyListener l)
    {
        m_DirtyListener = l;
        // Only submodels present now receive the listener; addModel does not pass it on to later
        // ones.
        Iterator<IModel> i = m_Models.values().iterator();
        while(i.hasNext()) {
            IModel model = i.next();
            model.setDirtyListener(m_DirtyListener);
        }
    }

/**
 * Add a model property change listener to this IModel object
 * @param l model property change listener to be added
 */
    public synchronized void addModelPropertyChangeListener(
        ModelPropertyChangeListener l)
    {
        m_PropertyChangeListeners.add(l);
    }

/**
 * Remove the specified model property change listener
 * @param ul model property change listener to be removed
 */
    public synchronized void removeModelPropertyChangeListener(
        ModelPropertyChangeListener ul)
    {
        m_PropertyChangeListeners.remove(ul);
    }

/**
 * Remove all model property change listeners
 */
    public synchronized void removeAllListener()
    {
        m_PropertyChangeListeners.clear();
    }

    // private methods

    private synchronized void processEvent(ModelPropertyChangeEvent ev)
    {
        // Listeners are notified from a snapshot, so a listener that adds or removes listeners
        // does not disturb the loop.
        List<ModelPropertyChangeListener> pcls = new ArrayList<ModelPropertyChangeListener>();
        pcls.addAll(m_PropertyChangeListeners);
        int stopCt = pcls.size();
        for (int i = 0; i < stopCt; i++) {
            pcls.get(i).propertyChanged(ev);
        }
    }

    private Model getUniqueFieldRoot()
    {
        // Walks from this model up through its parents, and the first model whose "Model Name"
        // equals the root wins. Models on that path without a "Model Name" property are passed over.
        Model current = this;
        do {
            if(current.getPropertyValue(MODEL_NAME) != null
                && current.getPropertyValue(MODEL_NAME).equals(m_UniqueFieldRoot)) {
                return current;
            }
            current = current.getParent();
        } while(current != null);
        return null;
    }

    public boolean isDuplicate(String name, String value, IModel target)
    {
        // Depth-first over submodels, skipping target and everything under it. Every other
        // descendant without the property name never matches, but its submodels are still searched.
        Iterator<IModel> i = m_Models.values().iterator();
        while(i.hasNext()) {
            IModel child = i.next();
            if(child != target) {
                if(child.getPropertyValue(name) != null && child.getPropertyValue(name).equals(value))
                    return true;
                if(child.isDuplicate(name, value, target))
                    return true;
            }
        }
        return false;
    }
}
