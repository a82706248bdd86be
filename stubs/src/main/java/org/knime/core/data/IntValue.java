/* Stand-in for the workflow platform's int value (the host program is not served). */
package org.knime.core.data;

/**
 * A cell readable as an int.
 */
public interface IntValue extends DataValue {

    /** @return the value */
    int getIntValue();
}
