/*
 * End-to-end tests of the ZUGFeRD service, driven only through JMS text messages whose PARAM_FUNC
 * string property picks the function. Work requests go to the ZUGFERD queue and system commands to
 * the SERVICE_ZUGFERD topic. Request sends each message with its own reply-to queue, waits for the
 * answer and checks its correlation, and the JSON answers are parsed with Gson. Every test shares
 * the static broker, session, temp directory and child process, so the @Order values fix the
 * sequence. Test 5 also runs a second, in-process instance against the same broker.
 */
package de.zenlatro.erechnung.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.core.erechnung.ERechnungParam;
import de.zenlatro.core.erechnung.EValidationResult;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.erechnung.MustangZugferdHelper;
import de.zenlatro.erechnung.MustangZugferdHelperTest;
import de.zenlatro.erechnung.TestMustang;

import jakarta.jms.Connection;
import jakarta.jms.Destination;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TextMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs the service's main in its own JVM against an embedded broker and talks to it over JMS, as
 * its users do. The last test stops it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class XZugferdServiceTest {

    static BrokerService m_broker;
    static Process m_service;
    static File m_dir;
    static Connection m_connection;
    static Session m_session;

    @BeforeAll
    static void StartService() throws Exception {
        m_broker = new BrokerService();
        m_broker.setBrokerName("zugferd_test");
        m_broker.setPersistent(false);
        m_broker.setUseJmx(false);
        // Port 0 asks for any free port, and the connect string read from the connector is handed
        // to the child JVM as its broker_url argument.
        String broker_url = m_broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
        m_broker.start();
        m_dir = Files.createTempDirectory("zugferd_test").toFile();
        // The child uses the same Java home and class path as the test, so it runs the classes
        // under test; stdout and stderr are merged into service.log, which test 6 reads.
        m_service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            XZugferdService.class.getName(), "broker_url=" + broker_url)
            .redirectErrorStream(true).redirectOutput(new File(m_dir, "service.log")).start();
        // The test side connects in-VM by broker name, and create=false makes it fail rather than
        // start a second embedded broker if the name does not match.
        m_connection = new ActiveMQConnectionFactory("vm://zugferd_test?create=false").createConnection();
        m_connection.start();
        // One non-transacted, auto-acknowledging session is shared by every test, so requests are
        // made one after another.
        m_session = m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @AfterAll
    static void StopBroker() throws Exception {
        // Forcible destroy keeps the child from outliving the run when test 6 failed before
        // stopping it.
        m_service.destroyForcibly();
        m_connection.close();
        m_broker.stop();
    }

    /// Sends the request with PARAM_FUNC and the properties, and gives the correlated answer.
    static String Request(Destination destination, String func, String text, String... properties) throws Exception {
        TextMessage request = m_session.createTextMessage(text);
        request.setStringProperty("PARAM_FUNC", func);
        // Properties come as name/value pairs, for example ("PARAM_FILENAME", path) sets one
        // property; an odd count throws ArrayIndexOutOfBoundsException.
        for (int index = 0; index < properties.length; index += 2) {
            request.setStringProperty(properties[index], properties[index + 1]);
        }
        // A new temporary queue per request keeps answers from different requests apart.
        TemporaryQueue reply_to = m_session.createTemporaryQueue();
        request.setJMSReplyTo(reply_to);
        try (MessageProducer producer = m_session.createProducer(destination)) {
            producer.send(request);
        }
        // Waits up to 120000 ms, two minutes; on timeout receive gives null and the assert fails.
        TextMessage response = (TextMessage) m_session.createConsumer(reply_to).receive(120000);
        assertNotNull(response, "no answer to " + func);
        // The service must copy the request's message ID into the answer's correlation ID.
        assertEquals(request.getJMSMessageID(), response.getJMSCorrelationID());
        return response.getText();
    }

    static String Request(String func, String text, String... properties) throws Exception {
        return Request(m_session.createQueue("ZUGFERD"), func, text, properties);
    }

    static EValidationResult Validation(String json) {
        return (EValidationResult) GsonHelper.GetGsonObject(json, EValidationResult.class);
    }

    @Test
    @Order(1)
    void ValidationFromFile() throws Exception {
        // A file that does not exist in the temp directory still yields a result, with status
        // invalid and the German message as the first exception.
        EValidationResult result = Validation(Request("GET_VALIDATION_FROM_FILE", "", "PARAM_FILENAME", new File(m_dir, "fehlt.pdf").getPath()));
        assertEquals("invalid", result.summary.status);
        assertEquals("Kein gültiges Pdf-File", result.messages.exceptions.get(0).value);

        File pdf = MustangZugferdHelperTest.CreatePdf(new File(m_dir, "plain.pdf"));
        result = Validation(Request("GET_VALIDATION_FROM_FILE", "", "PARAM_FILENAME", pdf.getPath()));
        assertEquals("plain.pdf", result.filename);
        // A plain generated PDF fails as not PDF/A-3, reported as the second PDF error.
        assertEquals("Not a PDF/A-3", result.pdf.messages.errors.get(1).value);
    }

    @Test
    @Order(2)
    void ValidationFromXml() throws Exception {
        String xml = MustangZugferdHelper.GetInvoiceXml(TestMustang.CreateERechnung());
        // The invoice from TestMustang breaks rule BR-S-02, and the given file name is echoed
        // back.
        EValidationResult result = Validation(Request("GET_VALIDATION_FROM_XML", "", "PARAM_XML", xml, "PARAM_FILENAME", "r.xml"));
        assertEquals("r.xml", result.filename);
        assertTrue(result.xml.messages.errors.get(0).value.contains("BR-S-02"));

        // Blank XML still answers with a result carrying the file name rather than no answer.
        result = Validation(Request("GET_VALIDATION_FROM_XML", "", "PARAM_XML", " ", "PARAM_FILENAME", "leer.xml"));
        assertEquals("invalid", result.summary.status);
        assertEquals("leer.xml", result.filename);
    }

    @Test
    @Order(3)
    void ExportAndInvoiceFromERechnung() throws Exception {
        File input = MustangZugferdHelperTest.CreatePdf(new File(m_dir, "in.pdf"));
        File output = new File(m_dir, "out.pdf");
        // The map keys are the field names the export function reads from its JSON body.
        String json = GsonHelper.GetGsonString(Map.of("m_erechnung", TestMustang.CreateERechnung(),
            "m_input_pdf", input.getPath(), "m_output_pdf", output.getPath(), "m_creator", "test"));
        // The answer is a JSON string holding the invoice XML, so it is parsed as String.
        String xml = (String) GsonHelper.GetGsonObject(Request("EXPORT_ERECHNUNG_RETURN_INVOICE", json), String.class);
        assertTrue(xml.contains("<ram:ID>123-23</ram:ID>"), xml);
        assertEquals("valid", MustangZugferdHelper.Validate(output).pdf.summary.status);
        // The written PDF must be writable by others.
        assertTrue(Files.getPosixFilePermissions(output.toPath()).contains(PosixFilePermission.OTHERS_WRITE));

        // Round trip: the XML just produced is turned back into an ERechnungParam, and number, due
        // date and amounts must match the source invoice.
        ERechnungParam erechnung = (ERechnungParam) GsonHelper.GetGsonObject(Request("GET_INVOICE_FROM_ERECHNUNG", xml), ERechnungParam.class);
        assertEquals("123-23", erechnung.getInvoiceNumber());
        assertEquals(TestMustang.CreateERechnung().getDueDate(), erechnung.getDueDate());
        assertEquals(250000, erechnung.m_net_amount);
        assertEquals(28500, erechnung.m_tax_amount);
    }

    @Test
    @Order(4)
    void SystemMessagesAndErrorList() throws Exception {
        Destination system = m_session.createTopic("SERVICE_ZUGFERD");
        String selftest = Request(system, "SELFTEST", "");
        assertTrue(selftest.contains("\"m_id\":\"ID_MESSAGE_ZUGFERD_INTERN\""), selftest);
        assertTrue(selftest.contains("\"m_ok\":true"), selftest);

        // A message with no PARAM_FUNC and no reply-to gets no answer; the normal request after it
        // shows the service still works, and STATUS must then list a Message Error.
        try (MessageProducer producer = m_session.createProducer(m_session.createQueue("ZUGFERD"))) {
            producer.send(m_session.createTextMessage("ohne PARAM_FUNC"));
        }
        Request("GET_VALIDATION_FROM_XML", "", "PARAM_XML", "", "PARAM_FILENAME", "danach.xml");
        String status = Request(system, "STATUS", "");
        assertTrue(status.contains("\"m_service\":\"SERVICE_ZUGFERD\",\"m_service_name\":\"ZUGFeRD Service\",\"m_queue\":\"ZUGFERD\""), status);
        assertTrue(status.contains("Message Error"), status);
    }

    @Test
    @Order(5)
    void OutOfMemoryStopsTheService() throws Exception {
        // The in-process instance takes broker_url from this system property and joins the same
        // embedded broker in-VM.
        System.setProperty("broker_url", "vm://zugferd_test?create=false");
        XZugferdService service = new XZugferdService();
        // Every property read throws OutOfMemoryError, so ComputeMessage meets it at its first
        // lookup; the service must then stop itself.
        service.ComputeMessage(new ActiveMQTextMessage() {
            @Override
            public String getStringProperty(String name) {
                throw new OutOfMemoryError();
            }
        });
        // The preemptive timeout aborts the wait after 10 seconds instead of letting the test
        // hang.
        assertTimeoutPreemptively(Duration.ofSeconds(10), service::WaitUntilStopped);
        service.Exit();
    }

    @Test
    @Order(6)
    void StopEndsTheService() throws Exception {
        // STOP goes to the system topic without a reply-to, and the child must exit with code 0
        // within 60 seconds.
        try (MessageProducer producer = m_session.createProducer(m_session.createTopic("SERVICE_ZUGFERD"))) {
            TextMessage stop = m_session.createTextMessage();
            stop.setStringProperty("PARAM_FUNC", "STOP");
            producer.send(stop);
        }
        assertTrue(m_service.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, m_service.exitValue());
        String log = Files.readString(new File(m_dir, "service.log").toPath());
        assertTrue(log.contains("start zugferd service"), log);
        assertTrue(log.contains("local queue: 'ZUGFERD'"), log);
        // The log must end with the end line, so nothing may be written after it.
        assertTrue(log.endsWith("end zugferd service\n"), log);
    }
}
