/* Stand-in for the workflow platform's progress monitor (the host program is not served); it monitors nothing. */
package org.knime.core.node;

/**
 * Progress monitor handed to loading and executing.
 */
public class ExecutionMonitor {
}
