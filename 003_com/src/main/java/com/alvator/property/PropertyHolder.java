package com.alvator.property;

import java.io.Serializable;
import java.util.Set;

/*
PropertyHolder is the common interface for stylable and unstylable objects.
*/
public interface PropertyHolder extends Serializable {
    /**
     * Adds this holder's property names to the caller's set instead of returning a new set.
     */
    void getPropertyNames (Set<Name> names);
	Property getProperty(Name name);
}
