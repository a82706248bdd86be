/* Stand-in for the workflow platform's column type (the host program is not served). */
package org.knime.core.data;

import java.util.HashMap;
import java.util.Map;

import org.knime.core.data.renderer.DataValueRendererFamily;

/**
 * The type of a column: the class of its cells. One instance a cell class.
 */
public final class DataType {

    private static final Map<Class<?>, DataType> TYPES = new HashMap<Class<?>, DataType>();

    private static final DataCell MISSING = new DataCell() {
        @Override
        public boolean isMissing() {
            return true;
        }

        @Override
        public String toString() {
            return "?";
        }
    };

    private static final DataValueRendererFamily RENDERER = new DataValueRendererFamily();

    private final Class<? extends DataCell> m_cellClass;

    private DataType(final Class<? extends DataCell> cellClass) {
        m_cellClass = cellClass;
    }

    /**
     * @param cellClass the class of the cells
     * @return the type of those cells
     */
    public static synchronized DataType getType(final Class<? extends DataCell> cellClass) {
        return TYPES.computeIfAbsent(cellClass, c -> new DataType(cellClass));
    }

    /** @return the cell that stands for a missing value */
    public static DataCell getMissingCell() {
        return MISSING;
    }

    /**
     * @param value a value class
     * @return <code>true</code> if the cells can be read as that value
     */
    public boolean isCompatible(final Class<? extends DataValue> value) {
        return value.isAssignableFrom(m_cellClass);
    }

    /**
     * @param spec the column
     * @return the renderers for the column's cells
     */
    public DataValueRendererFamily getRenderer(final DataColumnSpec spec) {
        return RENDERER;
    }

    @Override
    public String toString() {
        return m_cellClass.getSimpleName();
    }
}
