/*
 * Lists the type arguments a class gives its generic superclass as Class objects. For example,
 * class A extends B<String, List<Integer>> gives [String, List, Integer].
 */
package com.elrirel.portal.data.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据泛型工具类
 *
 *
 */
public class DataGenericsUtils {

  public static List<Class<?>> getSuperClassGenricType (final Class<?> clazz) throws IndexOutOfBoundsException {

    List<Class<?>> paraClasss = new ArrayList<Class<?>>();

    Type genType = clazz.getGenericSuperclass();

    // A superclass without type arguments gives the single entry Object.
    if (!(genType instanceof ParameterizedType)) {
      paraClasss.add(Object.class);
    } else {

      ParameterizedType pt = (ParameterizedType)genType;
      Type[] params = pt.getActualTypeArguments();


      for (int i = 0; i < params.length; i++) {

        if (params[i] instanceof Class<?>) {
          paraClasss.add((Class<?>)params[i]);
        } else {

          ParameterizedType tParams = (ParameterizedType)params[i];

          // A List argument adds two entries, List and its element class. Any other parameterized
          // argument, such as Map<K,V>, adds Object.
          if (tParams.getRawType().equals(List.class)) {

            Type[] gen = tParams.getActualTypeArguments();
            paraClasss.add(List.class);
            paraClasss.add((Class<?>)gen[0]);
          } else {
            paraClasss.add(Object.class);
          }
        }
      }
    }

    return paraClasss;
  }
}
