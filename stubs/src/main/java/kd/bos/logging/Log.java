// Stand-in for the platform's logger interface.
package kd.bos.logging;

/**
 * Declares fewer methods than the platform's Log.
 */
public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable throwable);

    void error(Throwable throwable);
}
