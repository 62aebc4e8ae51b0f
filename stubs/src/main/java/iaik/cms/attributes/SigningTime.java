// Stand-in for IAIK CMS's iaik.cms.attributes.SigningTime: the value of the CMS signing-time attribute.
package iaik.cms.attributes;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;

public class SigningTime extends AttributeValue {

  private final Date signingTime_;

  public SigningTime(Date signingTime) {
    signingTime_ = signingTime;
  }

  public ObjectID getAttributeType() {
    return new ObjectID(CMSAttributes.signingTime.getId());
  }

  public ASN1Encodable toASN1Object() {
    return new Time(signingTime_);
  }
}
