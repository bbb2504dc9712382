/*
 * Mirrors the validator report as plain public fields: a summary and message lists for the whole
 * file, and one of each for the PDF part and the XML part. All parts and lists are created up
 * front, so readers never meet null containers. SetError builds a failed result without any
 * report.
 */
package de.zenlatro.core.erechnung;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a ZUGFeRD validation, as in the validator's report: the overall summary and messages,
 * and the same for the PDF and the XML part. Every part is there, even where the report lacks it.
 */
public class EValidationResult {

    public String filename;
    public Summary summary = new Summary();
    public Messages messages = new Messages();
    public Part pdf = new Part();
    public Part xml = new Part();

    /// An invalid result with the text as its exception.
    public EValidationResult SetError(String filename, String text) {
        // Fills only the top-level summary and messages; pdf and xml keep a null status.
        this.filename = filename;
        summary.status = "invalid";
        EException exception = new EException();
        exception.value = text;
        messages.exceptions.add(exception);
        return this;
    }

    public static class Part {
        public Summary summary = new Summary();
        public Messages messages = new Messages();
    }

    public static class Summary {
        /// valid or invalid
        public String status;
    }

    public static class Messages {
        public List<Error> errors = new ArrayList<>();
        public List<Notice> notice = new ArrayList<>();
        public List<EException> exceptions = new ArrayList<>();
    }

    public static class Notice {
        public String type;
        public String value;
    }

    public static class Error extends Notice {
        /**
         * Position text taken from the report's location attribute, "" when the attribute is
         * absent.
         */
        public String location;
    }

    public static class EException extends Notice {
    }
}
