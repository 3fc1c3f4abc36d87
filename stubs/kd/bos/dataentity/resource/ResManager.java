/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.dataentity.resource;

/** Resource texts: the given text, with its %s placeholders filled from the arguments. */
public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
