/* Stand-in for the workflow platform's table row (the host program is not served). */
package org.knime.core.data;

/**
 * A row of a table: its key and its cells.
 */
public class DataRow {

    private final RowKey m_key;

    private final DataCell[] m_cells;

    /**
     * @param key the key
     * @param cells the cells, one a column
     */
    public DataRow(final RowKey key, final DataCell... cells) {
        m_key = key;
        m_cells = cells;
    }

    /** @return the key */
    public RowKey getKey() {
        return m_key;
    }

    /**
     * @param index the column index
     * @return the cell
     */
    public DataCell getCell(final int index) {
        return m_cells[index];
    }
}
