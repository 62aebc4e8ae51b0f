/*
 * Stand-in for IAIK's at.iaik.commons.delivery.Attachment: a DataPackage with a file name.
 */
package at.iaik.commons.delivery;

import at.iaik.commons.data.DataPackage;

public class Attachment extends DataPackage {

  private final String fileName;

  public Attachment(String fileName, String mimeType, byte[] data) {
    super(mimeType, data);
    this.fileName = fileName;
  }

  public Attachment(String fileName, DataPackage dataPackage) {
    this(fileName, dataPackage.getMimeType(), dataPackage.getData());
  }

  public String getFileName() {
    return fileName;
  }
}
