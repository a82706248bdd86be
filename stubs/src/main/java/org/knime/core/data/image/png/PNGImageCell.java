/* Stand-in for the workflow platform's PNG cell (the host program is not served). */
package org.knime.core.data.image.png;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell holding a PNG image.
 */
public final class PNGImageCell extends DataCell implements PNGImageValue {

    /** The type of these cells. */
    public static final DataType TYPE = DataType.getType(PNGImageCell.class);

    private final PNGImageContent m_content;

    /** @param content the image */
    public PNGImageCell(final PNGImageContent content) {
        m_content = content;
    }

    @Override
    public PNGImageContent getImageContent() {
        return m_content;
    }

    @Override
    public String toString() {
        return "PNG image";
    }
}
