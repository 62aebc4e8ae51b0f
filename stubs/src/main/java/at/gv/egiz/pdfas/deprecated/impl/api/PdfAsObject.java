// Stand-in for PDF-AS 3's PdfAs implementation: finds the signature blocks in the text of a PDF (PDFBox, through
// PdfAS) or in a text, and verifies each through MOA-SP ("moa", the CMS client of at.iaik.commons) as an RSA
// signature (PKCS#1, SHA-256) of what it signs. A signature block is the text
//   Signator: NAME Datum: xsd:dateTime Aussteller: ISSUER-DN Serien-Nr.: SERIAL Methode: urn:pdfsigfilter:ID Signaturwert: BASE64
// A textual one (":text:" in its method) signs the UTF-8 text before it, a binary one the PDF up to the end of the
// revision before the one that added it. The signer certificate is the one of that issuer and (decimal) serial
// number among the certificates in the certificate store folder (else error 313). Verify modes: "binaryOnly" (a
// textual signature is error 317), "semiConservative" (updates are not checked), "fullConservative" (an incremental
// update that adds no signature block is reported after the last signature before it).
package at.gv.egiz.pdfas.deprecated.impl.api;

import at.gv.egiz.pdfas.deprecated.api.PdfAs;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeParameters;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;
import at.gv.egiz.pdfas.deprecated.api.commons.SignatureInformation;
import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.deprecated.api.io.DataSource;
import at.gv.egiz.pdfas.deprecated.api.verify.SignatureCheck;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResults;
import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.gv.egiz.pdfas.deprecated.io.ByteArrayDataSource;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.util.DateTimeUtil;
import at.knowcenter.wag.deprecated.egov.egiz.PdfAS;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;
import at.knowcenter.wag.deprecated.egov.egiz.pdf.NoSignatureHolder;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

public class PdfAsObject implements PdfAs {

	private static final Pattern BLOCK = Pattern.compile("Signator: (.*?) Datum: (\\S+) Aussteller: (.*?) Serien-Nr\\.: (\\d+) "
			+ "Methode: (urn:pdfsigfilter:\\S+) Signaturwert: ([A-Za-z0-9+/= ]+)");
	private static final byte[] EOF = "%%EOF".getBytes(StandardCharsets.US_ASCII);

	private final Properties settings;
	private final File certStore;

	public PdfAsObject(Properties settings, File certStore) {
		this.settings = settings;
		this.certStore = certStore;
	}

	public AnalyzeResult analyze(AnalyzeParameters parameters) throws PdfAsException {
		DataSource document = parameters.getDocument();
		byte[] data = document.getAsByteArray();
		List<Integer> revisions = new ArrayList<Integer>(); // end offsets of the readable revisions of a PDF
		List<Integer> blocks = new ArrayList<Integer>(); // number of signature blocks in each
		String text;
		if ("text/plain".equals(document.getMimeType())) {
			text = new String(data, StandardCharsets.UTF_8).replaceAll("[\\s\\u00A0]+", " ").trim();
		} else {
			text = null;
			for (int end : revisionEnds(data)) {
				try {
					text = PdfAS.extractNormalizedTextTextual(new ByteArrayPdfDataSourceImpl(Arrays.copyOf(data, end)));
				} catch (PresentableException e) {
					if (end < data.length) {
						continue; // not a revision of its own (e.g. the first part of a linearized PDF)
					}
					throw e;
				} catch (RuntimeException e) {
					throw new PdfAsException("Unable to process the document: " + e, e);
				}
				revisions.add(end);
				Matcher m = BLOCK.matcher(text);
				int n = 0;
				while (m.find()) {
					n++;
				}
				blocks.add(n);
			}
		}
		List<SignatureInformation> signatures = new ArrayList<SignatureInformation>();
		Matcher m = BLOCK.matcher(text);
		while (m.find()) {
			boolean textual = m.group(5).contains(":text:");
			if (textual && "binaryOnly".equals(parameters.getVerifyMode())) {
				throw new PresentableException(317, "The document holds a textual signature; only binary ones are verified.", null);
			}
			X509Certificate signer = certificate(m.group(3), new BigInteger(m.group(4)));
			byte[] signed;
			if (textual) {
				signed = text.substring(0, m.start()).trim().getBytes(StandardCharsets.UTF_8);
			} else {
				int r = 0;
				while (r < blocks.size() && blocks.get(r) <= signatures.size()) {
					r++;
				}
				signed = Arrays.copyOf(data, r > 0 && r < blocks.size() ? revisions.get(r - 1) : 0);
			}
			String value = m.group(6).replace(" ", "");
			if (signer.getPublicKey() instanceof RSAPublicKey) {
				int length = (((RSAPublicKey) signer.getPublicKey()).getModulus().bitLength() + 7) / 8;
				value = value.substring(0, Math.min(value.length(), (length + 2) / 3 * 4));
			}
			try {
				signatures.add(new SignatureInformation(textual ? "textual" : "binary", signed, Base64.getDecoder().decode(value),
						signer, DateTimeUtil.parseXMLDateTimeString(m.group(2))));
			} catch (Exception e) {
				throw new PdfAsException("Invalid signature block: " + m.group(), e);
			}
		}
		Set<NoSignatureHolder> noSignatures = new LinkedHashSet<NoSignatureHolder>();
		for (int r = 1; r < blocks.size() && "fullConservative".equals(parameters.getVerifyMode()); r++) {
			if (blocks.get(r) > 0 && blocks.get(r).equals(blocks.get(r - 1))) {
				noSignatures.add(new NoSignatureHolder(blocks.get(r)));
			}
		}
		return new AnalyzeResult(signatures, new ArrayList<NoSignatureHolder>(noSignatures));
	}

	/** The offsets after each %%EOF marker and its line end. */
	private static List<Integer> revisionEnds(byte[] pdf) {
		List<Integer> ends = new ArrayList<Integer>();
		for (int i = 0; i + EOF.length <= pdf.length; i++) {
			if (Arrays.equals(EOF, Arrays.copyOfRange(pdf, i, i + EOF.length))) {
				int end = i + EOF.length;
				end += end < pdf.length && pdf[end] == '\r' ? 1 : 0;
				end += end < pdf.length && pdf[end] == '\n' ? 1 : 0;
				ends.add(end);
			}
		}
		if (ends.isEmpty()) {
			ends.add(pdf.length);
		}
		return ends;
	}

	private X509Certificate certificate(String issuer, BigInteger serial) throws PresentableException {
		File[] files = certStore.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try (InputStream in = new FileInputStream(files[i])) {
				X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
				if (c.getSerialNumber().equals(serial) && c.getIssuerX500Principal().equals(new X500Principal(issuer))) {
					return c;
				}
			} catch (Exception e) {
				// not a certificate or not the issuer's name
			}
		}
		throw new PresentableException(313, "Signer certificate not found: " + issuer + ", serial number " + serial + ".", null);
	}

	public VerifyResults verify(VerifyAfterAnalysisParameters parameters) throws PdfAsException {
		if (!"moa".equals(parameters.getSignatureDevice())) {
			throw new PdfAsException("Unknown signature device: " + parameters.getSignatureDevice(), null);
		}
		final List<VerifyResult> results = new ArrayList<VerifyResult>();
		for (SignatureInformation s : parameters.getAnalyzeResult().getSignatures()) {
			Date time = parameters.getVerificationTime() != null ? parameters.getVerificationTime() : s.getSigningTime();
			try {
				SignedData cms = new SignedData(s.getSignedData(), SignedData.EXPLICIT);
				cms.setCertificates(new iaik.x509.X509Certificate[] { new iaik.x509.X509Certificate(s.getSignerCertificate().getEncoded()) });
				SignerInfo signer = new SignerInfo(new IssuerAndSerialNumber(s.getSignerCertificate()), AlgorithmID.sha256, null);
				signer.setSignatureValue(s.getSignatureValue());
				cms.addSignerInfo(signer);
				VerifyCMSSignatureClient client = new VerifyCMSSignatureClient();
				client.setEndpointAddress(settings.getProperty("moa.sp.url"));
				client.setTrustProfileID(settings.getProperty("moa.sp.trustprofile"));
				client.setCMSSignature(cms.getEncoded());
				client.setDataObject(s.getSignedData());
				client.setDateOfVerification(time);
				results.add(result(client.sendVerifyCMSSignatureRequest(), s, time, parameters.isReturnHashInputData()));
			} catch (Exception e) {
				throw new PdfAsException("Verification through MOA-SP failed: " + e.getMessage(), e);
			}
		}
		return () -> results;
	}

	private static VerifyResult result(final VerifyCMSSignatureResponse r, final SignatureInformation s, final Date time,
			final boolean returnSignedData) {
		return new VerifyResult() {
			public X509Certificate getSignerCertificate() {
				return r.getSubjectCertificate();
			}

			public SignatureCheck getCertificateCheck() {
				return r::getCertificateCheckCode;
			}

			public SignatureCheck getValueCheckCode() {
				return r::getSignatureCheckCode;
			}

			/** A PDF-AS signature has no signature manifest; none is needed. */
			public SignatureCheck getManifestCheckCode() {
				return () -> 0;
			}

			public boolean isQualifiedCertificate() {
				return r.isQualifiedCertificate();
			}

			public boolean isPublicAuthority() {
				return r.isPublicAuthority();
			}

			public String getPublicAuthorityCode() {
				return r.getPublicAuthorityCode();
			}

			public String getSecureSignatureCreationDevice() {
				return r.getSecureSignatureCreationDevice();
			}

			public String getIssuerCountryCode() {
				return r.getIssuerCountryCode();
			}

			public Date getVerificationTime() {
				return time;
			}

			public Date getSigningTime() {
				return s.getSigningTime();
			}

			public String getSignatureType() {
				return s.getSignatureType();
			}

			public DataSource getSignedData() {
				return new ByteArrayDataSource(s.getSignedData(), "textual".equals(s.getSignatureType()) ? "text/plain" : "application/pdf");
			}

			public String getHashInputData() {
				return returnSignedData ? Base64.getEncoder().encodeToString(s.getSignedData()) : null;
			}

			public String getTSLIssuerCountryCode() {
				return r.getTslIssuerCountryCode();
			}

			public String getServiceTypeStatus() {
				return r.getServiceTypeStatus();
			}

			public String getServiceTypeIdentifier() {
				return r.getServiceTypeIdentifier();
			}

			public String getQualifiedSource() {
				return r.getQualifiedSource();
			}

			public List<String> getQualifiers() {
				return r.getQualifiers();
			}

			public List<String> getAdditionalServiceInformation() {
				return r.getAdditionalServiceInformation();
			}
		};
	}

}
