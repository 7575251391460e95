package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds typefaces from the hidden FontFamily class through reflection (API 26). familyClass and
 * createMethod stay null where the platform lacks them; the subclass of API 28 looks the factory up
 * with its extra fallback-name parameter.
 */
public class TypefaceFactory {
    public static Class familyClass;
    public static Method createMethod;

    public TypefaceFactory() {
        try {
            familyClass = Class.forName("android.graphics.FontFamily");
            createMethod = findFamilyMethod(familyClass);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            familyClass = null;
            createMethod = null;
        }
    }

    public Method findFamilyMethod(Class cls) throws NoSuchMethodException {
        Class arrayClass = Array.newInstance(cls, 1).getClass();
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", arrayClass, Integer.TYPE, Integer.TYPE);
        method.setAccessible(true);
        return method;
    }

    /** A typeface of the one family, with default weight and style. */
    public Typeface createTypeface(Object family) {
        try {
            Object families = Array.newInstance(familyClass, 1);
            Array.set(families, 0, family);
            return (Typeface) createMethod.invoke(null, families, -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
