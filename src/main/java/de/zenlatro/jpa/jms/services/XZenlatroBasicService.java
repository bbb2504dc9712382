/*
 * Runs the shared life cycle of a JMS service. Arguments become system properties, Init opens a
 * session on the topic named by GetService(), and the listener answers SELFTEST, STATUS and STOP
 * there. Meanwhile the main thread blocks in WaitUntilStopped until STOP or StopRunning releases
 * the latch. Init must run before StartSystemMessageListener, and Exit closes the session.
 */
package de.zenlatro.jpa.jms.services;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.selftest.SelfTestParam;

import jakarta.jms.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Base of the JMS services: settings from the arguments, the system messages on the topic
 * GetService() (PARAM_FUNC SELFTEST, STATUS, STOP), the error list and the wait until STOP.
 */
public abstract class XZenlatroBasicService {

    private XDienstSessionHelper m_system_session = null;
    /**
     * Count 1: a single countDown releases every waiter, and further calls change nothing.
     */
    private final CountDownLatch m_stopped = new CountDownLatch(1);
    /**
     * Synchronized so that AddErrorList and the STATUS copy can run on different threads.
     */
    private final List<String> m_error_list = Collections.synchronizedList(new ArrayList<>());

    /// Each argument name=value becomes the system property name, read by Config.
    public static void CheckParams(String[] args) {
        for (String arg : args) {
            int index = arg.indexOf('=');
            if (index > 0) {
                System.setProperty(arg.substring(0, index), arg.substring(index + 1));
            }
        }
    }

    /// The queue of the session of that name.
    public static String GetSession(String name) {
        return name;
    }

    /// Waits the seconds of the setting server_delay.
    public void WaitServerDelay() throws InterruptedException {
        // 1000L makes the product a long, so large delays do not overflow int.
        Thread.sleep(Config.GetServerDelay() * 1000L);
    }

    public void Init() throws Exception {
        m_system_session = new XDienstSessionHelper(GetService());
    }

    public void StartSystemMessageListener() throws Exception {
        m_system_session.StartTopicListener(message -> ComputeSystemMessage(message));
    }

    private void ComputeSystemMessage(Message message) {
        try {
            String func = message.getStringProperty("PARAM_FUNC");
            String response_string = null;
            // A message without PARAM_FUNC makes the switch throw NullPointerException, which the
            // catch below logs; an unknown function leaves the answer null.
            switch (func) {
                case "SELFTEST" -> response_string = GsonHelper.GetGsonString(GetSelfTest());
                case "STATUS" -> {
                    Map<String, Object> status = new LinkedHashMap<>();
                    status.put("m_service", GetService());
                    status.put("m_service_name", GetServiceName());
                    status.put("m_queue", GetQueue());
                    // A copy, so the JSON is built from a snapshot while other threads keep
                    // adding.
                    status.put("m_error_list", new ArrayList<>(m_error_list));
                    response_string = GsonHelper.GetGsonString(status);
                }
                case "STOP" -> StopRunning();
            }
            // Sent for every function, including STOP and unknown ones, which get a null text
            // body; a message without JMSReplyTo gets no answer.
            m_system_session.SetStringResponse(message, response_string);
        } catch (Exception e) {
            LogHelper.Error(e);
        }
    }

    public void StopRunning() {
        m_stopped.countDown();
    }

    public void WaitUntilStopped() throws InterruptedException {
        m_stopped.await();
    }

    public void AddErrorList(String line) {
        m_error_list.add(line);
        LogHelper.Log(line);
    }

    public void Exit() {
        if (m_system_session != null) {
            m_system_session.close();
        }
    }

    protected abstract SelfTestParam GetSelfTest();

    protected abstract String GetServiceName();

    protected abstract String GetService();

    protected abstract String GetQueue();
}
