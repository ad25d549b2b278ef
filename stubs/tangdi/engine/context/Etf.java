/*
 * Stand-in for the Tangdi transaction engine's context (Etf), which can't be had here:
 * one transaction's named values, names case-insensitive.
 */
package tangdi.engine.context;

import java.util.Map;
import java.util.TreeMap;

public class Etf {

	/* the current transaction's context; the engine's call (tangdi.engine.Engine) starts it empty */
	public static final Map<String, String> CONTEXT = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public static String getChildValue(String name) {
		return CONTEXT.get(name);
	}

	public static void setChildValue(String name, String value) {
		CONTEXT.put(name, value);
	}
}
