/*
 * Stand-in for IAIK's at.iaik.commons.data.CMSSignedData: a detached CMS signature
 * together with the data it signs.
 */
package at.iaik.commons.data;

public class CMSSignedData {

  private final byte[] cmsSignature;
  private final byte[] dataObject;

  public CMSSignedData(byte[] cmsSignature, byte[] dataObject) {
    this.cmsSignature = cmsSignature;
    this.dataObject = dataObject;
  }

  public byte[] getCmsSignature() {
    return cmsSignature;
  }

  public byte[] getDataObject() {
    return dataObject;
  }
}
