/*
 * Counts distinct objects in an object graph by walking references reflectively from a root.
 * deepCount seeds an identity map that deepCountOf uses to mark each visited object, so shared
 * references and cycles are counted once and the walk terminates.
 */
package com.alvator.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

/** Measurement helpers. */
public class Measurements {
  /**
   * Counts the objects reachable from obj through array elements and
   * non-static, non-primitive fields.<br>
   * Each object is counted only once, even if referenced several times.
   */
  public static long deepCount(Object obj) {
    Map<Object, Object> done = new IdentityHashMap<Object, Object>();
    return deepCountOf(obj, done, 0);
  }

  private static long deepCountOf(Object obj, Map<Object, Object> done, int depth) {
    long count = 0;
    if (obj == null)
      return 0;
    // Identity, not equals, decides whether an object was seen, so two equal but distinct strings
    // count separately.
    if (done.containsKey(obj))
      return 0;
    done.put(obj, null);

    // Object = 1
    count += 1L;

    // Only reference arrays are walked element by element; a primitive array such as int[] has no
    // declared fields and counts as 1. Example: new Object[]{a, a, null} with a = new Object()
    // gives 1 + 1 + 0 + 0 = 2.
    if (obj instanceof Object[]) {
      // array
      for (Object element : (Object[]) obj)
        count += deepCountOf(element, done, depth + 1);
    } else {
      // Only fields declared by the object's own class are followed, not those inherited from
      // superclasses.
      Field[] fields = obj.getClass().getDeclaredFields();
      for (Field field : fields) {
        field.setAccessible(true);
        Object object = null;
        try {
          object = field.get(obj);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        if (isComputable(field))
          count += deepCountOf(object, done, depth + 1);
      }
    }
    return count;
  }

  private static boolean isAPrimitiveType(Class<?> cls) {
    if (cls == boolean.class)
      return true;
    if (cls == char.class)
      return true;
    if (cls == byte.class)
      return true;
    if (cls == short.class)
      return true;
    if (cls == int.class)
      return true;
    if (cls == long.class)
      return true;
    if (cls == float.class)
      return true;
    if (cls == double.class)
      return true;
    return false;
  }

  private static boolean isComputable(Field field) {
    if (isAPrimitiveType(field.getType()))
      return false;
    int modificatori = field.getModifiers();
    if (Modifier.isStatic(modificatori))
      return false;
    return true;
  }
}
