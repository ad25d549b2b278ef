/*
 * Stand-in for the Tangdi engine's log: prints each line to standard output.
 */
package tangdi.engine.context;

public class Log {

	public static void info(String message, Object... args) {
		System.out.println(message);
	}
}
