/*
 * Stand-in for IAIK's at.iaik.commons.data.DataPackage: data with its mime type.
 */
package at.iaik.commons.data;

public class DataPackage {

  private final String mimeType;
  private final byte[] data;

  public DataPackage(String mimeType, byte[] data) {
    this.mimeType = mimeType;
    this.data = data;
  }

  public String getMimeType() {
    return mimeType;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public String toString() {
    return "DataPackage[" + mimeType + ", " + (data != null ? data.length : 0) + " bytes]";
  }
}
