/*
 * Maps Java primitive types between three forms: a type name such as "int" to its primitive Class,
 * a primitive Class plus text to a boxed value, and a primitive Class to the name of a matching
 * typed getter such as "getInt". The three methods are static, share only the eight Class
 * constants, and return null for any type outside the eight primitives.
 */
package com.alvator.data2.datasource.ejb;

class PrimitiveTypeObject{
    public final static Class BOOLEAN = Boolean.TYPE;
    public final static Class INT = Integer.TYPE;
    public final static Class BYTE = Byte.TYPE;
    public final static Class CHAR = Character.TYPE;
    public final static Class SHORT = Short.TYPE;
    public final static Class LONG = Long.TYPE;
    public final static Class FLOAT = Float.TYPE;
    public final static Class DOUBLE = Double.TYPE;

    /**
     * Compares the text against each constant's getName, which for a primitive is the keyword
     * itself, so "long" returns long.class; a wrapper name such as "java.lang.Long" matches
     * nothing and gives null, and a null argument throws NullPointerException.
     */
    public static Class getPrimitiveWrapperClass(String primitiveType){
        if (primitiveType.equals(BOOLEAN.getName())){
            return(BOOLEAN);
        }else if (primitiveType.equals(INT.getName())){
            return(INT);
        }else if (primitiveType.equals(BYTE.getName())){
            return(BYTE);
        }else if (primitiveType.equals(CHAR.getName())){
            return(CHAR);
        }else if (primitiveType.equals(SHORT.getName())){
            return(SHORT);
        }else if (primitiveType.equals(LONG.getName())){
            return(LONG);
        }else if (primitiveType.equals(FLOAT.getName())){
            return(FLOAT);
        }else if (primitiveType.equals(DOUBLE.getName())){
            return(DOUBLE);
        }else{
            return(null);
        }
    }

    /**
     * Parses the text with the wrapper's String constructor, so "42" with int.class gives Integer
     * 42 and malformed numbers throw NumberFormatException; for boolean, any text other than
     * "true" in any letter case gives false, and a null class throws NullPointerException.
     */
    public static Object createValuateObject( Class primitiveTypeClass, String aValueStr){
        if (primitiveTypeClass.equals(boolean.class)){
            return new Boolean(aValueStr);
        }else if (primitiveTypeClass.equals(int.class)){
            return new Integer(aValueStr);
        }else if (primitiveTypeClass.equals(byte.class)){
            return new Byte(aValueStr);
        }else if (primitiveTypeClass.equals(char.class)){
            // Only the first character is kept, so "xyz" gives 'x'; an empty string throws
            // StringIndexOutOfBoundsException.
            char firstChr = aValueStr.charAt(0);
            return new Character(firstChr);
        }else if (primitiveTypeClass.equals(short.class)){
            return new Short(aValueStr);
        }else if (primitiveTypeClass.equals(long.class)){
            return new Long(aValueStr);
        }else if (primitiveTypeClass.equals(float.class)){
            return new Float(aValueStr);
        }else if (primitiveTypeClass.equals(double.class)){
            return new Double(aValueStr);
        }else{
            return(null);
        }

    }

    public static String getGetMtdName( Class primitiveTypeClass ){
        if ( primitiveTypeClass == null )
        return (null);

        if (primitiveTypeClass.equals(boolean.class)) return("getBoolean");
        if (primitiveTypeClass.equals(int.class)) return("getInt");
        if (primitiveTypeClass.equals(byte.class)) return("getByte");
        if (primitiveTypeClass.equals(char.class)) return("getChar");
        if (primitiveTypeClass.equals(short.class)) return("getShort");
        if (primitiveTypeClass.equals(long.class)) return("getLong");
        if (primitiveTypeClass.equals(float.class)) return("getFloat");
        if (primitiveTypeClass.equals(double.class)) return("getDouble");
                return(null);
    }

    /**
     * Prints "class :int", the same name getPrimitiveWrapperClass matches for int.
     */
    public static void main(String[] args) {
        System.out.println( "class :" + int.class.getName() );
    }
}
