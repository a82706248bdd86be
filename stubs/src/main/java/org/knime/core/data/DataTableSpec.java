/* Stand-in for the workflow platform's table spec (the host program is not served). */
package org.knime.core.data;

/**
 * The columns of a table.
 */
public class DataTableSpec {

    private final DataColumnSpec[] m_columns;

    /** @param columns the columns, in order */
    public DataTableSpec(final DataColumnSpec... columns) {
        m_columns = columns;
    }

    /** @return the number of columns */
    public int getNumColumns() {
        return m_columns.length;
    }

    /**
     * @param index the column index
     * @return the column
     */
    public DataColumnSpec getColumnSpec(final int index) {
        return m_columns[index];
    }

    /**
     * @param name a column name
     * @return the index of the column of that name, -1 if none
     */
    public int findColumnIndex(final String name) {
        for (int i = 0; i < m_columns.length; i++) {
            if (m_columns[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
