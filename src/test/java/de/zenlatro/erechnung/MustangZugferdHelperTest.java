/*
 * Checks the e-invoice round trip. The tests read ZUGFeRD XML into ERechnungParam, write it back
 * as XML, embed it into a plain PDF, and validate both the XML and the PDF. They also read a
 * validator XML report directly through ZugferdHelper. The sample XML comes from a private field
 * read by reflection, and the PDF tests write into a JUnit temp folder that is created fresh for
 * each test and removed afterwards.
 */
package de.zenlatro.erechnung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.core.erechnung.ERechnungParam;
import de.zenlatro.core.erechnung.EValidationResult;
import de.zenlatro.core.erechnung.ZugferdHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MustangZugferdHelperTest {

    @TempDir
    Path m_temp_dir;

    /// The sample invoice XML of MustangZugferdHelper.
    static String SampleXml() throws Exception {
        // Reflection reads the private static field XML; null works as the target because the
        // field is static, and renaming the field makes this fail with NoSuchFieldException.
        Field xml = MustangZugferdHelper.class.getDeclaredField("XML");
        xml.setAccessible(true);
        return (String) xml.get(null);
    }

    /// A plain one-page PDF, as a program would hand in.
    public static File CreatePdf(File file) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            // An empty page with an empty resource dictionary and no PDF/A metadata, like an
            // ordinary PDF from another program.
            page.setResources(new PDResources());
            document.addPage(page);
            document.save(file);
        }
        return file;
    }

    @Test
    void GetERechnungReadsTheSampleXml() throws Exception {
        // Replacing the sample's issuer ID makes the uid and the payment reference differ. The
        // asserts below therefore show they are read from different elements, since the payment
        // reference keeps the old text.
        String xml = SampleXml().replace("<ram:IssuerAssignedID>uid3157udb76533182407981end", "<ram:IssuerAssignedID>RE-2024-17");
        ERechnungParam erechnung = MustangZugferdHelper.GetERechnung(xml);

        assertEquals("021-22", erechnung.getInvoiceNumber());
        assertEquals("RE-2024-17", erechnung.getUid());
        assertEquals("uid3157udb76533182407981end", erechnung.getPaymentReference());
        assertEquals("Zahlbar bis", erechnung.getDueDateDescription());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        assertEquals("20241014", day.format(erechnung.getDeliveryDate()));
        assertEquals("20241016", day.format(erechnung.getDeliveryDateEnd()));
        assertEquals("20241028", day.format(erechnung.getDueDate()));
        assertEquals(3, erechnung.getItems().size());
        ERechnungParam.InvoiceItem item = erechnung.getItems().get(1);
        // compareTo ignores scale, so 132.00 also matches 132 or 132.0000.
        assertEquals(0, new BigDecimal("132.00").compareTo(item.getUnitPrice()));
        assertEquals("1,5 Terminsgebühr (1.000,00 €) Nr. 3210 VV RVG", item.getDescription());
        assertEquals(0, new BigDecimal("19").compareTo(item.getTax()));
        // Totals in cents: 292.80 euros net and 55.63 euros tax.
        assertEquals(29280, erechnung.m_net_amount);
        assertEquals(5563, erechnung.m_tax_amount);

        ERechnungParam.Party sender = erechnung.getSender();
        assertEquals("Kanzlei für Vollstreckungsrecht", sender.getName());
        assertEquals("12305", sender.getPostalCode());
        assertEquals("DE89370400440532013000", sender.getBank_iban());
        assertEquals("DEUTDEDB269", sender.getBank_bic());
        assertEquals("Kanzlei für Vollstreckungsrecht", sender.getBank_inhaber());
        assertEquals("UST123", sender.getTax_code());
        assertEquals("test@test.de", sender.getUniversalCommunication());
        assertEquals("Tester", sender.getContactName());
        assertEquals("030 - 1111111", sender.getContactPhone());
        assertEquals("WEG GMBH & CO KG", erechnung.getRecipient().getName());
        // An unset field reads as "", not null.
        assertEquals("", erechnung.getRecipient().getBank_iban());

        // Writes the read invoice back and has the validator accept it, so reading and writing are
        // checked together.
        String xml_neu = MustangZugferdHelper.GetInvoiceXml(erechnung);
        assertTrue(xml_neu.contains("<ram:Description>Zahlbar bis</ram:Description>"), xml_neu);
        assertEquals("valid", MustangZugferdHelper.Validate(xml_neu, "neu.xml").summary.status);
    }

    @Test
    void GetERechnungGivesNullForEmptyOrBrokenXml() {
        // Empty input and malformed input both give null rather than an exception.
        assertNull(MustangZugferdHelper.GetERechnung(""));
        assertNull(MustangZugferdHelper.GetERechnung("<kein>xml"));
    }

    @Test
    void TestMustangInvoiceToXmlAndBack() throws Exception {
        String xml = MustangZugferdHelper.GetInvoiceXml(TestMustang.CreateERechnung());
        assertTrue(xml.contains("<ram:ID>123-23</ram:ID>"), xml);
        assertTrue(xml.contains("<ram:IssuerAssignedID>adv_uid_123</ram:IssuerAssignedID>"), xml);
        assertTrue(xml.contains("<ram:IBANID>DE_MAX_123123123</ram:IBANID>"), xml);
        // The tax total is written in euros, 285.00, matching the 28500 cents read back below.
        assertTrue(xml.contains("<ram:TaxTotalAmount currencyID=\"EUR\">285.00</ram:TaxTotalAmount>"), xml);

        ERechnungParam back = MustangZugferdHelper.GetERechnung(xml);
        assertEquals(3, back.getItems().size());
        assertEquals("Erika Beispiel", back.getRecipient().getName());
        assertEquals("BEVOBA", back.getSender().getBank_bic());
        assertEquals(250000, back.m_net_amount);
        assertEquals(28500, back.m_tax_amount);
    }

    @Test
    void CreateInvoiceRules() throws Exception {
        // Adds a negative line of -5000 cents, i.e. -50.00 euros; the asserts expect it written as
        // quantity -1 with a positive amount of 50.
        ERechnungParam erechnung = TestMustang.CreateERechnung().addItem(-5000L, "Gutschrift", "Nachlass", 19.0);
        erechnung.setPaymentReference("04011000-12345-34");
        erechnung.getRecipient().setUniversalCommunication("04011000-12345-34");
        erechnung.getSender().setUniversalCommunication("9930:DE123");
        // Empty contact name and mail with a phone set: only the phone is expected in the XML, and
        // no PersonName element.
        erechnung.getSender().setContact("", "030 123", "");
        String xml = MustangZugferdHelper.GetInvoiceXml(erechnung);

        assertTrue(xml.contains("<ram:BilledQuantity unitCode=\"C62\">-1.0000</ram:BilledQuantity>"), xml);
        assertTrue(xml.contains("<ram:ChargeAmount>50.0000</ram:ChargeAmount>"), xml);
        // The buyer's value has no prefix and is expected under scheme 0204, while the seller's
        // value "9930:DE123" is expected split at the colon into scheme and ID.
        assertTrue(xml.contains("<ram:URIID schemeID=\"0204\">04011000-12345-34</ram:URIID>"), xml);
        assertTrue(xml.contains("<ram:URIID schemeID=\"9930\">DE123</ram:URIID>"), xml);
        assertTrue(xml.contains("<ram:CompleteNumber>030 123</ram:CompleteNumber>"), xml);
        assertTrue(!xml.contains("<ram:PersonName>"), xml);
    }

    @Test
    void ExportIntoPdfAndValidate() throws Exception {
        File pdf = CreatePdf(m_temp_dir.resolve("rechnung.pdf").toFile());
        // Input and output are the same file, so the export overwrites the PDF it reads.
        MustangZugferdHelper.Export(MustangZugferdHelper.GetInvoiceXml(TestMustang.CreateERechnung()), pdf, pdf, "ich");

        EValidationResult result = MustangZugferdHelper.Validate(pdf);
        assertEquals("rechnung.pdf", result.filename);
        assertEquals("valid", result.pdf.summary.status);
        // The PDF part passes while the XML of this invoice fails rule BR-S-02, showing that the
        // two parts are judged separately.
        assertEquals("invalid", result.xml.summary.status);
        assertTrue(result.xml.messages.errors.get(0).value.contains("BR-S-02"));

        // A file that does not exist gives no exception; the result is invalid and carries the
        // message as an exception entry.
        result = MustangZugferdHelper.Validate(new File(m_temp_dir.toFile(), "fehlt.pdf"));
        assertEquals("invalid", result.summary.status);
        assertEquals("Kein gültiges Pdf-File", result.messages.exceptions.get(0).value);
    }

    @Test
    void ValidateXml() throws Exception {
        EValidationResult result = MustangZugferdHelper.Validate(SampleXml(), "sample.xml");
        assertEquals("sample.xml", result.filename);
        assertEquals("valid", result.xml.summary.status);
        assertEquals("valid", result.summary.status);

        result = MustangZugferdHelper.Validate("<a><b></a>", "broken.xml");
        assertEquals("invalid", result.summary.status);
        // Malformed XML shows up as an error of type 5 in the overall messages rather than as a
        // thrown exception.
        assertEquals("5", result.messages.errors.get(0).type);
        assertEquals("File too small", result.messages.errors.get(0).value);
    }

    @Test
    void ReadValidatorReadsEveryPart() throws Exception {
        // A hand-written report covering every message kind, a stray text node inside pdf,
        // summaries placed after messages, and the parts placed before the root's own messages.
        EValidationResult result = ZugferdHelper.ReadValidator("""
            <validation filename="r.pdf">
              <pdf>text<messages><error type="23">Not a PDF/A-3</error></messages><summary status="invalid"/></pdf>
              <xml><messages><error type="24" location="/rsm:X">BR-1</error><notice type="8">Hinweis</notice></messages>
                <summary status="invalid"/></xml>
              <messages><exception type="17">XML could not be extracted</exception></messages>
              <summary status="invalid"/>
            </validation>""");

        assertEquals("r.pdf", result.filename);
        assertEquals("invalid", result.summary.status);
        assertEquals("23", result.pdf.messages.errors.get(0).type);
        assertEquals("Not a PDF/A-3", result.pdf.messages.errors.get(0).value);
        // location is read only for error elements.
        assertEquals("/rsm:X", result.xml.messages.errors.get(0).location);
        assertEquals("Hinweis", result.xml.messages.notice.get(0).value);
        assertEquals("8", result.xml.messages.notice.get(0).type);
        assertEquals("XML could not be extracted", result.messages.exceptions.get(0).value);
        // The pdf part's notices stay empty, so the xml part's notice did not leak into it.
        assertEquals(0, result.pdf.messages.notice.size());
    }
}
