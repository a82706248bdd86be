/* Stand-in for the workflow platform's cell value type (the host program is not served). */
package org.knime.core.data;

/**
 * What a cell can be read as.
 */
public interface DataValue {
}
