package com.alvator.legacy.sav;

import java.util.Enumeration;

/**
 * Object tree like data structure for storing hierachical information
 * of an object and its subobjects with ordered collection support.
 */
public interface IModel
{
    /**
     * Add a new property tag and value to this IModel object.
     * @param name property tag
     * @param value property value
     */
    public void addProperty(String name, String value);

    /**
     * Return the property value corresponding to the input property tag.
     * @param name property tag
     * @return the property value corresponding to the input property tag.
     */
    public String getPropertyValue(String name);

    /**
     * Change the property value of an existing property corresponding to
     * the input property tag.
     * @param name property tag
     * @param value new property value
     * @throws DuplicatePropertyValueException thrown when trying to
     * set duplicate value to a unique field
     */
    public void setPropertyValue(String name, String value)
         throws DuplicatePropertyValueException;

    /**
     * Return the number of properties associated to this IModel object.
     * @return the number of properties associated to this IModel object.
     */
    public int getPropertyCount();

    /**
     * Remove an existing property tag from this IModel object.
     * @param tag existing property tag
     */
    public void removeProperty(String tag);

    /**
     * Add a new hidden property tag and value.
     * @param tag hidden property tag
     * @param value hidden property value
     */
    void addHiddenProperty(String tag, String value);

    /**
     * Return the hidden property value corresponding to the input
     * hidden property tag.
     * @param tag hidden property tag
     * @return the hidden property value corresponding to the input
     * hidden property tag.
     */
    String getHiddenPropertyValue(String tag);

    /**
     * Set the value of an existing hidden property corresponding to the
     * input hidden property tag.
     * @param tag hidden property tag
     * @param value new value for the hidden property corresponding to
     * input hidden property tag
     */
    void setHiddenPropertyValue(String tag, String value);

    /**
     * Return the number of hidden properties associated to this IModel
     * object.
     * @return the number of hidden properties associated to this IModel
     * object.
     */
    int getHiddenPropertyCount();

    /**
     * Remove an existing hidden property tag.
     * @param tag existing hidden property tag
     */
    void removeHiddenProperty(String tag);

    /**
     * Add a new submodel to this IModel object.
     * @param tag submodel tag to be used in getModelTags method
     * @param model IModel object
     */
    public void addModel(String tag, IModel model);

    /**
     * Insert an IModel submodel at the specified index position in
     * the collection of submodels.
     * @param model IModel object
     * @param index index in the collection of submodels where the
     * new submodel  is inserted
     */
    public void insertModel(IModel model, int index);

    /**
     * Replace an existing IModel submodel corresponding to the input
     * tag with the input submodel. The value of the input submodel's
     * "Name" property becomes its new tag.
     * @param tag submodel tag to be used in getModelTags method
     * @param model IModel object
     */
    public void setModel(String tag, IModel model);

    /**
     * Return the IModel submodel corresponding to the input tag.
     * @param tag submodel tag to be used in getModelTags method
     * @return the IModel submodel corresponding to the input tag.
     */
    public IModel getModel(String tag);

    /**
     * Return the IModel submodel object at the specified index, just
     * like Vector.elementAt(int) method. The order of elements in
     * getModelTags is same as that of submodels collection.
     * @param i index
     * @return the IModel submodel object at the specified index.
     */
    public IModel getModel(int i);

    /**
     * Remove an existing subobject from this IModel object.
     * @param tag existing submodelobject tag
     */
    public void removeModel(String tag);

    /**
     * Remove all subobjects from this IModel object.
     */
    public void removeAllModels();

    /**
     * Return a String array of labels of submodels.
     * @return a String array of labels of submodels.
     */
    public String[] getModelTagArray();

    /**
     * Return an Enumeration of labels of submodels.
     * @return an Enumeration of labels of submodels.
     */
    public Enumeration<String> getModelTags();

    /**
     * Return the number of subobjects associated to this IModel object.
     * @return the number of subobjects associated to this IModel object.
     */
    public int getModelCount();

    /**
     * Return boolean indicating whether a unique field is duplicate or not.
     * @param name property name
     * @param value property value to be set
     * @param target model object whose value is being set
     * @return boolean indicating whether a unique field is duplicate or not.
     */
    public boolean isDuplicate(String name, String value, IModel target);

    /**
     * Set the dirty listener. It also binds the listener to all the submodels.
     * @param l dirty listener to be set
     */
    public void setDirtyListener(IDirtyListener l);

    /**
     * Add a model property change listener to this IModel object
     * @param l model property change listener to be added
     */
    public void addModelPropertyChangeListener(ModelPropertyChangeListener l);

    /**
     * Remove the specified model property change listener
     * @param l model property change listener to be removed
     */
    public void removeModelPropertyChangeListener(ModelPropertyChangeListener l);

    /**
     * Remove all model property change listeners.
     */ 
    public void removeAllListener();
}
