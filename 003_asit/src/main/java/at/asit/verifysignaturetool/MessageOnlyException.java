package at.asit.verifysignaturetool;

/**
 * CustomVerifierException variant for message-only information display.
 * 
 */
public class MessageOnlyException extends CustomVerifierException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance of this class
     * 
     * @param ex
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public MessageOnlyException(Exception ex, String titleKey,
	    String infotextKey, String subtitleKey, String messageKey) {
	super(ex, titleKey, infotextKey, subtitleKey, messageKey);
    }

    /**
     * Creates an instance of this class
     * 
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public MessageOnlyException(String titleKey, String infotextKey,
	    String subtitleKey, String messageKey) {
	super(titleKey, infotextKey, subtitleKey, messageKey);
    }

    /**
     * Creates an instance of this class
     * 
     * @param errorCode
     * @param ex
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public MessageOnlyException(int errorCode, Exception ex, String titleKey,
	    String infotextKey, String subtitleKey, String messageKey) {
	super(errorCode, ex, titleKey, infotextKey, subtitleKey, messageKey);
    }

    /**
     * Creates an instance of this class
     * 
     * @param errorCode
     * @param titleKey
     * @param infotextKey
     * @param subtitleKey
     * @param messageKey
     */
    public MessageOnlyException(int errorCode, String titleKey,
	    String infotextKey, String subtitleKey, String messageKey) {
	super(errorCode, titleKey, infotextKey, subtitleKey, messageKey);
    }

}
