// Stand-in for the platform's log factory: logs through java.util.logging, "{}" filled in order.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.log(Level.INFO, () -> fill(message, args));
            }

            @Override
            public void warn(String message, Object... args) {
                logger.log(Level.WARNING, () -> fill(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.SEVERE, () -> fill(message, args));
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }

            @Override
            public void error(Throwable throwable) {
                logger.log(Level.SEVERE, String.valueOf(throwable), throwable);
            }
        };
    }

    private static String fill(String message, Object... args) {
        StringBuilder text = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                text.append(' ').append(arg);
            } else {
                text.replace(at, at + 2, String.valueOf(arg));
            }
        }
        return text.toString();
    }
}
