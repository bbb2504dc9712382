/*
 * Collects one e-invoice: its number, dates, seller, buyer and lines, plus the net and tax totals
 * in cents. Callers fill it through chained setters or from JSON. They then either set the totals
 * directly with setTaxAmount or derive them from the lines with CalculateAmount. The totals are
 * never updated by themselves when the lines change. Party getters turn unset text into "", and
 * InvoiceItem keeps its prices as BigDecimal euros.
 */
package de.zenlatro.core.erechnung;

import de.zenlatro.core.helper.StringHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An e-invoice of the program. Amounts are cents. The field names are the JSON keys of the service.
 */
public class ERechnungParam {

    private String m_invoice_number;
    private String m_uid;
    private String m_payment_reference;
    private String m_document_name;
    /**
     * There is no setter, so the value stays EUR unless JSON input carries the key m_waehrung_iso.
     */
    private String m_waehrung_iso = "EUR";
    private Date m_issue_date;
    private Date m_delivery_date;
    /// End of the delivery period.
    private Date m_bis_leistung;
    private Date m_due_date;
    private String m_due_date_description;
    /**
     * Both parties start empty rather than null, so getSender().setParty(...) works on a fresh
     * invoice.
     */
    private Party m_sender = new Party();
    private Party m_recipient = new Party();
    /**
     * getItems hands out this same list, so changes made through it change the invoice; setItems
     * replaces the list.
     */
    private List<InvoiceItem> m_items = new ArrayList<>();
    /**
     * Public totals in cents, e.g. 29280 for 292.80 euros; they go stale when items change, until
     * CalculateAmount or setTaxAmount runs.
     */
    public long m_net_amount;
    public long m_tax_amount;

    /**
     * Sets number and uid together and returns this, so it can be chained with setDates, addItem
     * and the rest.
     */
    public ERechnungParam setRechnung(String invoice_number, String uid) {
        m_invoice_number = invoice_number;
        m_uid = uid;
        return this;
    }

    public ERechnungParam setDates(Date issue_date, Date delivery_date, Date due_date) {
        m_issue_date = issue_date;
        m_delivery_date = delivery_date;
        m_due_date = due_date;
        return this;
    }

    /// Adds an item of quantity 1 with the price in cents.
    public ERechnungParam addItem(long cents, String name, String description, double tax) {
        // valueOf with scale 2 turns cents into euros exactly: 1999 becomes 19.99 and -5000
        // becomes -50.00.
        m_items.add(new InvoiceItem(BigDecimal.valueOf(cents, 2), name, description, tax));
        return this;
    }

    /**
     * Sets the totals as given, without checking them against the lines.
     */
    public ERechnungParam setTaxAmount(long net_amount, long tax_amount) {
        m_net_amount = net_amount;
        m_tax_amount = tax_amount;
        return this;
    }

    /// Net and tax from the items, each rounded to cents once at the end.
    public void CalculateAmount() {
        // The sums stay unrounded across all lines. For example, three lines of 0.02 euros at 19
        // percent each carry 0.0038 tax, 0.0114 in total, which rounds to 1 cent; rounding each
        // line would give 0.
        BigDecimal net = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (InvoiceItem item : m_items) {
            // Line net is price times quantity, with the scales of both added, e.g. 132.00 times 1
            // gives 132.00.
            BigDecimal item_net = item.getUnitPrice().multiply(item.getQuantity());
            net = net.add(item_net);
            // The rate is in percent, so movePointLeft(2) divides by 100 exactly: 132.00 times
            // 19.0 gives 2508.000, which is shifted to 25.08000.
            tax = tax.add(item_net.multiply(item.getTax()).movePointLeft(2));
        }
        m_net_amount = ToCents(net);
        m_tax_amount = ToCents(tax);
    }

    private static long ToCents(BigDecimal amount) {
        // HALF_UP on the cent, away from zero: 0.125 becomes 12.5 and then 13, and -0.125 becomes
        // -13. longValueExact throws ArithmeticException if the result does not fit in a long.
        return amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    public String getInvoiceNumber() {
        return m_invoice_number;
    }

    public void setInvoiceNumber(String invoice_number) {
        m_invoice_number = invoice_number;
    }

    public String getUid() {
        return m_uid;
    }

    public void setUid(String uid) {
        m_uid = uid;
    }

    public String getPaymentReference() {
        return m_payment_reference;
    }

    public void setPaymentReference(String payment_reference) {
        m_payment_reference = payment_reference;
    }

    public String getDocumentName() {
        return m_document_name;
    }

    public ERechnungParam setDocumentName(String document_name) {
        m_document_name = document_name;
        return this;
    }

    public String getWaehrungIso() {
        return m_waehrung_iso;
    }

    public Date getIssueDate() {
        return m_issue_date;
    }

    public void setIssueDate(Date issue_date) {
        m_issue_date = issue_date;
    }

    public Date getDeliveryDate() {
        return m_delivery_date;
    }

    public void setDeliveryDate(Date delivery_date) {
        m_delivery_date = delivery_date;
    }

    public Date getDeliveryDateEnd() {
        return m_bis_leistung;
    }

    public void setBisLeistung(Date bis_leistung) {
        m_bis_leistung = bis_leistung;
    }

    public Date getDueDate() {
        return m_due_date;
    }

    public void setDueDate(Date due_date) {
        m_due_date = due_date;
    }

    public String getDueDateDescription() {
        return m_due_date_description;
    }

    public void setDueDateDescription(String due_date_description) {
        m_due_date_description = due_date_description;
    }

    public Party getSender() {
        return m_sender;
    }

    public void setSender(Party sender) {
        m_sender = sender;
    }

    public Party getRecipient() {
        return m_recipient;
    }

    public void setRecipient(Party recipient) {
        m_recipient = recipient;
    }

    public List<InvoiceItem> getItems() {
        return m_items;
    }

    public void setItems(List<InvoiceItem> items) {
        m_items = items;
    }

    /**
     * Seller or buyer. Every getter gives "" for a value that is not set.
     */
    public static class Party {
        private String m_name;
        private String m_street;
        private String m_postal_code;
        private String m_city;
        private String m_country_code;
        private String m_bank_iban;
        private String m_bank_bic;
        private String m_bank_inhaber;
        private String m_tax_code;
        private String m_universal_communication;
        private String m_contact_name;
        private String m_contact_phone;
        private String m_contact_mail;

        /**
         * Sets the address fields together and returns the party for chaining, unlike the single
         * setters below, which return nothing.
         */
        public Party setParty(String name, String street, String postal_code, String city, String country_code) {
            m_name = name;
            m_street = street;
            m_postal_code = postal_code;
            m_city = city;
            m_country_code = country_code;
            return this;
        }

        public Party setBank(String iban, String bic) {
            m_bank_iban = iban;
            m_bank_bic = bic;
            return this;
        }

        public void setBank_inhaber(String bank_inhaber) {
            m_bank_inhaber = bank_inhaber;
        }

        public void setTax_code(String tax_code) {
            m_tax_code = tax_code;
        }

        public void setUniversalCommunication(String universal_communication) {
            m_universal_communication = universal_communication;
        }

        /**
         * An empty string is stored as given; only null turns into "" on reading.
         */
        public void setContact(String name, String phone, String mail) {
            m_contact_name = name;
            m_contact_phone = phone;
            m_contact_mail = mail;
        }

        public String getName() {
            // GetText maps only null to "", so an empty or blank value comes back unchanged.
            return StringHelper.GetText(m_name);
        }

        public String getStreet() {
            return StringHelper.GetText(m_street);
        }

        public String getPostalCode() {
            return StringHelper.GetText(m_postal_code);
        }

        public String getCity() {
            return StringHelper.GetText(m_city);
        }

        public String getCountryCode() {
            return StringHelper.GetText(m_country_code);
        }

        public String getBank_iban() {
            return StringHelper.GetText(m_bank_iban);
        }

        public String getBank_bic() {
            return StringHelper.GetText(m_bank_bic);
        }

        public String getBank_inhaber() {
            return StringHelper.GetText(m_bank_inhaber);
        }

        public String getTax_code() {
            return StringHelper.GetText(m_tax_code);
        }

        public String getUniversalCommunication() {
            return StringHelper.GetText(m_universal_communication);
        }

        public String getContactName() {
            return StringHelper.GetText(m_contact_name);
        }

        public String getContactPhone() {
            return StringHelper.GetText(m_contact_phone);
        }

        public String getContactMail() {
            return StringHelper.GetText(m_contact_mail);
        }
    }

    /**
     * An invoice line: unit price in euros, quantity 1 unless set, unit piece (C62), tax rate in
     * percent.
     */
    public static class InvoiceItem {
        private BigDecimal m_unit_price;
        /**
         * Stays 1 unless SetQuantity or JSON sets it; CalculateAmount multiplies the unit price by
         * it.
         */
        private BigDecimal m_quantity = BigDecimal.ONE;
        private String m_name;
        private String m_description;
        /**
         * Rate in percent as a double, e.g. 19.0 for 19 percent.
         */
        private double m_tax;

        /// For Gson, so that a JSON item without quantity has quantity 1.
        private InvoiceItem() {
        }

        public InvoiceItem(BigDecimal unit_price, String name, String description, double tax) {
            m_unit_price = unit_price;
            m_name = name;
            m_description = description;
            m_tax = tax;
        }

        public InvoiceItem SetQuantity(BigDecimal quantity) {
            m_quantity = quantity;
            return this;
        }

        public BigDecimal getUnitPrice() {
            return m_unit_price;
        }

        public BigDecimal getQuantity() {
            return m_quantity;
        }

        public String getName() {
            return m_name;
        }

        public String getDescription() {
            return m_description;
        }

        public String getUnitCode() {
            // The same fixed code for every line, whatever its name or quantity.
            return "C62";
        }

        public BigDecimal getTax() {
            // BigDecimal.valueOf goes through Double.toString, so 7.7 becomes exactly 7.7 rather
            // than the binary expansion of the double. This keeps the tax sums in CalculateAmount
            // at decimal precision.
            return BigDecimal.valueOf(m_tax);
        }
    }
}
