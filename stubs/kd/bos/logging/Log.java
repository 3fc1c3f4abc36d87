/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.logging;

/** Writes log lines to standard error. */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        if (Boolean.getBoolean("kd.log.info")) {
            System.err.println("INFO " + name + " " + message);
        }
    }

    public void error(Throwable e) {
        System.err.println("ERROR " + name + " " + e);
    }
}
