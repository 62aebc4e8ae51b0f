/*
 * Stand-in for IAIK's at.iaik.commons.util.DateTimeUtil: formatting and parsing
 * date/time values.
 */
package at.iaik.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public final class DateTimeUtil {

  private DateTimeUtil() {
  }

  /** e.g. "2024-05-01T12:30:00Z" */
  public static String formatUTCDateTimeString(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(date);
  }

  /** xsd:dateTime in the local time zone, e.g. "2024-05-01T14:30:00.000+02:00" */
  public static String formatXMLDateTimeString(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
  }

  /** Parses an xsd:dateTime. */
  public static Date parseXMLDateTimeString(String value) throws ParseException {
    try {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim()).toGregorianCalendar().getTime();
    } catch (IllegalArgumentException e) {
      throw new ParseException("\"" + value + "\" is no xsd:dateTime.", 0);
    } catch (DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The day of date with the time of day of time (date alone if time is null). */
  public static Date mergeDateTime(Date date, Date time) {
    if (time == null) {
      return date;
    }
    Calendar d = Calendar.getInstance();
    d.setTime(date);
    Calendar t = Calendar.getInstance();
    t.setTime(time);
    for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
      d.set(field, t.get(field));
    }
    return d.getTime();
  }
}
