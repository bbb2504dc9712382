/*
 * Immutable wrapper of a local date-time with no zone. Each operation returns a new instance, and
 * the system default zone applies only when GetDate converts it to a Date.
 */
package de.zenlatro.core.helper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * A point in time in the local time zone.
 */
public class MyCalendar {

    public static final String DATUM_ZEIT_FORMAT = "dd.MM.yyyy HH:mm:ss";

    private final LocalDateTime m_date_time;

    private MyCalendar(LocalDateTime date_time) {
        m_date_time = date_time;
    }

    public static MyCalendar currentDateTime() {
        return new MyCalendar(LocalDateTime.now());
    }

    /// Today at 00:00.
    public static MyCalendar currentDate() {
        return new MyCalendar(LocalDate.now().atStartOfDay());
    }

    public MyCalendar AddDays(int days) {
        // plusDays keeps the local clock time across daylight saving changes.
        return new MyCalendar(m_date_time.plusDays(days));
    }

    public Date GetDate() {
        return Date.from(m_date_time.atZone(ZoneId.systemDefault()).toInstant());
    }

    public String GetDatumZeit() {
        // Uses the same pattern as GsonHelper's default, so log stamps and JSON dates read alike.
        return m_date_time.format(DateTimeFormatter.ofPattern(DATUM_ZEIT_FORMAT));
    }
}
