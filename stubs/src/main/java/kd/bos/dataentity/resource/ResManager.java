// Stand-in for the platform's resource manager: there are no resource files, so the given text is
// the text, MessageFormat-ed when arguments are given.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
