/*
 * Stand-in for IAIK's at.iaik.commons.parser.ISO8601DateTimeParser: XML Schema date and
 * time values (ISO 8601 profiles) to Date.
 */
package at.iaik.commons.parser;

import java.text.ParseException;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

public final class ISO8601DateTimeParser {

  /** The XML Schema types accepted. */
  public enum Type {
    date(DatatypeConstants.DATE), time(DatatypeConstants.TIME),
    gYearMonth(DatatypeConstants.GYEARMONTH), gYear(DatatypeConstants.GYEAR);

    private final QName schemaType;

    Type(QName schemaType) {
      this.schemaType = schemaType;
    }
  }

  private ISO8601DateTimeParser() {
  }

  /**
   * Parses value as one of the given types.
   * @param trim trim the value first
   */
  public static Date parse(String value, boolean trim, Type[] types) throws ParseException {
    if (value == null) {
      throw new ParseException("No value.", 0);
    }
    String v = trim ? value.trim() : value;
    try {
      XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(v);
      for (Type type : types) {
        if (type.schemaType.equals(cal.getXMLSchemaType())) {
          return cal.toGregorianCalendar().getTime();
        }
      }
      throw new ParseException("\"" + v + "\" is none of " + java.util.Arrays.toString(types) + ".", 0);
    } catch (IllegalArgumentException e) {
      throw new ParseException("\"" + v + "\" is no ISO 8601 value.", 0);
    } catch (DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static Date parseTime(String value, boolean trim) throws ParseException {
    return parse(value, trim, new Type[] { Type.time });
  }
}
