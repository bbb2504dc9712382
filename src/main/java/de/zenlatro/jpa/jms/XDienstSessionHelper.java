/*
 * Opens one ActiveMQ connection with one non-transacted, auto-acknowledging session for a single
 * destination name, which is used either as a queue or as a topic. Listeners registered through it
 * receive messages on the JMS provider's thread, and SetStringResponse answers through the same
 * session. close ends the connection and, with it, its session, consumers and producers.
 */
package de.zenlatro.jpa.jms;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import jakarta.jms.Connection;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * A JMS connection and session to the broker of the setting broker_url, for the queue or topic of
 * the given name.
 */
public class XDienstSessionHelper {

    private final String m_queue_name;
    private final Connection m_connection;
    private final Session m_session;

    public XDienstSessionHelper(String queue_name) throws JMSException {
        m_queue_name = queue_name;
        m_connection = new ActiveMQConnectionFactory(Config.GetBrokerUrl()).createConnection();
        m_session = m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // start lets delivery begin, so listeners added afterwards receive messages as soon as
        // they are set.
        m_connection.start();
    }

    public void StartQueueListener(MessageListener listener) throws JMSException {
        m_session.createConsumer(m_session.createQueue(m_queue_name)).setMessageListener(listener);
    }

    public void StartTopicListener(MessageListener listener) throws JMSException {
        m_session.createConsumer(m_session.createTopic(m_queue_name)).setMessageListener(listener);
    }

    /// Answers the request on its JMSReplyTo, correlated with its message ID; without JMSReplyTo nobody waits for it.
    public void SetStringResponse(Message request, String text) throws JMSException {
        Destination reply_to = request.getJMSReplyTo();
        if (reply_to == null) {
            return;
        }
        TextMessage response = m_session.createTextMessage(text);
        // The requester matches the answer by correlation ID, so it has to be the request's
        // message ID rather than a new one.
        response.setJMSCorrelationID(request.getJMSMessageID());
        // A new producer for each answer, closed right after sending, because the reply
        // destination can differ from request to request.
        try (MessageProducer producer = m_session.createProducer(reply_to)) {
            producer.send(response);
        }
    }

    public String GetRequestQueue() {
        return m_queue_name;
    }

    public void close() {
        try {
            m_connection.close();
        } catch (JMSException e) {
            // Failures while closing are only logged, so shutdown carries on.
            LogHelper.Error(e);
        }
    }
}
