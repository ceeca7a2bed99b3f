/*
 * Logging entry points whose bodies are all empty, so every call does nothing.
 */
package unnamed;

public class Log {
    public static void logError(String message) {
    }
    public static void logWarning(String message) {
    }
    public static void clear() {
    }
    public static void log(String message) {
    }
    public static void reset() {
    }
}
