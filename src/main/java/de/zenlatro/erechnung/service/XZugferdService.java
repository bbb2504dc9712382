/*
 * Runs a queue-driven service that validates ZUGFeRD PDFs or XML, exports e-invoice XML into a
 * PDF, and parses e-invoice data back into an ERechnungParam. main prepares configuration, logging
 * and Gson, then constructs the service, waits, initialises it and starts the system and request
 * listeners. It then blocks until the service is stopped and always calls Exit before clearing the
 * temp directory and ending the JVM. Each request message goes from ComputeMessage to
 * ComputeMessageEx and then ComputeZugferdFunc, which dispatches on the PARAM_FUNC property. The
 * resulting string is sent back through the shared m_request_session.
 */
package de.zenlatro.erechnung.service;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.erechnung.EPdfExportParam;
import de.zenlatro.core.erechnung.ERechnungParam;
import de.zenlatro.core.erechnung.EValidationResult;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.erechnung.MustangZugferdHelper;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.selftest.SelfTestParam;

import jakarta.jms.Message;
import jakarta.jms.TextMessage;

import java.io.File;

public class XZugferdService extends XZenlatroBasicService {

    /**
     * Created in the constructor for the "ZUGFERD" session and used to listen, reply and name the
     * queue. Exit closes it.
     */
    XDienstSessionHelper m_request_session = null;

    public static void main(String[] args) throws Exception {

        Config.SetProgramName("ZUGFeRD Service");
        LogHelper.Init();

        Config.GetTempDir();
        CheckParams(args);

        // A failure here is only printed, so startup continues.
        try {
            GsonHelper.CreateBuilder(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Config.PrintClasspath();

        LogHelper.Log("start zugferd service");
        LogHelper.Log("local queue: '" + GetSession("ZUGFERD") + "'");
        // Kept null until construction succeeds, so the finally block skips Exit when the
        // constructor throws.
        XZugferdService receiver = null;
        try {
            receiver = new XZugferdService();
            receiver.WaitServerDelay();
            receiver.Init();
            receiver.StartSystemMessageListener();
            receiver.StartMessageListener();
            receiver.WaitUntilStopped();
        } catch (Exception e) {
            LogHelper.Log("cancel: " + e.getLocalizedMessage());
            LogHelper.Error(e);
        } finally {
            if (receiver != null){
                receiver.Exit();
            }
        }

        // Reached on both the normal and the failed path, after Exit has run.
        FileHelper.ClearDir(Config.GetDocServiceTempDir());

        System.out.println("end zugferd service");
        System.exit(0);
    }

    public XZugferdService() throws Exception {
        m_request_session = new XDienstSessionHelper(GetSession("ZUGFERD"));
    }

    @Override
    public void Exit() {
        super.Exit();
        // The base class shuts down first, and only then is the request session closed.
        m_request_session.close();
    }

    protected SelfTestParam GetSelfTest() {
        // Always reports success; nothing is actually checked.
        SelfTestParam param = new SelfTestParam("Interne Überprüfung", "ID_MESSAGE_ZUGFERD_INTERN").SetOk();
        param.SetMessage("Keine Fehler gefunden");
        return param;
    }

    @Override
    public void Init() throws Exception {
        super.Init();
    }

    private void StartMessageListener() throws Exception {
        m_request_session.StartQueueListener(message -> ComputeMessage(message));
    }

    /**
     * No error escapes to the listener. An OutOfMemoryError is logged and recorded twice in the
     * error list, and StopRunning is called. Its catch must come before Throwable, which would
     * otherwise take it. Any other Throwable is only logged and recorded.
     */
    public void ComputeMessage(Message message) {
        try {
            ComputeMessageEx(message);
        } catch (OutOfMemoryError memory_error) {
            LogHelper.Error(memory_error);

            AddErrorList(MyCalendar.currentDateTime().GetDatumZeit() + " Message Error: OutOfMemory");
            AddErrorList(MyCalendar.currentDateTime().GetDatumZeit() + " Restart enforced");
            StopRunning();
        } catch (Throwable e) {
            LogHelper.Error(e);
            AddErrorList(MyCalendar.currentDateTime().GetDatumZeit() + " Message Error: " + e.getLocalizedMessage());
        }
    }

    public void ComputeMessageEx(Message message) throws Exception {
        // Non-text messages are ignored and get no response.
        if (message instanceof TextMessage) {
            TextMessage text_message = (TextMessage) message;
            String response_string = ComputeZugferdFunc(text_message);
            // For an unknown function, response_string is null and is still passed on.
            m_request_session.SetStringResponse(message, response_string);
        }
    }

    private String ComputeZugferdFunc(TextMessage textmessage) throws Exception {
        // A missing PARAM_FUNC makes the string switch throw NullPointerException, which
        // ComputeMessage records, and no response is sent.
        String func = textmessage.getStringProperty("PARAM_FUNC");
        String json = textmessage.getText();

        switch (func) {
            case "GET_VALIDATION_FROM_FILE" -> {
                String filename = textmessage.getStringProperty("PARAM_FILENAME");
                File pdf_file = new File(filename);
                // Only an existing regular file is validated. Otherwise an error result naming the
                // file is returned as JSON.
                if (pdf_file.exists() && pdf_file.isFile()) {
                    EValidationResult result = MustangZugferdHelper.Validate(pdf_file);
                    return GsonHelper.GetGsonString(result);
                }
                EValidationResult result = new EValidationResult().SetError(pdf_file.getName(),"Kein gültiges Pdf-File");
                return GsonHelper.GetGsonString(result);
            }
            case "GET_VALIDATION_FROM_XML" -> {
                String filename = textmessage.getStringProperty("PARAM_FILENAME");
                String xml_string = textmessage.getStringProperty("PARAM_XML");
                // A null or blank XML property yields an error result without calling the
                // validator.
                if (xml_string == null || xml_string.isBlank()){
                    EValidationResult result = new EValidationResult().SetError(filename, "Kein gültigee Xml-String");
                    return GsonHelper.GetGsonString(result);
                }
                EValidationResult result = MustangZugferdHelper.Validate(xml_string,filename);
                return GsonHelper.GetGsonString(result);
            }
            case "EXPORT_ERECHNUNG_RETURN_INVOICE" -> {
                // The message body is parsed into the export parameters, whose m_erechnung
                // supplies the invoice data.
                EPdfExportParam param = (EPdfExportParam) GsonHelper.GetGsonObject(json, EPdfExportParam.class);

                String invoice_xml = MustangZugferdHelper.GetInvoiceXml(param.m_erechnung);
                MustangZugferdHelper.Export(invoice_xml, param.getInputPdf(), param.getOutputPdf(), param.getCreator());
                SetAllPermission(param.getOutputPdf());

                // The generated XML, not the PDF, is returned, encoded as a JSON string.
                return GsonHelper.GetGsonString(invoice_xml);
            }
            case "GET_INVOICE_FROM_ERECHNUNG" -> {
                ERechnungParam erechnung = MustangZugferdHelper.GetERechnung(json);
                return GsonHelper.GetGsonString(erechnung);
            }
        }
        // Reached only for a PARAM_FUNC value not matched above.
        return null;
    }

    private void SetAllPermission(File out_file) {
        // File permissions are changed only on non-Windows systems.
        if (!Config.IsWindows()) {
            FileHelper.SetAllPermissions(out_file);
        }
    }

    public String GetServiceName() {
        return "ZUGFeRD Service";
    }

    public String GetService() {
        return "SERVICE_ZUGFERD";
    }

    protected String GetQueue() {
        return m_request_session.GetRequestQueue();
    }

}
