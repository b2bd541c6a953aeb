package com.alvator.er;

/**
 * Definition of licence codes.
 */
public interface LicenceConstants extends com.alvator.arch.licence.LicenceConstants {

    /**
     * Choreographer licence code, declared as a plain name string like every other code in this
     * interface.
     */
    String CHOREOGRAPHER = "Choreographer";

    /** Ensemble licence */
    String ENSEMBLE = "Ensemble";

    /** Map licence */
    String MAP = "Map";

    /** Perspective licence */
    String PERSPECTIVE = "Perspective";

    /** Report licence */
    String REPORT = "Report";
    
    /** Docx process licence */
    String DOCX_PROCESS = "DocxProcess";

}
