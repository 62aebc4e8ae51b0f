/*
 * Copies format detectors: clone picks the concrete class by instanceof and builds it with its
 * no-argument constructor, and copy transfers the shared AbstractFormatDetector properties through
 * getters and setters. copy calls clone again for every child, so a whole tree of detectors is
 * copied top down. Properties other than the children, including parent and processed data, are
 * handed over as the getters return them and are not copied deeper. A detector type that is not
 * listed, at any depth, ends the whole operation with a FormatDetectionClientException.
 */
package at.asit.formatdetection;

import at.asit.formatdetection.client.FormatDetectionClientException;
import at.asit.formatdetection.impl.AdobePDFSignedFormatDetector;
import at.asit.formatdetection.impl.AlwaysAcceptFormatDetector;
import at.asit.formatdetection.impl.MultiStreamCompoundFormatDetector;
import at.asit.formatdetection.impl.PDFASFormatDetector;
import at.asit.formatdetection.impl.PDFFormatDetector;
import at.asit.formatdetection.impl.UnknownFormatDetector;
import at.asit.formatdetection.impl.X509v3CertificateDetector;
import at.asit.formatdetection.impl.XMLFormatDetector;
import at.asit.formatdetection.impl.ZIPFormatDetector;
import at.asit.formatdetection.impl.asic.ASICFormatDetector;
import at.asit.formatdetection.impl.bescheid20020605.Bescheid20020605FormatDetector;
import at.asit.formatdetection.impl.bescheid20020605.meldebestaetigung.MeldebestaetigungFormatDetector;
import at.asit.formatdetection.impl.bescheid20040510.Bescheid20040510FormatDetector;
import at.asit.formatdetection.impl.bescheid20040510.anonymverfuegung.AnonymverfuegungFormatDetector;
import at.asit.formatdetection.impl.bescheid20040510.strafregisterbescheinigung.StrafregisterbescheinigungFormatDetector;
import at.asit.formatdetection.impl.bkucms.CreateCMSSignatureResponseFormatDetector;
import at.asit.formatdetection.impl.cms.CMSFormatDetector;
import at.asit.formatdetection.impl.ehsptoken.EHSPTokenFormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungEGIZFormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungV10FormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungV11FormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungV20FormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungV21FormatDetector;
import at.asit.formatdetection.impl.geburtsurkunde.GeburtsurkundeFormatDetector;
import at.asit.formatdetection.impl.mandate.MandateFormatDetector;
import at.asit.formatdetection.impl.mime.MimeFormatDetector;
import at.asit.formatdetection.impl.personenbindung.PersonenbindungFormatDetector;
import at.asit.formatdetection.impl.strafregisterbescheinigung.AbstractStrafRegBeschFormatDetector;
import at.asit.formatdetection.impl.strafregisterbescheinigung.DemoPDFStrafRegBeschFormatDetector;
import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBesch2006FormatDetector;
import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBesch2008FormatDetector;
import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBesch2010FormatDetector;
import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBesch2011FormatDetector;
import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBeschFormatDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no state, so it is used without creating an instance.
 */
public class FormatDetectorUtils {
	
	/**
	 * Returns a new detector of the same concrete class as the argument, with its children cloned
	 * recursively. The checks run in order and the first match wins, so if one listed class
	 * extends another, the subclass has to be tested before its superclass or it would be copied
	 * as the wrong type. A null argument matches no instanceof test and ends in the exception at
	 * the bottom.
	 */
	public static FormatDetector clone(FormatDetector formatDetector) throws FormatDetectionClientException {
		
		// Binary detectors are settled inside this branch only: one that extends
		// AbstractBinaryFormatDetector but is none of the three below throws here and is never
		// compared with the later top-level types such as CMSFormatDetector or ASICFormatDetector.
		if(formatDetector instanceof AbstractBinaryFormatDetector )
		{
			if(formatDetector instanceof MultiStreamCompoundFormatDetector) {
				// Each branch constructs the exact type and passes it, with the cast original, to
				// copy, which needs only the AbstractFormatDetector view of both.
				MultiStreamCompoundFormatDetector copy = new MultiStreamCompoundFormatDetector();
				copy(copy, (MultiStreamCompoundFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof PDFFormatDetector) {
				PDFFormatDetector copy = new PDFFormatDetector();
				copy(copy, (PDFFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof ZIPFormatDetector) {
				ZIPFormatDetector copy = new ZIPFormatDetector();
				copy(copy, (ZIPFormatDetector) formatDetector);
				return copy;
			}else{
				// The message carries the detector's string form so that the unsupported type can
				// be identified.
				throw new FormatDetectionClientException("Formatdetector not supported:"+ formatDetector);
			}
		}else  if(formatDetector instanceof AbstractStrafRegBeschFormatDetector)
		{
			// The same rule as for binary detectors holds here: only these six subclasses of
			// AbstractStrafRegBeschFormatDetector can be cloned, and any other subclass throws
			// below.
			if(formatDetector instanceof DemoPDFStrafRegBeschFormatDetector )
			{
				DemoPDFStrafRegBeschFormatDetector copy = new DemoPDFStrafRegBeschFormatDetector();
				copy(copy, (DemoPDFStrafRegBeschFormatDetector ) formatDetector);
				return copy;
			}else if(formatDetector instanceof PDFStrafRegBesch2006FormatDetector )
			{
				PDFStrafRegBesch2006FormatDetector copy = new PDFStrafRegBesch2006FormatDetector();
				copy(copy, (PDFStrafRegBesch2006FormatDetector ) formatDetector);
				return copy;
			}else if(formatDetector instanceof PDFStrafRegBesch2008FormatDetector )
			{
				PDFStrafRegBesch2008FormatDetector copy = new PDFStrafRegBesch2008FormatDetector();
				copy(copy, (PDFStrafRegBesch2008FormatDetector ) formatDetector);
				return copy;
			}else if(formatDetector instanceof PDFStrafRegBesch2010FormatDetector )
			{
				PDFStrafRegBesch2010FormatDetector copy = new PDFStrafRegBesch2010FormatDetector();
				copy(copy, (PDFStrafRegBesch2010FormatDetector ) formatDetector);
				return copy;
			}else if(formatDetector instanceof PDFStrafRegBesch2011FormatDetector )
			{
				PDFStrafRegBesch2011FormatDetector copy = new PDFStrafRegBesch2011FormatDetector();
				copy(copy, (PDFStrafRegBesch2011FormatDetector ) formatDetector);
				return copy;
			}else if(formatDetector instanceof PDFStrafRegBeschFormatDetector )
			{
				PDFStrafRegBeschFormatDetector copy = new PDFStrafRegBeschFormatDetector();
				copy(copy, (PDFStrafRegBeschFormatDetector ) formatDetector);
				return copy;
			}else{
				throw new FormatDetectionClientException("Formatdetector not supported:"+ formatDetector);
			}
			
			
		}else if(formatDetector instanceof AbstractXMLInstanceFormatDetector )
		{
			// Fifteen XML instance detectors are supported here; a new
			// AbstractXMLInstanceFormatDetector subclass needs its own branch in this chain, or
			// clone will throw for it.
			if(formatDetector instanceof AnonymverfuegungFormatDetector ) {
				AnonymverfuegungFormatDetector copy = new AnonymverfuegungFormatDetector();
				copy(copy, (AnonymverfuegungFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof Bescheid20020605FormatDetector ) {
				Bescheid20020605FormatDetector copy = new Bescheid20020605FormatDetector();
				copy(copy, (Bescheid20020605FormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof Bescheid20040510FormatDetector ) {
				Bescheid20040510FormatDetector copy = new Bescheid20040510FormatDetector();
				copy(copy, (Bescheid20040510FormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof CreateCMSSignatureResponseFormatDetector ) {
				CreateCMSSignatureResponseFormatDetector copy = new CreateCMSSignatureResponseFormatDetector();
				copy(copy, (CreateCMSSignatureResponseFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof EHSPTokenFormatDetector ) {
				EHSPTokenFormatDetector copy = new EHSPTokenFormatDetector();
				copy(copy, (EHSPTokenFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof ERechnungEGIZFormatDetector ) {
				ERechnungEGIZFormatDetector copy = new ERechnungEGIZFormatDetector();
				copy(copy, (ERechnungEGIZFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof ERechnungV10FormatDetector ) {
				ERechnungV10FormatDetector copy = new ERechnungV10FormatDetector();
				copy(copy, (ERechnungV10FormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof ERechnungV11FormatDetector ) {
				ERechnungV11FormatDetector copy = new ERechnungV11FormatDetector();
				copy(copy, (ERechnungV11FormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof ERechnungV20FormatDetector ) {
				ERechnungV20FormatDetector copy = new ERechnungV20FormatDetector();
				copy(copy, (ERechnungV20FormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof ERechnungV21FormatDetector ) {
				ERechnungV21FormatDetector copy = new ERechnungV21FormatDetector();
				copy(copy, (ERechnungV21FormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof GeburtsurkundeFormatDetector ) {
				GeburtsurkundeFormatDetector copy = new GeburtsurkundeFormatDetector();
				copy(copy, (GeburtsurkundeFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof MandateFormatDetector ) {
				MandateFormatDetector copy = new MandateFormatDetector();
				copy(copy, (MandateFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof MeldebestaetigungFormatDetector ) {
				MeldebestaetigungFormatDetector copy = new MeldebestaetigungFormatDetector();
				copy(copy, (MeldebestaetigungFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof PersonenbindungFormatDetector ) {
				PersonenbindungFormatDetector copy = new PersonenbindungFormatDetector();
				copy(copy, (PersonenbindungFormatDetector) formatDetector);
				return copy;
			}else if(formatDetector instanceof StrafregisterbescheinigungFormatDetector ) {
				StrafregisterbescheinigungFormatDetector copy = new StrafregisterbescheinigungFormatDetector();
				copy(copy, (StrafregisterbescheinigungFormatDetector) formatDetector);
				return copy;
			}else{
				throw new FormatDetectionClientException("Formatdetector not supported:"+ formatDetector);
			}
			
		}else if(formatDetector instanceof AdobePDFSignedFormatDetector) {
			// The remaining types are tested only when none of the three abstract branches above
			// matched.
			AdobePDFSignedFormatDetector copy = new AdobePDFSignedFormatDetector();
			copy(copy, (AdobePDFSignedFormatDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof AlwaysAcceptFormatDetector ) {
			AlwaysAcceptFormatDetector copy = new AlwaysAcceptFormatDetector();
			copy(copy, (AlwaysAcceptFormatDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof CMSFormatDetector ) {
			CMSFormatDetector copy = new CMSFormatDetector();
			copy(copy, (CMSFormatDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof MimeFormatDetector ) {
			MimeFormatDetector copy = new MimeFormatDetector();
			copy(copy, (MimeFormatDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof PDFASFormatDetector ) {
			PDFASFormatDetector copy = new PDFASFormatDetector();
			copy(copy, (PDFASFormatDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof UnknownFormatDetector ) {
			UnknownFormatDetector copy = new UnknownFormatDetector();
			copy(copy, (UnknownFormatDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof X509v3CertificateDetector ) {
			X509v3CertificateDetector copy = new X509v3CertificateDetector();
			copy(copy, (X509v3CertificateDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof XMLFormatDetector ) {
			XMLFormatDetector copy = new XMLFormatDetector();
			copy(copy, (XMLFormatDetector) formatDetector);
			return copy;
		}else if(formatDetector instanceof ASICFormatDetector ) {
			ASICFormatDetector copy = new ASICFormatDetector();
			copy(copy, (ASICFormatDetector) formatDetector);
			return copy;
		}
		// Reached for null and for any detector outside all the branches above.
		throw new FormatDetectionClientException("Formatdetector not supported:"+ formatDetector);
		
	}

	/**
	 * Transfers the common properties of orig onto the freshly created copy and fills its children
	 * list. Parent and processed data are passed on as the getters return them, so the copy is not
	 * rewired to a cloned parent, and a cloned child keeps the parent its original had rather than
	 * pointing at the new copy.
	 */
	private static void copy(AbstractFormatDetector copy, AbstractFormatDetector orig) throws FormatDetectionClientException {
		// The copy takes over orig's recorded detection duration rather than starting from a fresh
		// value.
		copy.setDetectionDurationTime(orig.getDetectionDurationTime());
		copy.setFullName(orig.getFullName());
		copy.setId(orig.getId());
		copy.setParent(orig.getParent());
		copy.setProcessedData(orig.getProcessedData());
		copy.setShortName(orig.getShortName());
		copy.setSigned(orig.isSigned());
		copy.setVersion(orig.getVersion());
		
		// The children are handled in three cases so that null stays null in the copy instead of
		// becoming an empty list.
		List<FormatDetector> origChilds = orig.getChildren();
		
		if(origChilds == null){
			copy.setChildren(null);
		} else if(origChilds.size() <= 0){
			// An empty list is passed on as the very object orig returned rather than as a new
			// list, since there is nothing in it to clone.
			copy.setChildren(origChilds);
		}else{
			// Each child goes back through clone, so grandchildren are copied too; for example, a
			// detector with two children that each have one child yields five new instances. The
			// list is sized to the original count.
			List<FormatDetector> copiedChilds = new ArrayList<FormatDetector>(origChilds.size());
			for(FormatDetector origChild: origChilds){
				// A failing child clone propagates the exception and leaves the copy without a
				// partly filled list, because setChildren is called only after the loop.
				copiedChilds.add(clone(origChild));
			}
			copy.setChildren(copiedChilds);
		}
	}
	
}
