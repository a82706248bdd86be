/* Stand-in for the workflow platform's cell renderers (the host program is not served): a label for
 * numbers and strings, a component that paints the picture for PNG cells. */
package org.knime.core.data.renderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.knime.core.data.DataCell;
import org.knime.core.data.image.png.PNGImageValue;

/**
 * Gives the component that shows a cell.
 */
public class DataValueRendererFamily {

    /**
     * @param value the cell
     * @return the component that shows it
     */
    public Component getRendererComponent(final Object value) {
        if (!(value instanceof PNGImageValue)) {
            return new JLabel(((DataCell)value).toString());
        }
        final PNGImageValue png = (PNGImageValue)value;
        return new JComponent() {
            @Override
            protected void paintComponent(final Graphics g) {
                try {
                    final Image img = png.getImageContent().getImage();
                    g.drawImage(img, 0, 0, getWidth(), getHeight(), null);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
