package at.asit.verifysignaturetool;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Subclass of VerificationException with additional resource message keys.
 * 
 * 
 */
public class CustomVerifierException extends VerificationException {

    private static final long serialVersionUID = 1L;
    private String titleKey;
    private String messageKey;
    private String infotextKey;
    private String subtitleKey;

    /**
     * @param ex
     *            Source exception
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public CustomVerifierException(Exception ex, String titleKey,
	    String infotextKey, String subtitleKey, String messageKey) {
	super(ex);
	this.titleKey = titleKey;
	this.infotextKey = infotextKey;
	this.subtitleKey = subtitleKey;
	this.messageKey = messageKey;
    }

    /**
     * @param errorCode
     * @param ex
     *            Source exception
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public CustomVerifierException(int errorCode, Exception ex,
	    String titleKey, String infotextKey, String subtitleKey,
	    String messageKey) {
	super(errorCode, ex);
	this.titleKey = titleKey;
	this.infotextKey = infotextKey;
	this.subtitleKey = subtitleKey;
	this.messageKey = messageKey;
    }

    /**
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public CustomVerifierException(String titleKey, String infotextKey,
	    String subtitleKey, String messageKey) {
	this.titleKey = titleKey;
	this.infotextKey = infotextKey;
	this.subtitleKey = subtitleKey;
	this.messageKey = messageKey;
    }

    /**
     * @param errorCode
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public CustomVerifierException(int errorCode, String titleKey,
	    String infotextKey, String subtitleKey, String messageKey) {
	super(errorCode);
	this.titleKey = titleKey;
	this.infotextKey = infotextKey;
	this.subtitleKey = subtitleKey;
	this.messageKey = messageKey;
    }

    /**
     * @return the infotextKey
     */
    public String getInfotextKey() {
	return infotextKey;
    }

    /**
     * @return the messageKey
     */
    public String getMessageKey() {
	return messageKey;
    }

    /**
     * @return the subtitleKey
     */
    public String getSubtitleKey() {
	return subtitleKey;
    }

    /**
     * @return the titleKey
     */
    public String getTitleKey() {
	return titleKey;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
	return new ToStringBuilder(this).append("titleKey", titleKey)
		.append("infotextKey", infotextKey)
		.append("subtitleKey", subtitleKey)
		.append("messageKey", messageKey).toString();
    }

}
