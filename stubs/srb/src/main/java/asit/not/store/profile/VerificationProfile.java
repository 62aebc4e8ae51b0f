// Stand-in for the notification library's asit.not.store.profile.VerificationProfile: the certificate that
// notifications of a template are signed with, read from its file.
package asit.not.store.profile;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;

public class VerificationProfile {

	private final File certificate_;

	public VerificationProfile(File certificate) {
		certificate_ = certificate;
	}

	public X509Certificate getCertificate() throws IOException, CertificateException {
		try (InputStream in = new FileInputStream(certificate_)) {
			return new X509Certificate(in);
		}
	}
}
