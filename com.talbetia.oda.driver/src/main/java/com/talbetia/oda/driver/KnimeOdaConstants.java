package com.talbetia.oda.driver;

/**
 * This is an utility class containing all important constant for the plugin in
 * a centralized location.
 * 
 *
 */

public final class KnimeOdaConstants {
    
    
    /**
     * Private default constructor to avoid instantiation.
     */
    private KnimeOdaConstants() {
        // NOOP
    }
    
    /** Extension of a Birt Report file is "rptdesign". */
    public static final String REPORT_FILE_EXT =  "rptdesign";
    
    /** Data source plugin extension id. */
    public static final String DATA_SOURCE_ID =  "com.talbetia.oda.data.source";
    
    /** Data set plugin extension id. */
    public static final String DATA_SET_ID =  "com.talbetia.oda.data.set";
}
