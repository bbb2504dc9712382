/*
 * Builds a sample invoice parameter object for trying out the e-invoice code and returns it, and
 * main calls it and discards the result. The invoice header, dates, three line items and tax
 * totals are set in one chained call, then the sender and recipient parties are filled in.
 */
package de.zenlatro.erechnung;

import de.zenlatro.core.erechnung.ERechnungParam;
import de.zenlatro.core.helper.MathHelper;
import de.zenlatro.core.helper.MyCalendar;

public class TestMustang {
    public static void main(String[] args) {
        CreateERechnung();
    }
    public static ERechnungParam CreateERechnung() {

        // The first setTaxAmount argument, 250000, equals the sum of the three item amounts
        // (100000 + 50000 + 100000). The second, 28500, is 19.0 percent of the two 19.0-rated
        // items, 150000.
        ERechnungParam invoice_param=new ERechnungParam()
                .setRechnung("123-23","adv_uid_123")
                .setDocumentName("Rechnung an mich")
                .setDates(MyCalendar.currentDate().GetDate(),MyCalendar.currentDate().AddDays(-1).GetDate(),MyCalendar.currentDate().AddDays(14).GetDate())
                .addItem(100000L,"2004 VV-RVG","0.3 Einigungsgebühr (Streitwert 2.000 EUR)",19.0)
                .addItem(50000L,"2004 VV-RVG","0.3 Einigungsgebühr (Streitwert 2.000 EUR)",19.0)
                .addItem(100000L,"2004 VV-RVG","0.3 Einigungsgebühr (Streitwert 2.000 EUR)",0.0)
                .setTaxAmount(250000L, MathHelper.Round(28500.0));

        ERechnungParam.Party sender=invoice_param.getSender();
        ERechnungParam.Party recipient=invoice_param.getRecipient();
        // The sender and recipient are the objects held by invoice_param, so setting them here
        // changes the returned invoice without any further setter call.
        sender.setParty("Max Mustermann","Musterweg 1","12345","Musterstadt","DE")
                .setBank("DE_MAX_123123123","BEVOBA");
        recipient.setParty("Erika Beispiel","Beispielstraße 2","54321","Beispielstadt","DE")
                .setBank("DE_ERIKA_99999999","COMBABLA");

        return invoice_param;
    }
}
