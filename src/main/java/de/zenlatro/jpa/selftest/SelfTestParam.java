/*
 * Holds one self-test outcome whose private fields Gson writes as the SELFTEST answer; a test
 * starts as failed and counts as passed only after SetOk.
 */
package de.zenlatro.jpa.selftest;

/**
 * Result of one self test of a service, answered as JSON to SELFTEST.
 */
public class SelfTestParam {

    private String m_title;
    private String m_id;
    private boolean m_ok = false;
    private String m_message;

    public SelfTestParam(String title, String id) {
        m_title = title;
        m_id = id;
    }

    public SelfTestParam SetOk() {
        m_ok = true;
        return this;
    }

    public void SetMessage(String message) {
        m_message = message;
    }
}
