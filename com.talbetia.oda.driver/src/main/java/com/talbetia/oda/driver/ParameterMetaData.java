/*
 * Describes query parameters to the ODA framework with fixed answers that ignore the index passed
 * in: zero parameters, each treated as input-only and nullable, with no real name, type or
 * precision.
 */
package com.talbetia.oda.driver;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * This is the meta data for the parameter of a KNIME workflow.
 * Currently not used
 * 
 * 
 *
 */
public class ParameterMetaData implements IParameterMetaData {

    /**
     * {@inheritDoc}
     */
    public int getParameterCount() throws OdaException {
        // Reports no parameters, even though the methods below still answer for any index given.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getParameterMode(final int param) throws OdaException {
        // input parameter
        return IParameterMetaData.parameterModeIn;
    }

    /**
     * {@inheritDoc}
     */
    public String getParameterName(final int param) throws OdaException {
        return "Not supported!";
    }

    /**
     * {@inheritDoc}
     */
    public int getParameterType(final int param) throws OdaException {
        // -1 stands for "no defined type", and getParameterTypeName returns null to match.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    public String getParameterTypeName(final int param) throws OdaException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int getPrecision(final int param) throws OdaException {
        // Precision here and scale below are both zero for any index.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getScale(final int param) throws OdaException {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int isNullable(final int param) throws OdaException {
        // nullable
        return 1;
    }

}
