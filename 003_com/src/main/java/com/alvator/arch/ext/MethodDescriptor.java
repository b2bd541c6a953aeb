/*
 * Formats reflected methods as text for the method table: the method name with its parameter types
 * in parentheses, and the class name of its return type.
 */
package com.alvator.arch.ext;

import java.lang.reflect.Method;

public class MethodDescriptor {

    public static String getReturnType(Method mtd){
        // Uses Class.getName, so an array type appears in JVM form, such as "[I" for int[].
        return mtd.getReturnType().getName();
    }

    public static String formMethodSig(Method mtd){
        StringBuffer		mtdName;
        Class<?>[] 		paramTypeClass;

        mtdName = new StringBuffer(mtd.getName());
        paramTypeClass = mtd.getParameterTypes();

        // Form the arguments part of the method name
        mtdName.append('(');
        if (paramTypeClass.length > 0){
            for (int i = 0; i < paramTypeClass.length; i++) {
                mtdName.append(paramTypeClass[i].getName());
                mtdName.append(',');
            }
            // Removes the trailing comma. For example, foo(int, String) becomes
            // "foo(int,java.lang.String)", and a method without parameters gives "foo()".
            mtdName.deleteCharAt(mtdName.lastIndexOf(","));
        }
        mtdName.append(')');
        return mtdName.toString();
    }


}
