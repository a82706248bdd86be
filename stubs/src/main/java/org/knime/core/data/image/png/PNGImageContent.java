/* Stand-in for the workflow platform's PNG content (the host program is not served). */
package org.knime.core.data.image.png;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The bytes of a PNG image.
 */
public class PNGImageContent {

    private final byte[] m_bytes;

    /** @param bytes the PNG file's bytes */
    public PNGImageContent(final byte[] bytes) {
        m_bytes = bytes;
    }

    /** @return the PNG file's bytes */
    public byte[] getByteArray() {
        return m_bytes.clone();
    }

    /**
     * @return the decoded image
     * @throws IOException if the bytes are no image
     */
    public Image getImage() throws IOException {
        return ImageIO.read(new ByteArrayInputStream(m_bytes));
    }
}
