/*
 * Parses byte arrays with Bouncy Castle as an ASN.1 ContentInfo and accepts only the signedData
 * content type. The signed flag comes from the SignerInfo count, so a container with no signers is
 * accepted but left unsigned. Parse and structure errors are logged at debug level and reject the
 * candidate.
 */
package at.asit.formatdetection.impl.cms;

import at.asit.formatdetection.AbstractFormatDetector;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * Format detector for CMS/PKCS#7 signed data (ASN.1 ContentInfo of content type id-signedData). It is signed if it
 * holds at least one SignerInfo.
 */
public class CMSFormatDetector extends AbstractFormatDetector {

	private final Logger log = Logger.getLogger(this.getClass());

	public boolean accept(Object candidate) {
		if (!(candidate instanceof byte[])) {
			return false;
		}
		try {
			ContentInfo contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray((byte[]) candidate));
			// Other content types, such as plain or enveloped data, are rejected without touching
			// the signed flag.
			if (!CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
				return false;
			}
			this.setSigned(SignedData.getInstance(contentInfo.getContent()).getSignerInfos().size() > 0);
			return true;
		} catch (IOException e) {
			log.debug("Not ASN.1: " + e.getMessage());
		} catch (RuntimeException e) {
			log.debug("Not CMS signed data: " + e.getMessage());
		}
		return false;
	}

}
