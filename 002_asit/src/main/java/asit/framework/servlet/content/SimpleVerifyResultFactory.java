/*
 * Plain value holder for the outcome of checking a signature. It stores page title and authority,
 * signer and issuer name parts, certificate serial and quality, text results and boolean flags for
 * the signature and certificate checks, and the certificate itself. Values come either all at once
 * from the full constructor or one by one through setters, and each getter returns its field
 * unchanged.
 */
package asit.framework.servlet.content;

import iaik.x509.X509Certificate;

/**
 * Extends VerifyResult, so instances can be passed wherever that type is expected.
 */
public class SimpleVerifyResultFactory extends VerifyResult{

	protected String pageTitle_=null;
	/**
	 * Like every field here, it stays null until set by the full constructor or its setter.
	 */
	protected String authority_=null;
    // "Antragsteller"
    protected String signerName_=null;
    /**
     * OU, O and C hold the signer's organizational unit, organization and country, as their
     * getters name them.
     */
    protected String signerOU_=null;
    protected String signerO_=null;
    protected String signerC_=null;
    // "Aussteller"
    protected String issuerName_=null;
    /**
     * Same layout as the signer fields, but for the issuing party.
     */
    protected String issuerOU_=null;
    protected String issuerO_=null;
    protected String issuerC_=null;
    
    protected String certSerial_=null;
    protected String certQuality_=null;
    
    /**
     * Text forms of the two check results. They are stored independently of the boolean flags
     * below.
     */
    protected String signCheck_=null;
    protected String certCheck_=null;

    /**
     * Default to false, so an object built with the no-argument constructor reports both checks as
     * not passed.
     */
    protected boolean signatureCheck_=false;
    protected boolean certificateCheck_=false;
	protected X509Certificate certificate_=null;

	/**
	 * Leaves every string and the certificate null and both flags false, for callers that fill
	 * fields through setters.
	 */
	public SimpleVerifyResultFactory() {
		
	}
	
	/**
	 * Assigns every argument to its field in declaration order. Nothing is checked or copied, and
	 * null arguments are stored as null.
	 */
	public SimpleVerifyResultFactory(String pageTitle, String authority,
			String signerName, String signerOU, String signerO, String signerC,
			String issuerName, String issuerOU, String issuerO, String issuerC,
			String certSerial, String certQuality, String signCheck,
			String certCheck, boolean signatureCheck, boolean certificateCheck, X509Certificate certificate) {
		this.pageTitle_ = pageTitle;
		this.authority_ = authority;
		this.signerName_ = signerName;
		this.signerOU_ = signerOU;
		this.signerO_ = signerO;
		this.signerC_ = signerC;
		this.issuerName_ = issuerName;
		this.issuerOU_ = issuerOU;
		this.issuerO_ = issuerO;
		this.issuerC_ = issuerC;
		this.certSerial_ = certSerial;
		this.certQuality_ = certQuality;
		this.signCheck_ = signCheck;
		this.certCheck_ = certCheck;
		this.signatureCheck_ = signatureCheck;
		this.certificateCheck_ = certificateCheck;
		this.certificate_ = certificate;
	}




	/**
	 * Returns the stored object itself, so callers share the same certificate instance.
	 */
	public X509Certificate getCertificate(){
		return certificate_;
	}

	public void setCertificate(X509Certificate cert){
		certificate_=cert;
	}
	
	public String getPageTitle() {
		return pageTitle_;
	}

	public void setPageTitle(String title) {
		this.pageTitle_=title;
	}
	
	public String getAuthority() {
		return authority_;
	}

	public void setAuthority(String authority) {
		this.authority_=authority;
	}
	
	public String getSignerName(){
		return signerName_;
	}

	public void setSignerName(String name){
		this.signerName_=name;
	}

	public String getSignerOrganizationalUnit(){
		return signerOU_;
	}

	public void setSignerOrganizationalUnit(String unit){
		this.signerOU_=unit;
	}

	public String getSignerOrganization(){
		return signerO_;
	}

	public void setSignerOrganization(String org){
		this.signerO_=org;
	}

	public String getSignerCountry(){
		return signerC_;
	}

	public void setSignerCountry(String c){
		this.signerC_=c;
	}

	public String getIssuerName(){
		return issuerName_;
	}

	public void setIssuerName(String name){
		this.issuerName_=name;
	}

	public String getIssuerOrganizationalUnit(){
		return issuerOU_;
	}

	public void setIssuerOrganizationalUnit(String unit){
		this.issuerOU_=unit;
	}

	public String getIssuerOrganization(){
		return issuerO_;
	}

	public void setIssuerOrganization(String org){
		this.issuerO_=org;
	}

	public String getIssuerCountry(){
		return issuerC_;
	}

	public void setIssuerCountry(String c){
		this.issuerC_=c;
	}

	public String getCertSerial(){
		return certSerial_;
	}

	public void setCertSerial(String serial){
		this.certSerial_=serial;
	}
	
	public String getCertQuality(){
		return certQuality_;
	}

	public void setCertQuality(String quality){
		this.certQuality_=quality;
	}

	/**
	 * Returns the text set by the constructor or setSignatureCheckResult. It is not derived from
	 * signatureCheck().
	 */
	public String getSignatureCheckResult(){
		return signCheck_;
	}

	public void setSignatureCheckResult(String result){
		this.signCheck_=result;
	}

	public String getCertificateCheckResult(){
		return certCheck_;
	}

	public void setCertificateCheckResult(String result){
		this.certCheck_=result;
	}
	
	/**
	 * Returns the stored flag as given. No verification is performed here.
	 */
	public boolean signatureCheck(){
		return signatureCheck_;
	}

	/**
	 * Updates only the flag. The matching text result keeps its old value unless set separately.
	 */
	public void setSignatureCheck(boolean check){
		this.signatureCheck_=check;
	}
	
	/**
	 * Returns the stored flag as given. It is independent of getCertificateCheckResult().
	 */
	public boolean certificateCheck(){
		return certificateCheck_;
	}

	/**
	 * Sets the flag read by certificateCheck(). The lower-case "check" in the name has to be used
	 * exactly as written.
	 */
	public void setCertificatecheck(boolean check){
		this.certificateCheck_=check;
	}
	
}
