/* Stand-in for the workflow platform's table cell (the host program is not served). */
package org.knime.core.data;

/**
 * A cell of a table row.
 */
public abstract class DataCell {

    /** @return <code>true</code> if the cell holds no value */
    public boolean isMissing() {
        return false;
    }
}
