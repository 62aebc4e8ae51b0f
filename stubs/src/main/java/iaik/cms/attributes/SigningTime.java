// Stand-in for IAIK CMS's iaik.cms.attributes.SigningTime: the value of a signing-time attribute.
package iaik.cms.attributes;

import iaik.asn1.structures.AttributeValue;

import java.util.Date;

public class SigningTime extends AttributeValue {

  private final Date date_;

  public SigningTime(Date date) {
    date_ = date;
  }
}
