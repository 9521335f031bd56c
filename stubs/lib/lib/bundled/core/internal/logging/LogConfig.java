// Stand-in for the core library bundled in the Lanvalor ad SDK (not in the tree, not served): the
// bundled library's own log level.
package lib.bundled.core.internal.logging;

public class LogConfig {
    public enum Level {
        none, error, warning, info, debug, verbose
    }

    private static volatile Level sLevel = Level.none;

    public static void setLevel(Level level) {
        sLevel = level == null ? Level.none : level;
    }
}
