/* Stand-in for the workflow platform's PNG value (the host program is not served). */
package org.knime.core.data.image.png;

import org.knime.core.data.DataValue;

/**
 * A cell readable as a PNG image.
 */
public interface PNGImageValue extends DataValue {

    /** @return the image */
    PNGImageContent getImageContent();
}
