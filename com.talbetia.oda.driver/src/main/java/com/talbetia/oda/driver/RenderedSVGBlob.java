package com.talbetia.oda.driver;

import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * A blob holding an SVG image of a component painted at a size. It holds its
 * bytes as the {@link RenderedPNGBlob} does.
 */
public class RenderedSVGBlob extends RenderedPNGBlob {

    /**
     * @param comp the component to paint
     * @param imgSize the image size
     * @throws OdaException if the image cannot be written
     */
    public RenderedSVGBlob(final Component comp, final Dimension imgSize)
        throws OdaException {
        super(paint(comp, imgSize), imgSize);
    }

    private static byte[] paint(final Component comp, final Dimension imgSize)
        throws OdaException {
        final SVGGraphics2D g = new SVGGraphics2D(GenericDOMImplementation
                .getDOMImplementation().createDocument(
                        "http://www.w3.org/2000/svg", "svg", null));
        g.setSVGCanvasSize(imgSize);
        comp.setSize(imgSize);
        comp.paint(g);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            g.stream(w, true);
        } catch (IOException e) {
            throw new OdaException(e);
        }
        return out.toByteArray();
    }
}
