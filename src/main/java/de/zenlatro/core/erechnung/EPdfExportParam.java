/*
 * Holds one export request; the getters turn the stored path strings into File objects, building a
 * new one on each call.
 */
package de.zenlatro.core.erechnung;

import java.io.File;

/**
 * Request of EXPORT_ERECHNUNG_RETURN_INVOICE: the invoice, the PDF/A-3 to read, the PDF to write and
 * the creator written into the PDF.
 */
public class EPdfExportParam {

    public ERechnungParam m_erechnung;
    private String m_input_pdf;
    private String m_output_pdf;
    private String m_creator;

    public File getInputPdf() {
        // A null path makes the File constructor throw NullPointerException.
        return new File(m_input_pdf);
    }

    public File getOutputPdf() {
        return new File(m_output_pdf);
    }

    public String getCreator() {
        return m_creator;
    }
}
