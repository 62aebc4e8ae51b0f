package at.asit.verifysignaturetool.verification;

import at.asit.formatdetection.FormatDetector;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult;
import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.helper.StorageUnitFormatter;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.ToStringUtil;

import com.google.common.xml.XmlEscapers;

import iaik.asn1.structures.Name;
import iaik.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class maintains information about the outcome of a signature verification process.
 * 
 */
public class VerificationRecord {

	private String fileName;
	private FormatDetector fileType;
	private int fileSize;
	private Date dateOfEvaluation;
	
	private byte[] fileHash;
	private String fileTypeDetails;
	private long verificationDurationTime;
	private long detectionDurationTime;
	private String fileHashAlgorithm;
	private List<AnnotationEntry> annotations;

	private List<SignatureVerificationResult> signatureVerificationResults;

	/**
	 * Creates a new VerificationRecord assigning default values to all member 
	 * variables.
	 */
	public VerificationRecord() {
		// Placeholder name used until a real file name is set.
		this.fileName = "-";
		this.fileType = null;
		this.fileSize = 0;
		// The evaluation date is the moment this record is created, not the moment verification
		// ends.
		this.dateOfEvaluation = new Date();
		this.fileHash = null;
		// Starts empty rather than null, so the first merge adds no separator.
		this.fileTypeDetails = "";
		this.verificationDurationTime = 0;
		this.detectionDurationTime = 0;
		this.fileHashAlgorithm = null;
		// Both lists start empty and are never replaced, so the methods below can use them without
		// null checks.
		this.annotations = new ArrayList<AnnotationEntry>();
		this.signatureVerificationResults = new ArrayList<SignatureVerificationResult>();
	}
	
	public void addAnnotation(AnnotationEntry annotation) {
		this.annotations.add(annotation);
	}

	public List<AnnotationEntry> getAnnotations() {
		// This is a read-only view over the live list, so later additions show up in it.
		return Collections.unmodifiableList(this.annotations);
	}
	
	public String getFileTypeDetails() {
		return this.fileTypeDetails;
	}


	public String getFileHashAlgorithm() {
		return this.fileHashAlgorithm;
	}

	public void setFileHashAlgorithm(String fileHashAlgorithm) {
		this.fileHashAlgorithm = fileHashAlgorithm;
	}

	/**
	 * @return the verificationDurationTime
	 */
	public long getVerificationDurationTime() {
		return this.verificationDurationTime;
	}

	/**
	 * @return the detectionDurationTime
	 */
	public long getDetectionDurationTime() {
		return this.detectionDurationTime;
	}
	
	/**
	 * @param detectionDurationTime the detectionDurationTime to set
	 */
	public void setDetectionDurationTime(long detectionDurationTime) {
		this.detectionDurationTime = detectionDurationTime;
	}

	/**
	 * @param verificationDurationTime the verificationDurationTime to set
	 */
	public void setVerificationDurationTime(long verificationDurationTime) {
		this.verificationDurationTime = verificationDurationTime;
	}
	
	public void setFileTypeDetails(String fileTypeDetails) {
		this.fileTypeDetails = fileTypeDetails;
	}
	
	/**
	 * @return the fileSize
	 */
	public int getFileSize() {
		return this.fileSize;
	}

	/**
	 * @return the fileHash
	 */
	public byte[] getFileHash() {
		return this.fileHash;
	}

	public String getBase64FileHash() {
		// Returns null both when no hash is set and when the hash is empty.
		return MiscUtil.isNotEmpty(this.fileHash) ? new String(Util.Base64Encode(this.fileHash)) : null;
	}

	/**
	 * @param fileHash the fileHash to set
	 */
	public void setFileHash(byte[] fileHash) {
		this.fileHash = fileHash;
	}

	/**
	 * @return the dateOfEvaluation
	 */
	public Date getDateOfEvaluation() {
		return this.dateOfEvaluation;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileType
	 */
	public FormatDetector getFileType() {
		return this.fileType;
	}

	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(FormatDetector fileType) {
		this.fileType = fileType;
	}
	
	/**
	 * Indicates whether the document that has been verified has signed data.
	 * 
	 * @return
	 */
	public boolean hasSignedData() {
		Iterator<SignatureVerificationResult> iterator = signatureVerificationResults.iterator();
		while (iterator.hasNext()) {
			SignatureVerificationResult svResult = iterator.next();
			List<DataPackage> signedData = svResult.getSignedDataArray();
			// Results whose signed data is null or empty do not count.
			if (signedData != null && signedData.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Combines the verification types of all results. No results gives UNKNOWN, and results that
	 * all agree give their shared type. The first disagreement ends the loop: it gives UNKNOWN if
	 * the differing result is UNKNOWN, otherwise MIXED. For example, [A, A] gives A, [A, B] gives
	 * MIXED and [A, UNKNOWN] gives UNKNOWN.
	 */
	public VerificationType getTypeOfVerification() {
		VerificationType vt = VerificationType.UNKNOWN;
		
		Iterator<SignatureVerificationResult> svrIt = this.getSignatureVerificationResultIterator();
		while (svrIt.hasNext()) {
			VerificationType currentVT = svrIt.next().getTypeOfVerification();
			// While nothing known has been seen yet, the current result's type is taken as it is.
			if (vt.equals(VerificationType.UNKNOWN)) {
				vt = currentVT;
			} else if (vt.equals(currentVT)) {
				// nothing to do. 
			} else {
				if (currentVT.equals(VerificationType.UNKNOWN)) {
					vt = VerificationType.UNKNOWN;
				} else {
					vt = VerificationType.MIXED;
				}
				break;
			}
		}
		
		return vt;
	}

	/**
	 * This method checks whether there are signature verification results available.
	 * 
	 * @return
	 */
	public boolean hasSignatureVerificationResults() {
		return !this.signatureVerificationResults.isEmpty();
	}

/**
 * @param vr the verify result to add as signature verification result
 * @throws VerificationException 
 */
public void addSignatureVerificationResult(VerifyResult vr) throws VerificationException {
	addSignatureVerificationResult(new SignatureVerificationResult(vr));
}

	/**
	 * Adds the specified verification record to this one, i.e. the specified record's 
	 * signature verification results are appended to the list of signature verification
	 * results of this record. 
	 * 
	 * If <code>mergeFileTypeDetails</code> is set the file type details of this record 
	 * will be modified so that the previous value followed by '/' and then followed 
	 * by the appended to file type details is the new value.
	 * 
	 * The other parameters of this record are not touched.
	 * 
	 * The index of the added signature verification results are corrected.
	 * 
	 * @param vr The verification record whose signature verification records will be appended to this record's list.
	 * @param mergeFileTypeDetails Indicates that the file details are to be updated (see detailed description above).
	 */
	public void addVerificationRecord(VerificationRecord vr, boolean mergeFileTypeDetails) {
		// Verification durations add up and the other record's annotations are appended. Detection
		// time, file name, size, hash and type of this record stay unchanged.
		this.verificationDurationTime += vr.getVerificationDurationTime();
		this.annotations.addAll(vr.getAnnotations());
		
		Iterator<SignatureVerificationResult> vrSVIt = vr.getSignatureVerificationResultIterator();	
		int offset = this.signatureVerificationResults.size();
		while (vrSVIt.hasNext()) {			
			SignatureVerificationResult svResult = vrSVIt.next();
			// We need to correct the index here.
			svResult.setIndex(svResult.getIndex() + offset);
			// Results are taken over by reference. They remain in the other record's list, but
			// their associated record and index now belong to this one. An index of 3 in the other
			// record becomes size-of-this-list plus 3 here.
			this.addSignatureVerificationResult(svResult);
		}
		
		if (mergeFileTypeDetails) {
			// A null value is treated as empty, so the first merged value is added without a
			// leading separator.
			String fileTypeDetails = (this.getFileTypeDetails() != null) ? this.getFileTypeDetails() : ""; 

			// Identical details are not repeated. "PDF" merged with "XML" gives "PDF/XML", ""
			// merged with "XML" gives "XML", and "PDF" merged with "PDF" stays "PDF".
			if (!fileTypeDetails.equals(vr.getFileTypeDetails())) {
				if (!"".equals(fileTypeDetails)) {
					fileTypeDetails += "/";
				}
				fileTypeDetails += vr.getFileTypeDetails();
			}			
			this.setFileTypeDetails(fileTypeDetails);
		}
	}
	
	/**
	 * Adds the specified verification record to this one, i.e. the specified record's 
	 * signature verification results are appended to the list of signature verification
	 * results of this record. 
	 * 
	 * Please note, that this method does NOT update the file details of this object.
	 * Concatenation of these records is left to the caller of this method. Also, no
	 * other parameters of this object are touched.
	 * 
	 * @param vr The verification record whose signature verification records will be appended to this record's list.
	 */
	public void addVerificationRecord(VerificationRecord vr) {
		this.addVerificationRecord(vr, false);
	}
			
	/**
	 * Adds the specified <code>signatureVerificationResult</code> to this record.
	 * The index of that specified signature verification result is set to reflect this
	 * record's state.
	 * @param signatureVerificationResult
	 */
	public void addSignatureVerificationResult(SignatureVerificationResult signatureVerificationResult) {
		// The index is always overwritten with the current list size, so it equals the result's
		// position in this list at the time it is added.
		signatureVerificationResult.setIndex(this.signatureVerificationResults.size());
		// Back-reference so the result can reach the record that now holds it.
		signatureVerificationResult.setAssociatedVerificationRecord(this);
		this.signatureVerificationResults.add(signatureVerificationResult);
	}

	/**
	 * This method returns the number of signatures, i.e. signature verification results,
	 * associated with this record.
	 * 
	 * @return The number of signature verification results
	 */
	public int getNumberOfSignatures() {
		return signatureVerificationResults.size();
	}

	/**
	 * @param verifyResult
	 * @throws VerificationException 
	 */
	public void addSignatureVerificationResult(
			asit.moa.client.verify.VerifyResult verifyResult) throws VerificationException {		
		this.addSignatureVerificationResult(new SignatureVerificationResult(verifyResult));
	}
	
	///////////////////////////////////////////////////
	// SOME CONVENIENCE FUNCTIONS ARE DEFINED HERE.
	///////////////////////////////////////////////////
	
	protected static String toString(SignatureVerificationResult svResult) {
		// A null result yields an empty string.
		StringBuffer buffer = new StringBuffer();
		
		if (svResult != null) {
			buffer.append("subjectName = ").append(TextUtil.q(new Name[] { svResult.getSubjectName() }));
			buffer.append(", certificateCheckCode = ").append(svResult.getCertificateCheckCode());
			buffer.append(", signatureCheckCode = ").append(svResult.getSignatureCheckCode());
		}
		
		return buffer.toString();
	}
	
	public Iterator<SignatureVerificationResult> getSignatureVerificationResultIterator() {
		// The iterator runs over the live list. Adding results while it is in use makes its next
		// step fail.
		return this.signatureVerificationResults.iterator();
	}
	
	public SignatureVerificationResult[] getSignatureVerificationResults() {
		// The array is a new snapshot of the list, but the result objects in it are shared with
		// this record.
		SignatureVerificationResult[] results = new SignatureVerificationResult[this.signatureVerificationResults.size()];
		results = this.signatureVerificationResults.toArray(results);
		return results;
	}
	
	/**
	 * This method checks whether all signatures contained in this verification record are valid.
	 * 
	 * @return Returns <tt>true</tt> only if all signatures contained in this record are valid. Else, <tt>false</tt> is returned.
	 */
	public boolean isValid() {
		// An empty record counts as valid, and the same holds for the three checks below.
		Iterator<SignatureVerificationResult> svResultIt = this.getSignatureVerificationResultIterator();
			
		while (svResultIt.hasNext()) {
			SignatureVerificationResult svResult = svResultIt.next();
			if (svResult.isValid() == false)
				return false;
		}
		
		return true;
	}
	
	/**
	 * This method checks whether all signatures in this verification record
	 * are formally valid.
	 * 
	 * @return Returns <tt>true</tt> only if all signatures contained in this record are formally valid. Else, <tt>false</tt> is returned.
	 */
	public boolean areSignaturesValid() {
		Iterator<SignatureVerificationResult> svResultIt = this.getSignatureVerificationResultIterator();
		
		while (svResultIt.hasNext()) {
			SignatureVerificationResult svResult = svResultIt.next();
			if (svResult.getSignatureCheckCode() != SignatureCheckCode.VALID)
				return false;
		}
		
		return true;
	}
	
	/**
	 * This method checks whether all certificates in this verification record
	 * have valid certificates.
	 * 
	 * @return Returns <tt>true</tt> only all certificates in this record are valid. Else, <tt>false</tt> is returned.
	 */
	public boolean areCertificatesValid() {
		Iterator<SignatureVerificationResult> svResultIt = this.getSignatureVerificationResultIterator();
		
		while (svResultIt.hasNext()) {
			SignatureVerificationResult svResult = svResultIt.next();
			// Any certificate check code other than 0 makes the whole record fail.
			if (svResult.getCertificateCheckCode() != 0)
				return false;
		}
		
		return true;
	}
	
	/**
	 * This method checks whether all manifests in this verification record
	 * are valid.
	 * 
	 * @return Returns <tt>true</tt> only if all manifests in this record are valid. Else, <tt>false</tt> is returned.
	 */
	public boolean areManifestsValid() {
		Iterator<SignatureVerificationResult> svResultIt = this.getSignatureVerificationResultIterator();
		
		while (svResultIt.hasNext()) {
			SignatureVerificationResult svResult = svResultIt.next();
			// Any manifest check code other than 0 makes the whole record fail.
			if (svResult.getManifestCheckCode() != 0)
				return false;
		}
		
		return true;
	}
	
	/**
	 * This method checks whether all XMLDSIG manifests in this verification record
	 * are valid. The check codes 0 and -1 are both accepted.
	 * 
	 * @return Returns <tt>true</tt> only if all XMLDSIG manifests in this record are valid. Else, <tt>false</tt> is returned.
	 */
	public boolean areXMLDSIGManifestsValid() {
		Iterator<SignatureVerificationResult> svResultIt = this.getSignatureVerificationResultIterator();
		
		while (svResultIt.hasNext()) {
			SignatureVerificationResult svResult = svResultIt.next();
			
			if (!MiscUtil.in(svResult.getXmldsigManifestCheckCode(), new Integer[] { 0, -1 }))
				return false;
		}
		
		return true;
	}
	
	public void sortAccordingToSigningDate() {
		// Sorts by the results' natural ordering. Because the sort is stable, equal results keep
		// their relative order.
		Collections.sort(this.signatureVerificationResults);
		// After sorting, each index is made to match the new list position again.
		this.reIndexSignatureVerificationResults();
	}
	
	private void reIndexSignatureVerificationResults() {
		int idx = 0;
		Iterator<SignatureVerificationResult> it = this.signatureVerificationResults.iterator();
		while (it.hasNext()) {
			SignatureVerificationResult svResult = it.next();
			svResult.setIndex(idx++);
		}
	}

	public String toString(boolean verbose) {
		StringBuffer buffer = new StringBuffer();

		if (verbose) {
			buffer.append("filename=").append(TextUtil.q(new String[] { this.fileName }));
			buffer.append(", fileSize=").append((new StorageUnitFormatter(false, StorageUnitFormatter.SI_SYMBOLS)).format(this.fileSize));
			buffer.append(", fileType=").append(TextUtil.q(new String[] { this.fileType != null ? VerificationUtil.getDocTypeString(fileType) : "undefined" }));
			buffer.append(", fileHash=").append(TextUtil.q(new String[] { MiscUtil.isNotEmpty(this.fileHash) ? new String(Util.Base64Encode(this.fileHash)) : "undefined" }));
			buffer.append(", fileHashAlgorithm=").append(TextUtil.q(new String[] { MiscUtil.isNotEmpty(this.fileHashAlgorithm) ? this.fileHashAlgorithm : "undefined" }));
			buffer.append(", detectionDurationTime=").append(this.detectionDurationTime);
			buffer.append(", verificationDurationTime=").append(this.verificationDurationTime);
			if (this.annotations != null) {
				buffer.append(", annotations=").append(ToStringUtil.toString(this.annotations));
			}
			buffer.append(", fileTypeDetails=").append(MiscUtil.isNotEmpty(this.fileTypeDetails) ? TextUtil.q(new String[] { this.fileTypeDetails }) : "<n/a>");
		}
		
		Iterator<SignatureVerificationResult> it = this.signatureVerificationResults.iterator();
		// A separator is needed only when the verbose part has already written something in front
		// of the results.
		if (it.hasNext() && verbose) {
			buffer.append(", ");
		}
		while (it.hasNext()) {
			buffer.append("signatureVerificationResult: [").append(it.next()).append("]");
			if (it.hasNext()) {
				buffer.append(", ");
			}
		}
		
		return buffer.toString();
	}
	
	private void appendDocumentInfoAsXML(StringBuffer buffer, Locale locale) {
		buffer.append("<r:DocumentInfo>");
		// The attribute escaper also escapes quotes, so the same escaper is used for element text
		// and attribute values alike.
		buffer.append("<r:FileName>").append(XmlEscapers.xmlAttributeEscaper().escape(getFileName())).append("</r:FileName>");			
		buffer.append("<r:FileSize>").append(new StorageUnitFormatter(false, StorageUnitFormatter.SI_SYMBOLS).format(getFileSize())).append("</r:FileSize>");
		buffer.append("<r:FileType>").append(XmlEscapers.xmlAttributeEscaper().escape(VerificationUtil.getDocTypeString(this, locale))).append("</r:FileType>");
		// The FileHash element is written only when a non-empty hash exists.
		if (MiscUtil.isNotEmpty(getFileHash())) {
			buffer.append("<r:FileHash algorithm=\"").append(XmlEscapers.xmlAttributeEscaper().escape(getFileHashAlgorithm())).append("\">").append(new String(Util.Base64Encode(getFileHash()))).append("</r:FileHash>");
		}
		appendAnnotationsAsXML(buffer, locale);
		buffer.append("</r:DocumentInfo>");		
	}
	
	private void appendAnnotationsAsXML(StringBuffer buffer, HttpServletRequest request) {
		appendAnnotationsAsXML(buffer, request.getLocale());
	}
	
	private void appendAnnotationsAsXML(StringBuffer buffer, Locale locale) {
		if (!this.annotations.isEmpty()) {
			buffer.append("<r:Annotations>");			
			Iterator<AnnotationEntry> it = this.annotations.iterator();			
			while (it.hasNext()) {				
				AnnotationEntry entry = it.next();				
				buffer.append("<r:Annotation>");
				if (MiscUtil.isNotEmpty(entry.getAnnotationKey())) {
					// The key is wrapped as "#{key}" and resolved for the given locale. The
					// literal annotation text is used only when no key is set.
					buffer.append(XmlEscapers.xmlAttributeEscaper().escape(VerificationUtil.replace("#{" + entry.getAnnotationKey() + "}", locale)));
				} else {
					buffer.append(XmlEscapers.xmlAttributeEscaper().escape(entry.getAnnotationText()));
				}
				buffer.append("</r:Annotation>");
			}
			buffer.append("</r:Annotations>");
		}
	}
	
	private void appendSignatureVerificationResultsAsXML(StringBuffer buffer, Locale locale) {
		// When there are no results, the SignatureInfos element is left out entirely rather than
		// written empty.
		if (hasSignatureVerificationResults()) {
			buffer.append("<r:SignatureInfos>");
			
			Iterator<SignatureVerificationResult> svResultIt = getSignatureVerificationResultIterator();
			
			while (svResultIt.hasNext()) {
				SignatureVerificationResult svResult = svResultIt.next();
				buffer.append(svResult.toXMLString(locale));
			}
			
			buffer.append("</r:SignatureInfos>");
		} 		
	}
	
	public String toXMLString(Locale locale) {
		// The declaration states UTF-8, so the returned string must be written out as UTF-8 bytes.
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<r:Protocol xmlns:r=\"http://reference.e-government.gv.at/namespace/signaturevalidationresult/20100617#\">");
		
		// Element order follows the protocol layout: document info, then the two durations, then
		// the signature infos.
		appendDocumentInfoAsXML(xml, locale);
		xml.append("<r:DetectionDurationTime>").append(this.detectionDurationTime).append("</r:DetectionDurationTime>");
		xml.append("<r:VerificationDurationTime>").append(this.verificationDurationTime).append("</r:VerificationDurationTime>");		
		appendSignatureVerificationResultsAsXML(xml, locale);
		
		xml.append("</r:Protocol>");
		return xml.toString();
	}

	public boolean lastSignatureCoversWholeDocument() {
		// With no signatures at all this returns true. Otherwise only the last result in list
		// order is checked, so the outcome depends on the current order, for example after
		// sorting.
		if (this.signatureVerificationResults.isEmpty()) {
			return true;
		} else {
			return this.signatureVerificationResults.get(this.signatureVerificationResults.size() - 1).isSignatureCoversWholeDocument();
		}
	}

	@Override
	public String toString() {
		return toString(false);
	}
}
