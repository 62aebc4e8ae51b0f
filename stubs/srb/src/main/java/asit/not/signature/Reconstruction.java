// Stand-in for the notification library's asit.not.signature.Reconstruction: rebuilds the signature of a
// notification whose signature value is known only from its print, through the asit library's MoaUtils.
package asit.not.signature;

import asit.moa.client.util.MoaUtils;

import iaik.ixsil.algorithms.Transform;
import iaik.x509.X509Certificate;

import java.security.KeyPairGenerator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Reconstruction {

	/**
	 * Puts into doc the signature the notification was signed with (see MoaUtils.generateNotificationSignature)
	 * for the certificate. Its dsig:SignatureValue is made with a key of the moment: the caller replaces it with
	 * the printed one. No dsig:Manifest is built: the callers give no manifestElements.
	 * 
	 * @return doc
	 */
	public static Document generateNotificationSignature(Document doc, String signatureId, String referenceId,
			String signedPropertiesId, String signingTime, Transform[] transforms, String signatureParentXPath,
			int position, X509Certificate cert, List<Element> manifestElements, String manifestId) throws Exception {
		return MoaUtils.generateNotificationSignature(doc, signatureId, referenceId, signedPropertiesId, signingTime,
				transforms, signatureParentXPath, position, KeyPairGenerator.getInstance("RSA").generateKeyPair()
						.getPrivate(), cert);
	}
}
