/*
 * Verifies an ASiC container by sending its bytes to a remote verification service, configured
 * with a trust profile and endpoint, and turns the response into a VerificationRecord. verify
 * starts with the "asics" variant and switches to "asice" based on the file name, a "mimetype"
 * entry or the ZIP archive comment (read by getComment). If the first request throws, it retries
 * once as "asice". Each signature result becomes a SignatureVerificationResult. When a temporary
 * copy of the container was opened, each result also gets a ZIP of its signed files built by
 * prepareSignedData, and that copy is closed and deleted at the end.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import asit.moa.client.verify.ASICXMLSignatureResultImpl;

import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult;
import at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureClient;
import at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * ASIC Verification Client
 *
 */
public class ASICVerifyClientImpl extends AbstractVerifyClient {

	/**
	 * Used only to warn when the temporary ZIP file cannot be closed.
	 */
	private final Logger log = Logger.getLogger(this.getClass());

	/**
	 * Signature of the ZIP "end of central directory" record, which precedes the archive comment
	 */
	private static final byte[] eocdHeader = new byte[]{0x50, 0x4B, 0x05, 0x06};

	/**
	 * Gets the comment for a ZIP-file-candidate.
	 *
	 * @param bytes
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String getComment(byte[] bytes) throws UnsupportedEncodingException {
		// eocdCounter counts how many consecutive bytes so far match eocdHeader, and resets to
		// zero on any mismatch.
		int eocdCounter = 0;
		int i;
		int commentLength = 0;
		int segmentLengthOffset = 20;
		// The scan stops at the first complete header. If none is found, segmentLengthOffset stays
		// 20 and bytes 20 and 21 are read.
		for (i = 0; i < bytes.length - 4; i++) {
			if (bytes[i] == eocdHeader[eocdCounter]) {
				eocdCounter++;
			} else eocdCounter = 0;
			if (eocdCounter == eocdHeader.length) {
				// i is the index of the header's last byte, so the offset becomes i + 16, which is
				// 19 bytes after the record start. For example, a header ending at i = 100 gives
				// offset 116.
				segmentLengthOffset += i - 4;

				break;
			}
		}

		// The two bytes at the offset and the offset + 1 are combined with the first byte as the
		// high byte.
		ByteBuffer bb = ByteBuffer.wrap(new byte[]{bytes[segmentLengthOffset], bytes[segmentLengthOffset+1]});
		bb.order(ByteOrder.BIG_ENDIAN);
		// getShort is signed, so a length of 0x8000 or more comes out negative and yields an empty
		// comment.
		commentLength = bb.getShort();

		String comment = "";
		// The text starts three bytes after the offset, 22 bytes after the record start. In the
		// example above that is index 119. Each byte is cast directly to a char with no charset
		// decoding.
		for (i = segmentLengthOffset + 3; i < segmentLengthOffset + 3 + commentLength; i++) {
			comment += (char)bytes[i];
		}
		return comment;
	}

	/**
	 * Creates an Attachment with the signed files
	 *
	 * @param filenames names of the signed files
	 * @param zipFile zip file
	 * @return File-Attachment
	 * @throws IOException
	 */
	public Attachment prepareSignedData(List<String> filenames, ZipFile zipFile) throws IOException {
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		byte[] buffer = new byte[8192];
		InputStream is;
		int n;
		// Names are URL-decoded before matching entry names, so "a%20b.txt" matches the entry "a
		// b.txt".
		List<String> filenames_decoded = new ArrayList<>();
		for(String filename : filenames) {
			filenames_decoded.add(URLDecoder.decode(filename));
		}
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// Entries are copied in archive order, and only those named in filenames; an empty
			// list yields an empty ZIP.
			if (filenames_decoded.contains(entry.getName())) {
				// Only the entry name is carried over; the new entry gets default settings.
				zos.putNextEntry(new ZipEntry(entry.getName()));
				is = zipFile.getInputStream(entry);
				try {
					while ((n = is.read(buffer)) != -1) {
						zos.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				zos.flush();
				zos.closeEntry();
			}
		}
		// Closing writes the ZIP central directory, so the bytes must be taken only after this
		// call.
		zos.close();
		return new Attachment("signedData.zip", new DataPackage("application/zip", baos.toByteArray()));
	}

	@Override
	public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {
		VerificationRecord verificationRecord = new VerificationRecord();
		File f = null;
		ZipFile zipFile = null;

		try {
			HashSet<String> signatureTypes = new HashSet<>();

			VerifyASICSignatureClient verifyASICSignatureClient = new VerifyASICSignatureClient();
			verifyASICSignatureClient.setTrustProfileID(Configuration.getMOASPConfiguration("trustprofile.id"));
			verifyASICSignatureClient.setEndpointAddress(Configuration.getMOASPConfiguration("connection.url"));
			verifyASICSignatureClient.setExtendedValidation(Configuration.isFormValidationEnabled());

			verifyASICSignatureClient.setAsicSignature((byte[])candidate);
			// "asics" stays in effect unless the checks below select "asice".
			verifyASICSignatureClient.setAsicExtension("asics");

			// A temporary ZIP copy is made only when userData is present. Otherwise zipFile stays
			// null and no signed-data attachments are added.
			if (userData != null) {
				String fileName = (String)userData.get("fileName");
				ZipEntry entry;
				InputStream is;
				byte[] buffer;

				f = File.createTempFile("tmp", null);
				FileOutputStream fos = new FileOutputStream(f);
				fos.write((byte[])candidate);
				fos.close();
				zipFile = new ZipFile(f);

				if (fileName != null) {
					// An explicit extension decides first; content is inspected only for other or
					// missing extensions.
					if (fileName.endsWith(".asice") || fileName.endsWith(".sce")) {
						verifyASICSignatureClient.setAsicExtension("asice");
					} else if (fileName.endsWith(".asics") || fileName.endsWith(".scs")) {
						verifyASICSignatureClient.setAsicExtension("asics");
					} else {
						Enumeration<? extends ZipEntry> entries = zipFile.entries();
						boolean foundMimetype = false;
						while (entries.hasMoreElements()) {
							entry = entries.nextElement();
							if (entry.getName().equals("mimetype")) {
								String expectedMimetype = "application/vnd.etsi.asic-e+zip";
								// The buffer is one byte longer than the expected text, so content
								// that merely starts with it, such as "...asic-e+zipX", does not
								// compare equal.
								buffer = new byte[expectedMimetype.length() + 1];
								is = zipFile.getInputStream(entry);
								int readTotal = 0;
								int readCount;
								try {
									while (readTotal < buffer.length
											&& (readCount = is.read(buffer, readTotal, buffer.length - readTotal)) != -1) {
										readTotal += readCount;
									}
								} finally {
									is.close();
								}
								String contents = new String(buffer, 0, readTotal);
								if (contents.equals(expectedMimetype)) {
									verifyASICSignatureClient.setAsicExtension("asice");
								}
								// Only the first "mimetype" entry is checked. If it exists but
								// does not match, "asics" is kept and the archive comment is not
								// consulted.
								foundMimetype = true;
								break;
							}
						}
						// With no "mimetype" entry, the archive comment must be exactly
						// "mimetype=" followed by the ASiC-E media type.
						if (!foundMimetype &&
								getComment((byte[])candidate).equals("mimetype=application/vnd.etsi.asic-e+zip")) {						verifyASICSignatureClient.setAsicExtension("asice");
						}
					}
				}
			}

			VerifyASICSignatureResponse verifyASICSignatureResponse = null;
			try {
				verifyASICSignatureResponse = verifyASICSignatureClient.sendVerifyASICSignatureRequest();
			} catch (Exception e) {
				// Any exception from the first request causes one retry as "asice". A second
				// failure goes to the outer catch.
				verifyASICSignatureClient.setAsicExtension("asice");
				verifyASICSignatureResponse = verifyASICSignatureClient.sendVerifyASICSignatureRequest();
			}

			List<ASICCMSSignatureResult> cmsResult = verifyASICSignatureResponse.getAsicCMSSignatureResult();
			List<ASICXMLSignatureResultImpl> xmlResult = verifyASICSignatureResponse.getAsicXMLSignatureResult();

			// A container must hold only CMS or only XML results: mixed results and empty results
			// both fail.
			if (cmsResult.size() > 0 && xmlResult.size() > 0) {
				throw new VerificationException("CMS and XML signature in ASIC container?");
			} else if (cmsResult.size() <= 0 && xmlResult.size() <= 0) {
				throw new DocumentNotSignedException("Unable to find any validable signatures.");
			}

			if (cmsResult.size() > 0) {

				for (ASICCMSSignatureResult result : cmsResult) {
					SignatureVerificationResult svResult = new SignatureVerificationResult(result);
					if (zipFile != null) {
						svResult.setSignedData(prepareSignedData(result.getSignedFiles(), zipFile));
					}
					svResult.setTypeOfVerification(VerificationType.CMS);
					verificationRecord.addSignatureVerificationResult(svResult);
					// Null or empty signature types are skipped, and the set removes duplicates.
					if (svResult.getSignatureType() != null && !svResult.getSignatureType().equalsIgnoreCase(""))
						signatureTypes.add(svResult.getSignatureType());
				}
			} else {
				for (ASICXMLSignatureResultImpl result : xmlResult) {
					SignatureVerificationResult svResult = new SignatureVerificationResult(result);
					if (zipFile != null) {
						svResult.setSignedData(prepareSignedData(result.getSignedFiles(), zipFile));
					}
					svResult.setTypeOfVerification(VerificationType.XML);
					verificationRecord.addSignatureVerificationResult(svResult);
					if (svResult.getSignatureType() != null && !svResult.getSignatureType().equalsIgnoreCase(""))
						signatureTypes.add(svResult.getSignatureType());
				}
			}

			// Types become "#{A}, #{B}". Their order follows HashSet iteration and is not fixed.
			String fileTypeDetails="";
			for(String signatureType : signatureTypes){
				if(!"".equals(fileTypeDetails)){
					fileTypeDetails += ", ";
				}
				fileTypeDetails += "#{"+signatureType+"}";
			}
			verificationRecord.setFileTypeDetails(fileTypeDetails);


		} catch (Exception e) {
			// VerificationException instances, including any subclasses, are rethrown unchanged;
			// every other exception is wrapped.
			if (e instanceof VerificationException) {
				throw (VerificationException) e;
			} else
				throw new VerificationException(e);
		} finally {
			// The ZIP is closed before the temporary file is deleted, so the file is no longer
			// held open when deleted.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					log.warn("Unable to close temporary zip file", e);
				}
			}
			if (f != null) {
				f.delete();
			}
		}

		return verificationRecord;
	}

	@Override
	public VerificationRecord verify(Object candidate, List<byte[]> detachedData, Map<String, Object> userData) throws VerificationException {
		// Detached data is always rejected for this client.
		throw new VerificationException("Detached signatures of this type are not supported yet");
	}
}
