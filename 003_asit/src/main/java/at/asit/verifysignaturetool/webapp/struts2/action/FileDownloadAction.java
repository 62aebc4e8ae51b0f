/*
 * Serves one download built from the VerificationRecord in vRecord: the report PDF, a signer
 * certificate, a signature's signed data, or the uploaded file in candidate. execute applies any
 * requested locale and rejects a record with no signatures. It then picks a prepare method by the
 * action parameter. Each prepare method fills fileInputStream, contentType, fileName and the
 * attachment flag, which are read back through the getters and getContentDisposition. The report
 * path renders the record's XML into a PDF with an XSL-FO stylesheet. It can also sign that PDF
 * through PDF-AS, using one PdfAs instance that is created on first use and then kept.
 */
package at.asit.verifysignaturetool.webapp.struts2.action;

import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.ByteArrayDataSource;
import at.gv.egiz.pdfas.lib.api.PdfAs;
import at.gv.egiz.pdfas.lib.api.PdfAsFactory;
import at.gv.egiz.pdfas.lib.api.sign.SignParameter;
import at.gv.egiz.pdfas.moa.MOAConnector;
import at.gv.egiz.pdfas.sigs.pades.PAdESSigner;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.util.CacheUtil;
import at.iaik.commons.util.CertificateUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.PDFException;
import at.iaik.commons.util.PDFUtil;
import at.iaik.commons.util.XMLUtil;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Locale;

import org.apache.log4j.Logger;

public class FileDownloadAction extends ActionSupport {
  private static final long serialVersionUID = -6800881751309045500L;

  /**
   * PEM armour lines that prepareCertificate wraps around the base64 text when the base64 download
   * option is configured.
   */
  private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
  private static final String END_CERTIFICATE = "-----END CERTIFICATE-----";

  public static final String LINE_SEPERATOR = System.getProperty("line.separator") ;
  
  /**
   * Created on the first signed report and then reused; both generateProtocol methods are
   * synchronized, so creation and use happen under this object's lock.
   */
  private PdfAs pdfasAPI = null;  

  private static final Logger LOG = Logger.getLogger(FileDownloadAction.class);
  private InputStream fileInputStream;
  private String contentType;
  private String fileName;
  /**
   * Decides whether getContentDisposition adds "attachment;"; it stays false for inline signed
   * data and for the plain-text messages from send.
   */
  private boolean attachment = false;
  private VerificationRecord vRecord;
  private Integer page;
  private Integer signedDataReference;
  private String action;
  private String request_locale;
private Attachment candidate;
  
  
  
  
  
  public Attachment getCandidate() {
	return candidate;
}

public void setCandidate(Attachment candidate) {
	this.candidate = candidate;
}

public String getRequest_locale() {
    return request_locale;
  }

  public void setRequest_locale(String request_locale) {
    this.request_locale = request_locale;
  }
  
  /**
   * Example: with attachment true and fileName report.pdf this yields
   * attachment;filename="report.pdf"; with attachment false only the filename part remains.
   */
  public String getContentDisposition() {
    return (attachment ? "attachment;" : "") + "filename=\"" +
      getFileName() + "\"";
  }

  
  
  public Integer getPage() {
    return page;
  }
  
  public void setPage(Integer page) {
    this.page = page;
  }
  
  public Integer getSignedDataReference() {
    return signedDataReference;
  }

  public void setSignedDataReference(Integer signedDataReference) {
    this.signedDataReference = signedDataReference;
  }
  
  public String getAction() {
    return action;
  }
  
  public void setAction(String action) {
    this.action = action;
  }
  
  public VerificationRecord getvRecord() {
    return vRecord;
  }
  
  public void setvRecord(VerificationRecord vRecord) {
    this.vRecord = vRecord;
  }
  
  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public InputStream getFileInputStream() {
    return fileInputStream;
  }
  
  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileInputStream(InputStream fileInputStream) {
    this.fileInputStream = fileInputStream;
  }
  
  @Override
  public String execute() throws Exception {
    
    Locale currentLocale = ActionContext.getContext().getLocale();
    LOG.trace("currentLocale:" + currentLocale);
    
    // apply the locale passed as request parameter
    if (this.request_locale != null) {
      Locale requestedLocale = null;
      if (this.request_locale.toLowerCase().startsWith("en")) {
        requestedLocale = Locale.ENGLISH;
      } else if (this.request_locale.toLowerCase().startsWith("de")) {
        requestedLocale = Locale.GERMAN;
      } else {
        requestedLocale = new Locale(this.request_locale);
      }
      
      ActionContext.getContext().setLocale(requestedLocale);
      
      currentLocale = ActionContext.getContext().getLocale();
      LOG.trace("currentLocale overwritten with:" + currentLocale);
    }
    
    // Every prepare path except downloadFile indexes the record's results, so a record must hold
    // at least one signature before dispatch.
    if (vRecord == null || vRecord.getNumberOfSignatures() < 1) {
      addActionError(getText("errors.noverificationrecord"));
      return ERROR;
    }
    
    // The action value is matched ignoring case; an unrecognised value returns ERROR without
    // setting any stream.
    if (getAction().equalsIgnoreCase("signedData")) {
      prepareSignedData();
    } else if (getAction().equalsIgnoreCase("certificate")) {
      prepareCertificate();
    } else if (getAction().equalsIgnoreCase("downloadFile")) {
      prepareDownloadFile();
    } else if (getAction().equalsIgnoreCase("downloadProtocol")) {
      // Only the report path catches exceptions here, so any failure in PDF generation or signing
      // ends as ERROR; the other paths let their exceptions propagate.
      try {
        prepareDownloadProtocol();
      }
      catch(Exception ex) {
        ex.printStackTrace();
        return ERROR;
        
      }
    } else {
      return ERROR;
    }

    return SUCCESS;
  }
  
	private void prepareDownloadProtocol() throws UnsupportedEncodingException,
			PDFException, PdfAsException {
		LOG.debug("Preparing download of protocol...");

		byte[] protocol = generateProtocol();

		setFileName("report.pdf");
		setContentType("application/pdf");
		attachment = true;
		fileInputStream = new ByteArrayInputStream(protocol);
	}

	/**
	 * Returns the uploaded file unchanged, with its own name and MIME type, always as an
	 * attachment.
	 */
	private void prepareDownloadFile() {
		attachment = true;
		setFileName(candidate.getFileName());
		setContentType(candidate.getMimeType());
		fileInputStream = new ByteArrayInputStream(candidate.getData());
	}

	private void prepareCertificate() {
		LOG.debug("Preparing download of certificate...");

		attachment = true;

		if (vRecord != null && vRecord.getNumberOfSignatures() < 1) {
		}

		// page is a 1-based signature index; null, values below 1 and values above the signature
		// count all become -1. Example: with 3 signatures, page 2 reads results[1] and page 4
		// sends nothing.
		int page = getPage() != null ? getPage() : -1;
		if (page < 1) {
			page = -1;
		} else if (page > vRecord.getNumberOfSignatures()) {
			page = -1;
		}

		if (page != -1) {
			// send certificate
			LOG.debug("Preparing download of certificate page " + page + ".");

			SignatureVerificationResult svResult = vRecord
					.getSignatureVerificationResults()[page - 1];

			X509Certificate x509Cert = svResult.getCertificate();
			String fileName = CertificateUtil
					.formatX509CertificateFilename(x509Cert);
			boolean asBase64 = Configuration
					.getGeneralBooleanConfiguration("certificate.download.asbase64");

			// set response properties
			setFileName(fileName);
			setContentType("application/x-x509-ca-cert");

			byte[] certificate = null;

			// The base64 form is the DER bytes in base64 between the PEM armour lines, joined with
			// the platform line separator; encoding errors are only logged.
			if (asBase64) {
				// convert certificate to base64
				try {
					String base64String = BEGIN_CERTIFICATE + LINE_SEPERATOR;
					base64String += new String(Util.Base64Encode(x509Cert
							.toByteArray()), "UTF-8");
					base64String += LINE_SEPERATOR + END_CERTIFICATE;

					certificate = base64String.getBytes("UTF-8");
				} catch (Exception e) {
					LOG.error(e);
				}
			} else {
				// send certificate directly
				certificate = x509Cert.toByteArray();
			}

			fileInputStream = new ByteArrayInputStream(certificate);

			LOG.debug("Sending certificate as "
					+ (asBase64 ? "base64" : "binary") + "...");
		} else {
			// In this case fileInputStream is left unset.
			LOG.debug("No or invalid page number provided. Do nothing.");
		}
	}

	private void prepareSignedData() {
		LOG.debug("Preparing signed data.");

		// The same 1-based page rule as in prepareCertificate applies.
		int page = getPage() != null ? getPage() : -1;
		if (page < 1) {
			page = -1;
		} else if (page > vRecord.getNumberOfSignatures()) {
			page = -1;
		}
		
		// get signed data reference
		int signedDataReference = this.getSignedDataReference() != null ? this.getSignedDataReference() : -1;
		
		// signedDataReference is a 0-based index into the chosen signature's signed-data list;
		// null or negative becomes -1 and leads to the invalid-page message.
		if (signedDataReference < 0) {
		  signedDataReference = -1;
		}

		if (page != -1 && signedDataReference != -1) {

			LOG.debug("Preparing signed data of page " + page + ".");

			SignatureVerificationResult svResult = vRecord
					.getSignatureVerificationResults()[page - 1];
      
			// A reference past the end is treated as a bad request when it is above 0, but as "no
			// signed data" when it is 0. Example: with two entries, reference 2 gives the
			// invalid-page text; with a null list, reference 0 gives the not-supported text.
			if (svResult.getSignedDataArray() == null ||
			    signedDataReference >= svResult.getSignedDataArray().size()) {
        if (signedDataReference > 0) {
          // wrong reference has been passed
          sendInvalidPageNumber();
  
          return;
        }
  
        LOG.debug("There is no signed data for page " + page + ".");
  
        sendSignedDataNotSupported();
  
        return;
      }
  			
			DataPackage signedData = svResult.getSignedDataArray().get(signedDataReference);

			if (MiscUtil.isEmpty(signedData)) {
				LOG.debug("There is no signed data for page " + page + ".");

				sendSignedDataNotSupported();

				return;
			}

			// An Attachment is sent as a download under its own name. Other data is shown inline
			// as "signedData", with ";charset=utf-8" added to its MIME type.
			if (signedData instanceof Attachment) {
				LOG.debug("Signed data available as download: Sending file.");

				Attachment attachment = (Attachment) signedData;
				this.attachment = true;
				setFileName(attachment.getFileName());
				setContentType(attachment.getMimeType());

				fileInputStream = new ByteArrayInputStream(attachment.getData());
			} else {
				LOG.debug("Sending signed data as response: " + signedData);
				setFileName("signedData");
				setContentType(signedData.getMimeType() + ";charset=utf-8");

				fileInputStream = new ByteArrayInputStream(signedData.getData());
			}
		} else {
			LOG.debug("No or invalid page number provided. Do nothing.");

			// send info
			sendInvalidPageNumber();
		}
	}

	private void sendInvalidPageNumber() {
		send("No or invalid page number provided.");
	}

	private void sendSignedDataNotSupported() {
		send(getText("errors.showSignedDataNotSupported"));
	}
	
	/**
	 * Replaces the download with a UTF-8 plain-text message; attachment is not touched, so on
	 * these paths the browser shows the text inline.
	 */
	private void send(String message) {
		setFileName("signedData");
		setContentType("text/plain;charset=utf-8");

		try {
			fileInputStream = new ByteArrayInputStream(message.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the ActionContext locale, which execute may already have replaced with the requested
	 * one.
	 */
	public synchronized byte[] generateProtocol() throws UnsupportedEncodingException, PDFException, PdfAsException {
        Locale currentLocale = ActionContext.getContext().getLocale();
		return generateProtocol(vRecord, currentLocale);
	}
 

	/**
	 * Loads the cached FO stylesheet and fills its locale-dependent parts with
	 * VerificationUtil.replace. It then renders the record's XML for the locale into PDF, with the
	 * classpath FOP config and accessibility turned on. If configured, it then signs the result.
	 */
	public synchronized byte[] generateProtocol(VerificationRecord record, Locale currentLocale) throws UnsupportedEncodingException, PDFException,
			PdfAsException {
		
		LOG.debug("Generating protocol for Locale \"" + currentLocale + "\".");

		// prepare XSLT-FOP-PDF conversion
		byte[] xsltFOP = CacheUtil
				.getResourceDataInstance(Configuration
						.getReportTemplateConfiguration("stylesheet.fop"));

		String xsltFOPStr;

		// The record is serialised a second time for this log only when debug logging is enabled.
		if (LOG.isDebugEnabled()) {
			LOG.debug("Protocol[xml] = \n"
					+ XMLUtil.prettyPrintXML(record.toXMLString(currentLocale),
							"UTF-8"));
		}

		xsltFOPStr = new String(xsltFOP, "UTF-8");

		xsltFOPStr = VerificationUtil.replace(xsltFOPStr,
				currentLocale);
		byte[] protocol;
		
		boolean accessibility = true;
		File userConfig = getFOPConfig();
		protocol = PDFUtil.toPDF(
				record.toXMLString(currentLocale)
						.getBytes("UTF-8"), xsltFOPStr
						.getBytes("UTF-8"), userConfig, accessibility);
		
		LOG.debug("Protocol (PDF) successfully created.");
						
		// The "sign.report" setting decides whether the report is signed; the PDF-AS resource path
		// has its trailing slash removed before the instance is built.
		if (Configuration.getPDFASBooleanConfiguration("sign.report")) {
		  if(pdfasAPI == null) {
		    LOG.trace("Instantiating pdfas api for signature.");
        pdfasAPI = PdfAsFactory.createPdfAs(new File(
            MiscUtil.removeSucceedingSlash(Configuration.getPDFASConfiguration(
                "resource.path", currentLocale))));    
      }
      
		  try {
         at.gv.egiz.pdfas.lib.api.Configuration config = pdfasAPI.getConfiguration();

         ByteArrayOutputStream baos = new ByteArrayOutputStream();

         // PDF-AS writes the signed PDF into baos, and protocol is replaced only after sign
         // returns. Any failure is wrapped in a PDFException, which execute turns into ERROR.
         SignParameter para = PdfAsFactory.createSignParameter(config,
             new ByteArrayDataSource(protocol), baos);

         // The SignatureProfileId points to the Pdf-As
         // configuration entries for the configured signature type.
         para.setSignatureProfileId(Configuration
             .getPDFASConfiguration("signature.type", currentLocale));

         para.setPlainSigner(new PAdESSigner(new MOAConnector(config)));
         pdfasAPI.sign(para);

         protocol = baos.toByteArray();
		  } catch (Exception e) {
		    LOG.error("Could not create signature: ", e);
		    
			  throw new PDFException(e);
		  }
		}
		else {
		  LOG.info("Skipping report signature.");
		}

		return protocol;
	}

	/**
	 * Returns null and logs an error when fop.xconf is absent, because getResource then gives
	 * null. It does the same when the resource URI is not a file: URI, since new File(URI) rejects
	 * it. PDFUtil.toPDF is then called with null.
	 */
	private File getFOPConfig() {
		URI uri;
		File configFile = null;
		try {
			uri = this.getClass().getClassLoader().getResource("fop.xconf").toURI();
			configFile = new File(uri);
		} catch (Exception e) {
			LOG.error("Could not retrieve fop user conf!");
		}
		return configFile;
	}
}
