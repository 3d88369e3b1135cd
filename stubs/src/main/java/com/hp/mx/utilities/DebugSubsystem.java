// Stand-in for HP SIM's debug logger (com.hp.mx.utilities.DebugSubsystem): logs through java.util.logging
// under the owner class's name, formatting {0}-style parameters with java.text.MessageFormat.
package com.hp.mx.utilities;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugSubsystem {

    private final Logger logger;

    public DebugSubsystem(Class owner) {
        logger = Logger.getLogger(owner.getName());
    }

    private void log(Level level, String s, Object[] args) {
        if (logger.isLoggable(level)) {
            logger.log(level, args == null ? s : MessageFormat.format(s, args));
        }
    }

    public void enter(String s) { log(Level.FINER, "enter " + s, null); }
    public void exit(String s) { log(Level.FINER, "exit " + s, null); }
    public void panic(String s) { log(Level.SEVERE, s, null); }
    public void severe(String s) { log(Level.SEVERE, s, null); }
    public void error(String s) { log(Level.SEVERE, s, null); }
    public void error(String fmt, Object[] args) { log(Level.SEVERE, fmt, args); }
    public void warning(String s) { log(Level.WARNING, s, null); }
    public void warning(String fmt, Object[] args) { log(Level.WARNING, fmt, args); }
    public void fine(String s) { log(Level.FINE, s, null); }
    public void fine(String fmt, Object[] args) { log(Level.FINE, fmt, args); }
    public void finer(String s) { log(Level.FINER, s, null); }
    public void finest(String s) { log(Level.FINEST, s, null); }
    public void finest(String fmt, Object[] args) { log(Level.FINEST, fmt, args); }

    public void exception(Throwable t) {
        logger.log(Level.WARNING, String.valueOf(t), t);
    }
}
