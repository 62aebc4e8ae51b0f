/*
 * Stand-in for IAIK's at.iaik.commons.helper.DurationUnitFormatter: milliseconds in
 * human readable units.
 */
package at.iaik.commons.helper;

import java.text.NumberFormat;

public class DurationUnitFormatter {

  private final NumberFormat numberFormat;

  public DurationUnitFormatter(NumberFormat numberFormat) {
    this.numberFormat = numberFormat;
  }

  public String format(long millis) {
    if (millis < 1000) {
      return numberFormat.format(millis) + " ms";
    }
    if (millis < 60000) {
      return numberFormat.format(millis / 1000d) + " s";
    }
    return numberFormat.format(millis / 60000d) + " min";
  }
}
