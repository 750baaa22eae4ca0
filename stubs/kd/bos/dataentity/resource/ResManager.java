/*
 * Stand-in of the host platform's resource manager: no translations are loaded, so every text is
 * its given default.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
