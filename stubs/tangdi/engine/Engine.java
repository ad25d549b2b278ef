/*
 * Stand-in for the Tangdi engine's call of a component function: finds the public static method
 * whose @Named is the function's name and hands each parameter the context value named by its own @Named.
 * main: class, function name, NAME=value pairs; prints the return code and the context afterwards.
 */
package tangdi.engine;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.inject.Named;

import tangdi.engine.context.Etf;

public class Engine {

	public static void main(String[] args) throws Exception {
		String[] pairs = new String[args.length - 2];
		System.arraycopy(args, 2, pairs, 0, pairs.length);
		int code = call(Class.forName(args[0]), args[1], pairs);
		System.out.println("return code: " + code);
		for (Map.Entry<String, String> e : Etf.CONTEXT.entrySet()) {
			System.out.println(e.getKey() + "=" + e.getValue());
		}
	}

	/* a new transaction: the context holds only the pairs given */
	public static int call(Class<?> component, String function, String... pairs) throws Exception {
		Etf.CONTEXT.clear();
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			Etf.setChildValue(pair.substring(0, eq), pair.substring(eq + 1));
		}
		for (Method m : component.getMethods()) {
			Named named = m.getAnnotation(Named.class);
			if (named == null || !named.value().equals(function) || !Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Annotation[][] params = m.getParameterAnnotations();
			Object[] values = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				for (Annotation a : params[i]) {
					if (a instanceof Named) {
						values[i] = Etf.getChildValue(((Named) a).value());
					}
				}
			}
			return (Integer) m.invoke(null, values);
		}
		throw new NoSuchMethodException(component.getName() + " has no function " + function);
	}
}
