/*
 * Turns the validator's XML report into an EValidationResult. The document root yields the file
 * name and the overall summary and messages. Its direct children pdf and xml yield the two parts
 * through the same ReadPart. GetChild looks only at direct children, so reading the root never
 * picks up a part's nested messages. A missing part or summary leaves that status null and its
 * lists empty.
 */
package de.zenlatro.core.erechnung;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ZugferdHelper {

    /// Reads the XML report of the ZUGFeRD validator.
    public static EValidationResult ReadValidator(String report) throws Exception {
        // Parses the whole report string with a default DocumentBuilderFactory; if the report is
        // malformed, parse throws and the exception reaches the caller.
        Element validation = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(report))).getDocumentElement();
        EValidationResult result = new EValidationResult();
        // DOM getAttribute returns "" for a missing attribute, never null.
        result.filename = validation.getAttribute("filename");
        ReadPart(validation, result.summary, result.messages);
        ReadPart(GetChild(validation, "pdf"), result.pdf.summary, result.pdf.messages);
        ReadPart(GetChild(validation, "xml"), result.xml.summary, result.xml.messages);
        return result;
    }

    private static void ReadPart(Element element, EValidationResult.Summary summary, EValidationResult.Messages messages) {
        Element summary_element = GetChild(element, "summary");
        if (summary_element != null) {
            summary.status = summary_element.getAttribute("status");
        }
        Element messages_element = GetChild(element, "messages");
        // Only element children count: text such as whitespace, or loose text inside pdf, is
        // skipped, and tags other than error, notice or exception are ignored.
        for (Node node = messages_element == null ? null : messages_element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element message) {
                switch (message.getTagName()) {
                    case "error" -> {
                        EValidationResult.Error error = Read(message, new EValidationResult.Error());
                        error.location = message.getAttribute("location");
                        messages.errors.add(error);
                    }
                    case "notice" -> messages.notice.add(Read(message, new EValidationResult.Notice()));
                    case "exception" -> messages.exceptions.add(Read(message, new EValidationResult.EException()));
                }
            }
        }
    }

    private static <T extends EValidationResult.Notice> T Read(Element message, T notice) {
        notice.type = message.getAttribute("type");
        // getTextContent joins the text of all descendants, so markup inside a message flattens
        // into one string.
        notice.value = message.getTextContent();
        return notice;
    }

    /// The first child element of that name, null if there is none or the parent is null.
    private static Element GetChild(Element parent, String name) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child && child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }
}
