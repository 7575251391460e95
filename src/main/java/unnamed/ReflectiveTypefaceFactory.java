/*
 * Builds a Typeface from a single font family object by calling Typeface's
 * createFromFamiliesWithDefault through reflection. findFamilyMethod looks up that method for a
 * given family class. createTypeface invokes the method and family class held as statics on
 * TypefaceFactory.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveTypefaceFactory extends TypefaceFactory {
    @Override // unnamed.TypefaceFactory
    public final Method findFamilyMethod(Class cls) throws NoSuchMethodException {
        // The target method takes an array of families, so the class of a one-element array gives
        // the parameter type.
        Class<?> cls2 = Array.newInstance(cls, 1).getClass();
        Class<?> cls3 = Integer.TYPE;
        Method declaredMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", cls2, String.class, cls3, cls3);
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }

    @Override // unnamed.TypefaceFactory
    public final Typeface createTypeface(Object obj) {
        try {
            Object newInstance = Array.newInstance(TypefaceFactory.familyClass, 1);
            Array.set(newInstance, 0, obj);
            // Wraps the family in a one-element array and passes "sans-serif" with -1 for both int
            // arguments. Reflection failures are rethrown as RuntimeException.
            return (Typeface) TypefaceFactory.createMethod.invoke(null, newInstance, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
