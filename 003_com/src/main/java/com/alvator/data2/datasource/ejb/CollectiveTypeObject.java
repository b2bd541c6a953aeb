/*
 * Static helpers that recognise four collective shapes (Object[], Enumeration, Iterator and
 * Collection) from a class, a class name or an instance. They then turn such a value into an
 * iterator, an array or its first element, or build one from a StringTokenizer. An Enumeration or
 * Iterator passed to getIterator, toArray or getFirstObjectInstance is consumed by the call, so
 * the caller cannot rewind it afterwards. Class-name lookups log and swallow
 * ClassNotFoundException, answering false or null.
 */
package com.alvator.data2.datasource.ejb;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

class CollectiveTypeObject {

	public static final Class ENUMERATION_CLASS = java.util.Enumeration.class ;	
	public static final Class ITERATOR_CLASS = java.util.Iterator.class ;
	public static final Class COLLECTION_CLASS = java.util.Collection.class ;	
	public static final Class OBJ_ARRAY_CLASS = Object[].class ;
		
	/**
	 * The order matters: getCollectableType(String) returns the first entry assignable from the
	 * named class.
	 */
	public static final Class<?> COLLECTIVE_CLASS[] = {
		OBJ_ARRAY_CLASS,
		ENUMERATION_CLASS,
		ITERATOR_CLASS,
		COLLECTION_CLASS
	};
	
	public static boolean isCollectable(Object objToCheck) {
		if (getCollectableType(objToCheck) != null) 
			return true ;		
		return false ;	
	}
	
	/**
	 * isAssignableFrom makes subtypes count, so ArrayList.class matches through Collection.
	 */
	public static boolean isCollectable(Class classToCheck) {
		for (int i = 0; i < COLLECTIVE_CLASS.length; i++) 
			if (COLLECTIVE_CLASS[i].isAssignableFrom(classToCheck))
				return true ;	
		return false ;	
	}
		
	public static boolean isCollectable(String strMtdRtnType) {
	
		try {
			for (int i = 0; i < COLLECTIVE_CLASS.length; i++) 
				if (COLLECTIVE_CLASS[i].isAssignableFrom(Class.forName(strMtdRtnType)))
					return true ;
			return false ;
		} catch (ClassNotFoundException cnfe) {
			m_Log.error("CollectiveTypeObject Exception", cnfe);
			return false ;									
		}
	}
	
	public static Class getCollectableType(String strCollectionType) {
			
		try {
			// For "java.util.ArrayList": Object[], Enumeration and Iterator do not match,
			// Collection does, so COLLECTION_CLASS is returned. A name such as "int" throws
			// ClassNotFoundException and gives null.
			for (int i = 0; i < COLLECTIVE_CLASS.length; i++) 
				if (COLLECTIVE_CLASS[i].isAssignableFrom(Class.forName(strCollectionType)))
					return COLLECTIVE_CLASS[i] ;
			return null ;	
		} catch (ClassNotFoundException cnfe) {
			m_Log.error("CollectiveTypeObject Exception", cnfe);
			return null ;									
		}
	}
	
	public static Class getCollectableType(Object collectionObj) {
		
		// Enumeration is tested first, so an object implementing both Enumeration and Iterator is
		// reported as ENUMERATION_CLASS.
		if (collectionObj instanceof java.util.Enumeration) 
			return ENUMERATION_CLASS ;	
		else if (collectionObj instanceof java.util.Iterator) 
			return ITERATOR_CLASS ;	
		else if (collectionObj instanceof java.util.Collection) 
			return COLLECTION_CLASS ;		
		return null ;					
	}
	
	public static Iterator getIterator(Object collectionObj) {
	
		if (collectionObj instanceof java.util.Enumeration) {
			
			// An Enumeration has no iterator of its own, so its elements are drained into a Vector
			// and the Vector's iterator is returned.
			Vector vtData = new Vector() ;			
			java.util.Enumeration enumObj = (java.util.Enumeration) collectionObj ;		
			while( enumObj.hasMoreElements() )
				vtData.addElement(enumObj.nextElement());				
			return vtData.iterator() ;  	
																				
		} else if (collectionObj instanceof java.util.Iterator) {

			// The same Iterator object is returned, so advancing the result also advances the
			// caller's iterator.
			return (java.util.Iterator) collectionObj ;									
			
		} else if (collectionObj instanceof java.util.Collection) {
						
			java.util.Collection collObj = (java.util.Collection) collectionObj ;		
			return collObj.iterator() ;  	

		}																
		return null ;					
	}
	
	public static Object[] toArray(Object collectionObj) {		
		
		Vector vtData = new Vector() ; 

		if (collectionObj instanceof java.util.Enumeration) {
					
			java.util.Enumeration enumObj = (java.util.Enumeration) collectionObj ;		
			while( enumObj.hasMoreElements() )
				vtData.addElement(enumObj.nextElement());				
			return vtData.toArray() ;  	
																				
		} else if (collectionObj instanceof java.util.Iterator) {

			java.util.Iterator iterObj = (java.util.Iterator) collectionObj ;		
			while(iterObj.hasNext())
				vtData.addElement(iterObj.next());
				
			return vtData.toArray() ; 
						
		} else if (collectionObj instanceof java.util.Collection) {
						
			java.util.Collection collObj = (java.util.Collection) collectionObj ;		
			return collObj.toArray() ;  	

		}																
		// Any input outside the three handled branches gives null.
		return null ;					
	}
		
	public static Object getFirstObjectInstance(Object collectionObj) {

		if (collectionObj instanceof java.util.Enumeration) {
			
			java.util.Enumeration enumObj = (java.util.Enumeration) collectionObj ;		
			if (enumObj.hasMoreElements())
				return enumObj.nextElement();
			
		} else if (collectionObj instanceof java.util.Iterator) {

			java.util.Iterator iterObj = (java.util.Iterator) collectionObj ;		
			if (iterObj.hasNext())
				return iterObj.next();
			
		} else if (collectionObj instanceof java.util.Collection) {
						
			java.util.Collection collObj = (java.util.Collection) collectionObj ;		
			// A fresh iterator is taken, so the Collection itself is not changed. For Enumeration
			// and Iterator inputs, one element is consumed. A null result can mean either empty
			// input or a null first element.
			return getFirstObjectInstance(collObj.iterator());	
			
		} else if (collectionObj instanceof Object[]) {
						
			Object objArray[] = (Object[]) collectionObj ;		
			if (objArray.length != 0)			
				return objArray[0] ;	

		}			
		return null ;					
	}
		
	public static Object instantiateCollectable(Class collectableClass, StringTokenizer stz) {

		if (collectableClass.equals(ENUMERATION_CLASS))					
			return stz ;
				
		else if (collectableClass.equals(ITERATOR_CLASS) || collectableClass.equals(COLLECTION_CLASS)) {

			// Tokens go into a TreeSet, so they come out sorted and without duplicates: "b a b"
			// gives [a, b].
			TreeSet treeSet = new TreeSet();  

			while (stz.hasMoreTokens())
				treeSet.add(stz.nextToken()) ;  
				 
			if (collectableClass.equals(ITERATOR_CLASS))					
				return treeSet.iterator() ;	
			else
				return treeSet ;					
		}			
		return null ;	
	}		
		
	public CollectiveTypeObject() {}

	private static final Logger m_Log = Logger.getLogger(CollectiveTypeObject.class);

}
