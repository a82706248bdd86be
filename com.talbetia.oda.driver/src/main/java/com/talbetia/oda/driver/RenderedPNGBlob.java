package com.talbetia.oda.driver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * A blob holding a PNG image: either given PNG bytes, or a component painted
 * at a size.
 */
public class RenderedPNGBlob implements IBlob {

    private final byte[] m_bytes;

    /**
     * @param bytes the bytes of the image, kept as they are
     * @param imgSize the image size, which the given bytes already have
     */
    public RenderedPNGBlob(final byte[] bytes, final Dimension imgSize) {
        m_bytes = bytes;
    }

    /**
     * @param comp the component to paint
     * @param imgSize the image size
     * @throws OdaException if the image cannot be encoded
     */
    public RenderedPNGBlob(final Component comp, final Dimension imgSize)
        throws OdaException {
        this(paint(comp, imgSize), imgSize);
    }

    private static byte[] paint(final Component comp, final Dimension imgSize)
        throws OdaException {
        final BufferedImage img = new BufferedImage(imgSize.width,
                imgSize.height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = img.createGraphics();
        comp.setSize(imgSize);
        comp.paint(g);
        g.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new OdaException(e);
        }
        return out.toByteArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getBinaryStream() throws OdaException {
        return new ByteArrayInputStream(m_bytes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getBytes(final long position, final int length)
        throws OdaException {
        // the first byte is at position 1
        final int from = (int)position - 1;
        return Arrays.copyOfRange(m_bytes, from,
                Math.min(from + length, m_bytes.length));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long length() throws OdaException {
        return m_bytes.length;
    }
}
