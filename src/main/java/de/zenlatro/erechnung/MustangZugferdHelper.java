/*
 * Converts between the application's invoice parameter object and the Mustang library's Invoice
 * model, renders that model as XRechnung-profile XML, embeds such XML into an existing PDF, and
 * checks PDFs or raw content with the Mustang validator. In one direction, data runs through
 * CreateInvoice and GetTradeParty into an Invoice and then through GetInvoiceXml to XML text. In
 * the other direction, it runs through ReadInvoice, GetERechnung and CreateTradeParty back into an
 * ERechnungParam. Export writes the XML into a new PDF, and Validate turns the validator's report
 * into an EValidationResult. The test routines chain these on a bundled sample XML: parse,
 * rebuild, regenerate, embed, validate and print. Every member is static; the only shared state is
 * the two test file fields and the sample constant.
 */
package de.zenlatro.erechnung;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.erechnung.ERechnungParam;
import de.zenlatro.core.erechnung.EValidationResult;
import de.zenlatro.core.erechnung.ZugferdHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mustangproject.BankDetails;
import org.mustangproject.Contact;
import org.mustangproject.Invoice;
import org.mustangproject.Item;
import org.mustangproject.Product;
import org.mustangproject.SchemedID;
import org.mustangproject.TradeParty;
import org.mustangproject.ZUGFeRD.IXMLProvider;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableContact;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;
import org.mustangproject.ZUGFeRD.IZUGFeRDExporter;
import org.mustangproject.ZUGFeRD.IZUGFeRDPaymentDiscountTerms;
import org.mustangproject.ZUGFeRD.IZUGFeRDPaymentTerms;
import org.mustangproject.ZUGFeRD.Profiles;
import org.mustangproject.ZUGFeRD.ZUGFeRD2PullProvider;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA3;
import org.mustangproject.ZUGFeRD.ZUGFeRDInvoiceImporter;
import org.mustangproject.ZUGFeRD.model.DocumentCodeTypeConstants;
import org.mustangproject.validator.ZUGFeRDValidator;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class MustangZugferdHelper {

    /**
     * Entry point for a manual run of the full round trip; the arguments are ignored, and any
     * exception ends the run with the JVM's stack trace.
     */
    public static void main(String[] args) throws Exception {
        MustangZugferdHelper.TestExport();
    }

    /**
     * Validates the source PDF exactly as it is, with no XML embedded, and prints the report.
     */
    private static void TestValidate() {
        EValidationResult erg = Validate(rechnung_pdf);
        PrintValidate(erg);
    }

    /**
     * Source PDF for the test routines; they only read it, and TestExport copies it rather than
     * changing it.
     */
    static File rechnung_pdf = new File("/Users/tester/Develop/temp/vorschuss_rechnung.pdf");
    /**
     * Working copy that TestExport recreates on each run; it is both the input and the output of
     * Export.
     */
    static File zugferd_pdf = new File("/Users/tester/Develop/temp/test_zugferd.pdf");

    private static void TestExport() throws Exception {
        // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException when the target
        // exists, so any leftover copy from an earlier run is deleted first.
        if (zugferd_pdf.exists()) {
            Files.delete(zugferd_pdf.toPath());
        }
        Files.copy(rechnung_pdf.toPath(), zugferd_pdf.toPath());
        // The sample XML is parsed into the parameter object and XML is then rebuilt from that
        // object, so the embedded XML shows what survives the round trip through ERechnungParam,
        // not the sample text itself.
        ERechnungParam erechnungParam = MustangZugferdHelper.GetERechnung(XML);
        String xml_neu = MustangZugferdHelper.GetInvoiceXml(erechnungParam);
        // Input and output are the same path: the exporter loads the file first and writes to that
        // path afterwards, replacing the copy with the version that carries the XML.
        Export(xml_neu, zugferd_pdf, zugferd_pdf, "ich");
        // Validates the file that was just written, so the printed report covers both the PDF and
        // the embedded XML.
        EValidationResult erg = MustangZugferdHelper.Validate(zugferd_pdf);
        PrintValidate(erg);
    }

    /**
     * Prints the PDF part, then the XML part, then the overall summary, in that order. Errors show
     * type, value and location, notices show only type and value, and exceptions appear only under
     * the summary.
     */
    private static void PrintValidate(EValidationResult erg) {
        System.out.println();
        System.out.println("PDF: " + erg.pdf.summary.status);
        for (EValidationResult.Error e : erg.pdf.messages.errors) {
            System.out.println("   err: " + e.type + " " + e.value);
            System.out.println("   locaction: " + e.location);
        }
        for (EValidationResult.Notice n : erg.pdf.messages.notice) {
            System.out.println("   notice: " + n.type + " " + n.value);
        }
        System.out.println("XML: " + erg.xml.summary.status);
        for (EValidationResult.Error e : erg.xml.messages.errors) {
            System.out.println("   err: " + e.type + " " + e.value);
            System.out.println("   locaction: " + e.location);
        }
        for (EValidationResult.Notice n : erg.xml.messages.notice) {
            System.out.println("   notice: " + n.type + " " + n.value);
        }
        System.out.println("SUMMARY: " + erg.summary.status);
        for (EValidationResult.EException e : erg.messages.exceptions) {
            System.out.println("   exc: " + e.type + " " + e.value);
        }
    }

    /**
     * Convenience overload that builds the Invoice with CreateInvoice and passes it to the
     * renderer below; exceptions from building propagate to the caller.
     */
    public static String GetInvoiceXml(ERechnungParam erechnung) throws Exception {
        Invoice invoice = CreateInvoice(erechnung);
        return GetInvoiceXml(invoice);
    }

    public static String GetInvoiceXml(Invoice invoice) {
        // The pull provider is given the profile found by the name "XRechnung", so the output is
        // XML for that profile rather than for a plain ZUGFeRD profile.
        IXMLProvider ze = new ZUGFeRD2PullProvider();
        ze.setProfile(Profiles.getByName("XRechnung"));
        // generateXML must run before getXML, because getXML only returns the bytes produced by
        // the last generation.
        ze.generateXML(invoice);
        // The bytes are decoded as UTF-8, the same charset Export uses to encode the text again.
        return new String(ze.getXML(), StandardCharsets.UTF_8);
    }

    /**
     * Embeds the given XML into the PDF read from input_file and writes the result to output_file,
     * which may be the same file. The producer is fixed, the creator comes from the caller, and IO
     * failures propagate as IOException.
     */
    public static void Export(String xml, File input_file, File output_file, String creator) throws IOException {
        Config.PrintClasspath();

        IZUGFeRDExporter ze = new ZUGFeRDExporterFromA3().load(input_file.getAbsolutePath()) //
            .setProducer("LegalSuite")
            .setCreator(creator);
        // Declares the attached data as ZUGFeRD version 2, the generation that the
        // ZUGFeRD2PullProvider in GetInvoiceXml writes.
        ze.setZUGFeRDVersion(2);
        // The text is encoded as UTF-8, matching the decoding in GetInvoiceXml, so umlauts and the
        // euro sign keep their bytes.
        ze.setXML(xml.getBytes(StandardCharsets.UTF_8));
        ze.export(output_file.getAbsolutePath());
    }

    /**
     * Parses and converts in one step. It returns null when the text is empty or cannot be parsed,
     * because ReadInvoice yields null in both cases and GetERechnung passes null through.
     */
    public static ERechnungParam GetERechnung(String invoice_xml) {
        Invoice invoice = ReadInvoice(invoice_xml);
        return GetERechnung(invoice);
    }

    public static Invoice ReadInvoice(String invoice_xml) {
        // Empty input returns null at once, without creating the importer.
        if (StringHelper.IsEmpty(invoice_xml)) {
            return null;
        }
        try {
            // The importer reads from a stream, so the string is turned into UTF-8 bytes, in line
            // with the encoding the sample declares.
            final InputStream inputStream = new ByteArrayInputStream(invoice_xml.getBytes(StandardCharsets.UTF_8));
            ZUGFeRDInvoiceImporter reader = new ZUGFeRDInvoiceImporter(inputStream);
            return reader.extractInvoice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverse of CreateInvoice. The referenced document ID is read into the uid, the reference
     * number into the payment reference. The delivery period start and end become the delivery
     * date and BisLeistung. Returns null for a null invoice.
     */
    public static ERechnungParam GetERechnung(Invoice invoice) {
        if (invoice == null) {
            return null;
        }
        ERechnungParam erechnung_param = new ERechnungParam();

        // invoice
        IZUGFeRDPaymentTerms terms = invoice.getPaymentTerms();
        // Structured payment terms take precedence; the plain term description is used only when
        // no terms object exists, so if both are present the terms' text wins.
        if (terms != null) {
            // zahlweise
            erechnung_param.setDueDateDescription(terms.getDescription());
        } else {
            erechnung_param.setDueDateDescription(invoice.getPaymentTermDescription());
        }
        erechnung_param.setDueDate(invoice.getDueDate());
        // Mirrors CreateInvoice, which stores the uid as the referenced document ID, so the uid
        // survives a write and read cycle.
        erechnung_param.setUid(invoice.getInvoiceReferencedDocumentID());
        erechnung_param.setDeliveryDate(invoice.getDetailedDeliveryPeriodFrom());
        erechnung_param.setBisLeistung(invoice.getDetailedDeliveryPeriodTo());
        erechnung_param.setIssueDate(invoice.getIssueDate());
        erechnung_param.setInvoiceNumber(invoice.getNumber());
        // CreateInvoice writes the payment reference into this reference-number field, so reading
        // it back restores the same value; GetText wraps the raw getter result.
        erechnung_param.setPaymentReference(StringHelper.GetText(invoice.getReferenceNumber())); // xrechnung

        erechnung_param.setDocumentName(invoice.getDocumentName());

        // parties
        erechnung_param.setSender(CreateTradeParty(invoice.getSender()));
        erechnung_param.setRecipient(CreateTradeParty(invoice.getRecipient()));

        // Items
        List<ERechnungParam.InvoiceItem> invoiceItems = new ArrayList<>();
        // Price and quantity are taken as the library holds them. For an item exported by
        // CreateInvoice with price -50 and quantity 2, the invoice holds price 50 and quantity -2,
        // and reading it back gives price 50 and quantity -2, so the product, -100, is unchanged.
        for (IZUGFeRDExportableItem item : invoice.getZFItems()) {
            // Each item must have a product, since its name, description and VAT percent are read
            // without a check; the VAT percent becomes a double to fit the InvoiceItem
            // constructor.
            var invoiceItem = new ERechnungParam.InvoiceItem(item.getPrice(), //
                item.getProduct().getName(),
                item.getProduct().getDescription(),
                item.getProduct().getVATPercent().doubleValue() //
            ).SetQuantity(item.getQuantity());
            invoiceItems.add(invoiceItem);
        }
        erechnung_param.setItems(invoiceItems);
        // Runs only after setItems, so the amount calculation sees the complete item list.
        erechnung_param.CalculateAmount();

        return erechnung_param;
    }

    /**
     * Builds the library Invoice from the parameter object, the inverse of GetERechnung. Scalars
     * are copied in one builder chain, both parties go through GetTradeParty, and the items are
     * added afterwards. The delivery date is used both as the single delivery date and as the
     * start of the detailed period. The payment reference goes into the reference number and also
     * into the recipient conversion, where it marks a matching contact address as a Leitweg-ID.
     */
    public static Invoice CreateInvoice(final ERechnungParam eRechnungParam) {

        // The anonymous terms object reads the description and due date from eRechnungParam each
        // time it is asked, not when it is created, so later changes to the parameter object still
        // reach the generated XML. It offers no discount terms.
        Invoice invoice = new Invoice().setPaymentTerms(new IZUGFeRDPaymentTerms() {

            @Override
            public String getDescription() {
                return eRechnungParam.getDueDateDescription();
            }

            public Date getDueDate() {
                return eRechnungParam.getDueDate();
            }

            public IZUGFeRDPaymentDiscountTerms getDiscountTerms() {
                return null;
            }
        })
            .setReferenceNumber(eRechnungParam.getPaymentReference()) //
            .setInvoiceReferencedDocumentID(eRechnungParam.getUid()) //
            .setDeliveryDate(eRechnungParam.getDeliveryDate()) //
            .setDetailedDeliveryPeriod(eRechnungParam.getDeliveryDate(), eRechnungParam.getDeliveryDateEnd()) //
            .setDueDate(eRechnungParam.getDueDate()) //
            .setIssueDate(eRechnungParam.getIssueDate()) //
            .setDocumentCode(DocumentCodeTypeConstants.INVOICE) // Typ380		Commercial Invoice
            .setNumber(eRechnungParam.getInvoiceNumber()) //
            .setCurrency(eRechnungParam.getWaehrungIso()) //
            .setDocumentName(eRechnungParam.getDocumentName()) //
            .setSender(GetTradeParty(eRechnungParam.getSender())) //
            .setRecipient(GetTradeParty(eRechnungParam.getRecipient(), eRechnungParam.getPaymentReference())) //
        ;

        for (ERechnungParam.InvoiceItem invoiceItem : eRechnungParam.getItems()) {
            BigDecimal unitPrice = invoiceItem.getUnitPrice();
            // A negative unit price is not passed on; its sign moves to the quantity, which keeps
            // price times quantity the same. For example, price -20.00 and quantity 1 become price
            // 20.00 and quantity -1, giving a line total of -20.00. A zero price has signum 0 and
            // leaves the quantity as it is.
            BigDecimal quantity = unitPrice.signum() < 0 ? invoiceItem.getQuantity().negate() : invoiceItem.getQuantity();
            unitPrice = unitPrice.abs();
            // The unit code and the tax rate travel on the Product; the Item only carries the
            // positive price and the signed quantity.
            Item product = new Item(
                new Product(invoiceItem.getName(), invoiceItem.getDescription(), invoiceItem.getUnitCode(), invoiceItem.getTax()),
                unitPrice, quantity);
            invoice.addItem(product);
        }
        return invoice;
    }

    /**
     * Converts a library trade party into the parameter party; tradeParty must not be null,
     * because its getters are called directly. Name, street, ZIP, location and country are copied
     * first, and the optional bank, tax, email and contact data are added only where present.
     */
    public static ERechnungParam.Party CreateTradeParty(TradeParty tradeParty) {
        ERechnungParam.Party tradePartyParam = new ERechnungParam.Party().setParty( //
            tradeParty.getName(), //
            tradeParty.getStreet(), //
            tradeParty.getZIP(), //
            tradeParty.getLocation(), //
            tradeParty.getCountry());

        // Only the first bank account is taken and any further accounts are dropped; when the
        // helper yields null, the bank fields keep the Party's defaults.
        BankDetails bankDetails = ListHelper.GetFirstElement(tradeParty.getBankDetails());
        if (bankDetails != null) {
            tradePartyParam.setBank(bankDetails.getIBAN(), //
                bankDetails.getBIC()).setBank_inhaber(bankDetails.getAccountName());
        }
        // The VAT ID is preferred, and the plain tax ID fills in only when the VAT ID text is
        // blank. Because GetTradeParty always exports the tax code as a VAT ID, a tax ID read here
        // comes back as a VAT ID on the next export.
        tradePartyParam.setTax_code(StringHelper.GetText(tradeParty.getVATID()));
        if (tradePartyParam.getTax_code().isBlank()) {
            tradePartyParam.setTax_code(StringHelper.GetText(tradeParty.getTaxID()));
        }

        // The email is stored as the universal communication only when it is non-blank; on export
        // GetTradeParty recognises it again by its '@'.
        String universalComm = StringHelper.GetText(tradeParty.getEmail());
        if (!universalComm.isBlank()) {
            tradePartyParam.setUniversalCommunication(universalComm); // xrechnung: email
        }

        // The contact is optional; each of its three fields goes through GetText before it is
        // stored.
        IZUGFeRDExportableContact contact = tradeParty.getContact();
        if (contact != null) {
            tradePartyParam.setContact(StringHelper.GetText(contact.getName()), //
                StringHelper.GetText(contact.getPhone()), //
                StringHelper.GetText(contact.getEMail())); //
        }
        return tradePartyParam;
    }

    /**
     * Sender variant that passes an empty payment reference. Since only non-blank addresses reach
     * the comparison, a sender address is never tagged with scheme 0204.
     */
    private static TradeParty GetTradeParty(ERechnungParam.Party party) {
        return GetTradeParty(party, "");
    }

    /**
     * Builds a library trade party from the parameter party. The party's getters are used with
     * isBlank directly, so they must return non-null strings, with empty text meaning absent.
     */
    private static TradeParty GetTradeParty(ERechnungParam.Party party, String payment_reference) {
        var tradeParty = new TradeParty(party.getName(), party.getStreet(), party.getPostalCode(), party.getCity(), party.getCountryCode());

        var tax_code = party.getTax_code();
        // A non-blank tax code is always exported as a VAT ID, even when it was read from a tax
        // ID.
        if (!tax_code.isBlank()) {
            tradeParty.setVATID(tax_code);
        }

        var bank_iban = party.getBank_iban();
        // A bank account is attached only when an IBAN is present; the BIC and the account holder
        // are then passed as they are, even when blank.
        if (!bank_iban.isBlank()) {
            var bankDetails = new BankDetails(bank_iban, party.getBank_bic());
            bankDetails.setAccountName(party.getBank_inhaber());
            tradeParty.addBankDetails(bankDetails);
        }

        var universalComm = party.getUniversalCommunication();
        // The order of the tests matters. An address with '@' becomes the email, even if it equals
        // the payment reference. Next comes an exact match with the payment reference, then the
        // two prefixed schemes, and any other value is dropped. For example, "0088:12345" yields a
        // SchemedID with scheme "0088" and value "12345".
        if (!universalComm.isBlank()) {
            if (universalComm.contains("@")) {
                tradeParty.setEmail(universalComm);

            } else if (universalComm.equals(payment_reference)) {
                // Leitweg-ID: <ram:URIID schemeID="0204"> <--- Code list 1153 --!>
                tradeParty.addUriUniversalCommunicationID(new SchemedID("0204", universalComm));

            } else if (universalComm.startsWith("9930:")) { // <ram:URIID schemeID="9930"> <--- Code list 1153 --!>
                // replaceFirst takes a regular expression, but "9930:" contains no special
                // characters, so it removes exactly the leading prefix.
                tradeParty.addUriUniversalCommunicationID(new SchemedID("9930", universalComm.replaceFirst("9930:", "")));
            } else if (universalComm.startsWith("0088:")) { // <ram:URIID schemeID="0088"> <--- Code list 1153 GLN Endverbraucher --!>
                tradeParty.addUriUniversalCommunicationID(new SchemedID("0088", universalComm.replaceFirst("0088:", "")));
            }
        }

        // The contact is attached only when at least one of name, phone or mail is non-blank, so a
        // party without contact data gets no empty Contact.
        Contact contact = new Contact();
        boolean is_contact = false;
        if (!party.getContactName().isBlank()) {
            contact.setName(party.getContactName());
            is_contact = true;
        }
        if (!party.getContactPhone().isBlank()) {
            contact.setPhone(party.getContactPhone());
            is_contact = true;
        }
        if (!party.getContactMail().isBlank()) {
            contact.setEMail(party.getContactMail());
            is_contact = true;
        }
        if (is_contact) {
            tradeParty.setContact(contact);
        }
        return tradeParty;
    }

    /// Prüft das gegebene PDF auf gültiges Zugferd bzw. XRechnung
    public static EValidationResult Validate(File pdf_file) {
        var zfv = new ZUGFeRDValidator();
        // Missing paths and directories get an error result without reaching the validator.
        if (!pdf_file.exists() || !pdf_file.isFile()) {
            return new EValidationResult().SetError(pdf_file.getName(), "Kein gültiges Pdf-File");
        }
        try {
            // The validator returns its report as text; that text is logged and then parsed by
            // ReadValidator into the structured result.
            var validate_result = zfv.validate(pdf_file.getAbsolutePath());
            LogValidationResult(validate_result);
            return ZugferdHelper.ReadValidator(validate_result);
        } catch (Exception e) {
            return new EValidationResult().SetError(pdf_file.getName(), "Lesefehler: " + e.getLocalizedMessage());
        }
    }
    /**
     * Validates content held in memory; filename labels the data for the validator and in the
     * error result. content must not be null, because it is encoded before the try block.
     */
    public static EValidationResult Validate(String content, String filename) {
        // Encoded as UTF-8, the same charset used elsewhere in this class for XML text.
        var data = content.getBytes(StandardCharsets.UTF_8);
        ZUGFeRDValidator zfv = new ZUGFeRDValidator();
        try {
            var validate_result = zfv.validate(data, filename);
            LogValidationResult(validate_result);
            return ZugferdHelper.ReadValidator(validate_result);
        } catch (Exception e) {
            return new EValidationResult().SetError(filename, "Lesefehler: " + e.getLocalizedMessage());
        }
    }

    private static void LogValidationResult(String validate_result) {
        // The raw report is written between separator lines, and only when the second log level is
        // active; otherwise nothing is logged.
        if (LogHelper.IsLog2()) {
            LogHelper.Log2("Protokoll ZUGFeRD-Validierung:");
            LogHelper.Log2("----------------------------------------------------------------");
            LogHelper.Log2(validate_result);
            LogHelper.Log2("----------------------------------------------------------------");
        }
    }

    /**
     * Sample invoice in cross-industry syntax that TestExport parses. Its three lines of 140.80,
     * 132.00 and 20.00 sum to 292.80 net; 19 percent of that is 55.632, rounded to 55.63, giving a
     * grand total of 348.43, which matches the totals declared in the document.
     */
    private final static String XML = """
            <?xml version="1.0" encoding="UTF-8"?>
                            
            <rsm:CrossIndustryInvoice xmlns:rsm="urn:un:unece:uncefact:data:standard:CrossIndustryInvoice:100" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:ram="urn:un:unece:uncefact:data:standard:ReusableAggregateBusinessInformationEntity:100" xmlns:udt="urn:un:unece:uncefact:data:standard:UnqualifiedDataType:100" xmlns:qdt="urn:un:unece:uncefact:data:standard:QualifiedDataType:100">
              <!-- generated by: mustangproject.org v1.1-->
              <rsm:ExchangedDocumentContext>
                <ram:BusinessProcessSpecifiedDocumentContextParameter>
                  <ram:ID>urn:fdc:peppol.eu:2017:poacc:billing:01:1.0</ram:ID>
                </ram:BusinessProcessSpecifiedDocumentContextParameter>
                <ram:GuidelineSpecifiedDocumentContextParameter>
                  <ram:ID>urn:cen.eu:en16931:2017#compliant#urn:xeinkauf.de:kosit:xrechnung_3.0</ram:ID>
                </ram:GuidelineSpecifiedDocumentContextParameter>
              </rsm:ExchangedDocumentContext>
              <rsm:ExchangedDocument>
                <ram:ID>021-22</ram:ID>
                <ram:TypeCode>380</ram:TypeCode>
                <ram:IssueDateTime>
                  <udt:DateTimeString format="102">20241014</udt:DateTimeString>
                </ram:IssueDateTime>
              </rsm:ExchangedDocument>
              <rsm:SupplyChainTradeTransaction>
                <ram:IncludedSupplyChainTradeLineItem>
                  <ram:AssociatedDocumentLineDocument>
                    <ram:LineID>1</ram:LineID>
                  </ram:AssociatedDocumentLineDocument>
                  <ram:SpecifiedTradeProduct>
                    <ram:Name>RVG 2021</ram:Name>
                    <ram:Description>1,6 Verfahrensgebühr (1.000,00 €) Nr. 3206 VV RVG</ram:Description>
                  </ram:SpecifiedTradeProduct>
                  <ram:SpecifiedLineTradeAgreement>
                    <ram:NetPriceProductTradePrice>
                      <ram:ChargeAmount>140.8000</ram:ChargeAmount>
                      <ram:BasisQuantity unitCode="C62">1.0000</ram:BasisQuantity>
                    </ram:NetPriceProductTradePrice>
                  </ram:SpecifiedLineTradeAgreement>
                  <ram:SpecifiedLineTradeDelivery>
                    <ram:BilledQuantity unitCode="C62">1.0000</ram:BilledQuantity>
                  </ram:SpecifiedLineTradeDelivery>
                  <ram:SpecifiedLineTradeSettlement>
                    <ram:ApplicableTradeTax>
                      <ram:TypeCode>VAT</ram:TypeCode>
                      <ram:CategoryCode>S</ram:CategoryCode>
                      <ram:RateApplicablePercent>19.00</ram:RateApplicablePercent>
                    </ram:ApplicableTradeTax>
                    <ram:SpecifiedTradeSettlementLineMonetarySummation>
                      <ram:LineTotalAmount>140.80</ram:LineTotalAmount>
                    </ram:SpecifiedTradeSettlementLineMonetarySummation>
                  </ram:SpecifiedLineTradeSettlement>
                </ram:IncludedSupplyChainTradeLineItem>
                <ram:IncludedSupplyChainTradeLineItem>
                  <ram:AssociatedDocumentLineDocument>
                    <ram:LineID>2</ram:LineID>
                  </ram:AssociatedDocumentLineDocument>
                  <ram:SpecifiedTradeProduct>
                    <ram:Name>RVG 2021</ram:Name>
                    <ram:Description>1,5 Terminsgebühr (1.000,00 €) Nr. 3210 VV RVG</ram:Description>
                  </ram:SpecifiedTradeProduct>
                  <ram:SpecifiedLineTradeAgreement>
                    <ram:NetPriceProductTradePrice>
                      <ram:ChargeAmount>132.0000</ram:ChargeAmount>
                      <ram:BasisQuantity unitCode="C62">1.0000</ram:BasisQuantity>
                    </ram:NetPriceProductTradePrice>
                  </ram:SpecifiedLineTradeAgreement>
                  <ram:SpecifiedLineTradeDelivery>
                    <ram:BilledQuantity unitCode="C62">1.0000</ram:BilledQuantity>
                  </ram:SpecifiedLineTradeDelivery>
                  <ram:SpecifiedLineTradeSettlement>
                    <ram:ApplicableTradeTax>
                      <ram:TypeCode>VAT</ram:TypeCode>
                      <ram:CategoryCode>S</ram:CategoryCode>
                      <ram:RateApplicablePercent>19.00</ram:RateApplicablePercent>
                    </ram:ApplicableTradeTax>
                    <ram:SpecifiedTradeSettlementLineMonetarySummation>
                      <ram:LineTotalAmount>132.00</ram:LineTotalAmount>
                    </ram:SpecifiedTradeSettlementLineMonetarySummation>
                  </ram:SpecifiedLineTradeSettlement>
                </ram:IncludedSupplyChainTradeLineItem>
                <ram:IncludedSupplyChainTradeLineItem>
                  <ram:AssociatedDocumentLineDocument>
                    <ram:LineID>3</ram:LineID>
                  </ram:AssociatedDocumentLineDocument>
                  <ram:SpecifiedTradeProduct>
                    <ram:Name>RVG 2021</ram:Name>
                    <ram:Description>Post- und Telek.pauschale Nr. 7002 VV RVG</ram:Description>
                  </ram:SpecifiedTradeProduct>
                  <ram:SpecifiedLineTradeAgreement>
                    <ram:NetPriceProductTradePrice>
                      <ram:ChargeAmount>20.0000</ram:ChargeAmount>
                      <ram:BasisQuantity unitCode="C62">1.0000</ram:BasisQuantity>
                    </ram:NetPriceProductTradePrice>
                  </ram:SpecifiedLineTradeAgreement>
                  <ram:SpecifiedLineTradeDelivery>
                    <ram:BilledQuantity unitCode="C62">1.0000</ram:BilledQuantity>
                  </ram:SpecifiedLineTradeDelivery>
                  <ram:SpecifiedLineTradeSettlement>
                    <ram:ApplicableTradeTax>
                      <ram:TypeCode>VAT</ram:TypeCode>
                      <ram:CategoryCode>S</ram:CategoryCode>
                      <ram:RateApplicablePercent>19.00</ram:RateApplicablePercent>
                    </ram:ApplicableTradeTax>
                    <ram:SpecifiedTradeSettlementLineMonetarySummation>
                      <ram:LineTotalAmount>20.00</ram:LineTotalAmount>
                    </ram:SpecifiedTradeSettlementLineMonetarySummation>
                  </ram:SpecifiedLineTradeSettlement>
                </ram:IncludedSupplyChainTradeLineItem>
                <ram:ApplicableHeaderTradeAgreement>
                  <ram:BuyerReference>uid3157udb76533182407981end</ram:BuyerReference>
                  <ram:SellerTradeParty>
                    <ram:Name>Kanzlei für Vollstreckungsrecht</ram:Name>
                    <ram:DefinedTradeContact>
                      <ram:PersonName>Tester</ram:PersonName>
                      <ram:TelephoneUniversalCommunication>
                        <ram:CompleteNumber>030 - 1111111</ram:CompleteNumber>
                      </ram:TelephoneUniversalCommunication>
                      <ram:EmailURIUniversalCommunication>
                        <ram:URIID>test@test.de</ram:URIID>
                      </ram:EmailURIUniversalCommunication>
                    </ram:DefinedTradeContact>
                    <ram:PostalTradeAddress>
                      <ram:PostcodeCode>12305</ram:PostcodeCode>
                      <ram:LineOne>Kanzleistraße 9</ram:LineOne>
                      <ram:CityName>Berlin</ram:CityName>
                      <ram:CountryID>DE</ram:CountryID>
                    </ram:PostalTradeAddress>
                    <ram:URIUniversalCommunication>
                      <ram:URIID schemeID="EM">test@test.de</ram:URIID>
                    </ram:URIUniversalCommunication>
                    <ram:SpecifiedTaxRegistration>
                      <ram:ID schemeID="VA">UST123</ram:ID>
                    </ram:SpecifiedTaxRegistration>
                  </ram:SellerTradeParty>
                  <ram:BuyerTradeParty>
                    <ram:Name>WEG GMBH &amp; CO KG</ram:Name>
                    <ram:PostalTradeAddress>
                      <ram:PostcodeCode>12305</ram:PostcodeCode>
                      <ram:LineOne>WEG Strasse 4</ram:LineOne>
                      <ram:CityName>Berlin</ram:CityName>
                      <ram:CountryID>DE</ram:CountryID>
                    </ram:PostalTradeAddress>
                    <ram:URIUniversalCommunication>
                      <ram:URIID schemeID="EM">test@wegtest.de</ram:URIID>
                    </ram:URIUniversalCommunication>
                  </ram:BuyerTradeParty>
                </ram:ApplicableHeaderTradeAgreement>
                <ram:ApplicableHeaderTradeDelivery>
                  <ram:ActualDeliverySupplyChainEvent>
                    <ram:OccurrenceDateTime>
                      <udt:DateTimeString format="102">20241014</udt:DateTimeString>
                    </ram:OccurrenceDateTime>
                  </ram:ActualDeliverySupplyChainEvent>
                </ram:ApplicableHeaderTradeDelivery>
                <ram:ApplicableHeaderTradeSettlement>
                  <ram:PaymentReference>021-22</ram:PaymentReference>
                  <ram:InvoiceCurrencyCode>EUR</ram:InvoiceCurrencyCode>
                  <ram:SpecifiedTradeSettlementPaymentMeans>
                    <ram:TypeCode>58</ram:TypeCode>
                    <ram:Information>SEPA credit transfer</ram:Information>
                    <ram:PayeePartyCreditorFinancialAccount>
                      <ram:IBANID>DE89370400440532013000</ram:IBANID>
                      <ram:AccountName>Kanzlei für Vollstreckungsrecht</ram:AccountName>
                    </ram:PayeePartyCreditorFinancialAccount>
                    <ram:PayeeSpecifiedCreditorFinancialInstitution>
                      <ram:BICID>DEUTDEDB269</ram:BICID>
                    </ram:PayeeSpecifiedCreditorFinancialInstitution>
                  </ram:SpecifiedTradeSettlementPaymentMeans>
                  <ram:ApplicableTradeTax>
                    <ram:CalculatedAmount>55.63</ram:CalculatedAmount>
                    <ram:TypeCode>VAT</ram:TypeCode>
                    <ram:BasisAmount>292.80</ram:BasisAmount>
                    <ram:CategoryCode>S</ram:CategoryCode>
                    <ram:RateApplicablePercent>19.00</ram:RateApplicablePercent>
                  </ram:ApplicableTradeTax>
                  <ram:BillingSpecifiedPeriod>
                    <ram:StartDateTime>
                      <udt:DateTimeString format="102">20241014</udt:DateTimeString>
                    </ram:StartDateTime>
                    <ram:EndDateTime>
                      <udt:DateTimeString format="102">20241016</udt:DateTimeString>
                    </ram:EndDateTime>
                  </ram:BillingSpecifiedPeriod>
                  <ram:SpecifiedTradePaymentTerms>
                    <ram:Description>Zahlbar bis</ram:Description>
                    <ram:DueDateDateTime>
                      <udt:DateTimeString format="102">20241028</udt:DateTimeString>
                    </ram:DueDateDateTime>
                  </ram:SpecifiedTradePaymentTerms>
                  <ram:SpecifiedTradeSettlementHeaderMonetarySummation>
                    <ram:LineTotalAmount>292.80</ram:LineTotalAmount>
                    <ram:ChargeTotalAmount>0.00</ram:ChargeTotalAmount>
                    <ram:AllowanceTotalAmount>0.00</ram:AllowanceTotalAmount>
                    <ram:TaxBasisTotalAmount>292.80</ram:TaxBasisTotalAmount>
                    <ram:TaxTotalAmount currencyID="EUR">55.63</ram:TaxTotalAmount>
                    <ram:GrandTotalAmount>348.43</ram:GrandTotalAmount>
                    <ram:TotalPrepaidAmount>0.00</ram:TotalPrepaidAmount>
                    <ram:DuePayableAmount>348.43</ram:DuePayableAmount>
                  </ram:SpecifiedTradeSettlementHeaderMonetarySummation>
                  <ram:InvoiceReferencedDocument>
                    <ram:IssuerAssignedID>uid3157udb76533182407981end</ram:IssuerAssignedID>
                  </ram:InvoiceReferencedDocument>
                </ram:ApplicableHeaderTradeSettlement>
              </rsm:SupplyChainTradeTransaction>
            </rsm:CrossIndustryInvoice>
                        
            """;

}
