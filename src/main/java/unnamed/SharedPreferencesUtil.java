/*
 * Deletes a named shared-preferences file, throwing NullPointerException on a null context or
 * name.
 */
package unnamed;

import android.content.Context;

public abstract class SharedPreferencesUtil {
	public static final boolean deletePreferences(Context context, String str) {
		context.getClass();
		str.getClass();
		return context.deleteSharedPreferences(str);
	}
}
