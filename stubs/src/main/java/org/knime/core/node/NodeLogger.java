/* Stand-in for the workflow platform's logger (the host program is not served): logs over java.util.logging. */
package org.knime.core.node;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of a class, as the workflow platform hands it out.
 */
public final class NodeLogger {

    private final Logger m_logger;

    private NodeLogger(final Class<?> c) {
        m_logger = Logger.getLogger(c.getName());
    }

    /**
     * @param c the class that logs
     * @return its logger
     */
    public static NodeLogger getLogger(final Class<?> c) {
        return new NodeLogger(c);
    }

    /** @param o the message */
    public void debug(final Object o) {
        m_logger.fine(String.valueOf(o));
    }

    /** @param o the message */
    public void info(final Object o) {
        m_logger.info(String.valueOf(o));
    }

    /** @param o the message */
    public void error(final Object o) {
        m_logger.severe(String.valueOf(o));
    }

    /**
     * @param o the message
     * @param t the cause
     */
    public void error(final Object o, final Throwable t) {
        m_logger.log(Level.SEVERE, String.valueOf(o), t);
    }
}
