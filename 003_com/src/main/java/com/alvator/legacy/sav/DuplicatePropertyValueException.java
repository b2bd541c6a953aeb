package com.alvator.legacy.sav;

/**
 * Thrown when trying to set duplicate value for a unique field
 */
public class DuplicatePropertyValueException extends Exception {
    /**
     * Construct a DuplicatePropertyValueException with the specified
     * detail message.
     * @param message the detail message
     */
    public DuplicatePropertyValueException(String message)
    {
        // Model.setPropertyValue throws this before storing anything, so the model keeps its old
        // value.
        super(message);
    }
}
