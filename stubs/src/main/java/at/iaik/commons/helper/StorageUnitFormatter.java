/*
 * Stand-in for IAIK's at.iaik.commons.helper.StorageUnitFormatter: byte counts in
 * human readable units.
 */
package at.iaik.commons.helper;

import java.text.DecimalFormat;

public class StorageUnitFormatter {

  public static final String[] SI_SYMBOLS = { "B", "kB", "MB", "GB", "TB" };

  private final int base;
  private final String[] symbols;

  /**
   * @param binary  1024 instead of 1000 per unit
   * @param symbols unit symbols, smallest first
   */
  public StorageUnitFormatter(boolean binary, String[] symbols) {
    this.base = binary ? 1024 : 1000;
    this.symbols = symbols;
  }

  public String format(long bytes) {
    double value = bytes;
    int unit = 0;
    while (Math.abs(value) >= base && unit < symbols.length - 1) {
      value /= base;
      unit++;
    }
    return new DecimalFormat(unit == 0 ? "0" : "0.0").format(value) + " " + symbols[unit];
  }
}
