/* Stand-in for the workflow platform's double value (the host program is not served). */
package org.knime.core.data;

/**
 * A cell readable as a double.
 */
public interface DoubleValue extends DataValue {

    /** @return the value */
    double getDoubleValue();
}
