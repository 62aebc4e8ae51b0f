package asit.moa.client.deliver;

import asit.common.Utils;
import asit.moa.client.exception.DeliveryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Writes documents into a send directory under file names that carry the receiver's data, then
 * starts the DeliveryRobot executable on that directory. All files present in the directory at
 * that point are handed over, not just the ones added by this instance.
 */
public class DeliveryRobotWrapper {

    /**
     * directory of where to copy the files to be delivered
     */
    private String defaultDocsToSendDirectory_;

    /**
     * XML file with the information on the deliverer (FROM whom?)
     */
    private String sendersXMLFile_;

    /**
     * The URL of the delivery web service
     */
    private String webServiceURL_;

    /**
     * Email address to send notification on
     */
    private String notificationEmail_;

    /**
     * where to find the ldap file... These are the channels otherwise found in
     * the channel file
     */
    private String ldapURL_;

    /**
     * The path to the executeable file of DeliveryRobot
     */
    private String executeableFile_;

    /**
     * The directory containing the executeable.
     */
    private String executeableFilePath_;

    /**
     * an internal Counter to guarantee unique file names, if
     * generateDeliverNumber is used.
     */
    private int internalDeliveryNumberCounter_ = 0;

    public DeliveryRobotWrapper(String defaultsenddir, String senderxmlfile,
            String webserviceurl, String notificationmail, String ldapurl,
            File executeablefile) {
        this.defaultDocsToSendDirectory_ = defaultsenddir;
        this.sendersXMLFile_ = senderxmlfile;
        this.webServiceURL_ = webserviceurl;
        this.notificationEmail_ = notificationmail;
        this.ldapURL_ = ldapurl;
        // getParent returns null when the executable is given as a bare file name without a
        // directory.
        this.executeableFilePath_ = executeablefile.getParent();
        this.executeableFile_ = executeablefile.getPath();
    }

    /**
     * deliver all files that are currently in the send directory by starting
     * the DeliveryRobot executeable.
     * 
     * @return an empty string
     * @throws DeliveryException
     *             if the executeable could not be started
     */
    public String deliverDocuments() throws DeliveryException {
        // Each array element reaches the executable as one argument, without shell splitting, so
        // paths containing spaces stay intact. A null field makes exec throw NullPointerException,
        // which is not turned into a DeliveryException.
        String[] params = new String[11];
        params[0] = this.executeableFile_;
        params[1] = "--directory";
        params[2] = this.defaultDocsToSendDirectory_;
        params[3] = "--sender";
        params[4] = this.sendersXMLFile_;
        params[5] = "--webservice-url";
        params[6] = this.webServiceURL_;
        params[7] = "--notification-email";
        params[8] = this.notificationEmail_;
        params[9] = "--ldap";
        params[10] = this.ldapURL_;

        try {
            Process process = Runtime.getRuntime().exec(params);
            // Closing stdin gives the robot end-of-file at once. Both output streams are read on
            // background threads so the child cannot block on a full pipe buffer.
            process.getOutputStream().close();
            drain(process.getInputStream());
            drain(process.getErrorStream());
        } catch (IOException e) {
            throw new DeliveryException("Delivery: Could not add document!");
        }
        // Returned as soon as the process has started. waitFor and the exit status are never
        // checked, so this says nothing about whether delivery succeeded.
        return "";
    }

    /**
     * add a document to the delivery. If it has not previously been deleted, a
     * previous version is overwritten by a new version.
     * 
     * @param file
     *            The stream with the content of the file to be delivered
     * @param receiversurname
     *            The surname of the receiver, who will receive the letter.
     * @param receivergivenname
     *            The givenname of the receiver, who will receive the letter.
     * @param receiveremail
     *            The email address of the receiver, where notifications will be
     *            sent. May only be without any forbidden characters.
     * @param deliverynumber
     *            While it is not really needed - here a unique deliverynumber
     *            is needed. It should not contain any spaces, weird characters
     *            or something similar.
     * @param fileextension
     *            The fileextension may not be omitted.
     * @throws DeliveryException
     */
    public void addDocToSend(InputStream file, String receiversurname,
            String receivergivenname, String receiveremail, String deliverynumber,
            String fileextension) throws DeliveryException {
        try {
            String filename = Utils.replaceWord(URLEncoder.encode(receiversurname,
                    "ISO-8859-1"), "+", "%20")
                    + "+"
                    + Utils.replaceWord(URLEncoder.encode(receivergivenname,
                            "ISO-8859-1"), "+", "%20") + "+" + receiveremail
                    + "+++N+_" + deliverynumber + "." + fileextension;

            // Append is false, so an existing file with the same name is replaced. Names that
            // would resolve outside the send directory, for example an email containing "/", raise
            // IOException, which becomes a DeliveryException.
            FileOutputStream fous = new FileOutputStream(
                    fileInSendDirectory(filename), false);
            // copy the bytes unchanged
            int ch;
            // Copied until end of stream. The caller's stream is left open.
            while ((ch = file.read()) != -1)
                fous.write(ch);

            fous.flush();
            fous.close();
        } catch (Exception e) {
            throw new DeliveryException("Delivery: Could not add document!");
        }
    }

    /**
     * add a document to the delivery. If it has not previously been deleted, a
     * previous version is overwritten by a new version.
     * 
     * @param filecontent
     *            The content of the file to be delivered
     * @param receiversurname
     *            The surname of the receiver, who will receive the letter.
     * @param receivergivenname
     *            The givenname of the receiver, who will receive the letter.
     * @param receiveremail
     *            The email address of the receiver, where notifications will be
     *            sent. May only be without any forbidden characters.
     * @param deliverynumber
     *            While it is not really needed - here a unique deliverynumber
     *            is needed. It should not contain any spaces, weird characters
     *            or something similar.
     * @param fileextension
     *            The fileextension may not be omitted.
     * @throws DeliveryException
     */
    public void addDocToSend(String filecontent, String receiversurname,
            String receivergivenname, String receiveremail, String deliverynumber,
            String fileextension) throws DeliveryException {
        try {
            // Keep this name layout identical to the stream variant.
            String filename = Utils.replaceWord(URLEncoder.encode(receiversurname,
                    "ISO-8859-1"), "+", "%20")
                    + "+"
                    + Utils.replaceWord(URLEncoder.encode(receivergivenname,
                            "ISO-8859-1"), "+", "%20") + "+" + receiveremail
                    + "+++N+_" + deliverynumber + "." + fileextension;

            FileOutputStream fous = new FileOutputStream(
                    fileInSendDirectory(filename), false);
            // Text is stored as UTF-8 whatever the platform default encoding is.
            fous.write(filecontent.getBytes("UTF8"));
            fous.flush();
            fous.close();
        } catch (Exception e) {
            throw new DeliveryException("Delivery: Could not add document!");
        }
    }

    /**
     * The delivery number must be unique for every file delivered. To not have
     * to think about this - this method will generate this number. It is just a
     * simple counter that counts up every time this method is called.
     * 
     * @return deliverynumber to be used as parameter in {@link #addDocToSend}
     */
    public String generateDeliverNumber() {
        // Returns the current value, then increments it: the first call gives "0", the next "1".
        // The counter lives per instance and starts at 0, so use setDeliverNumber to continue a
        // sequence across instances.
        String toreturn = String.valueOf(internalDeliveryNumberCounter_);
        internalDeliveryNumberCounter_++;
        return toreturn;
    }

    /**
     * Sets the value that the next generateDeliverNumber call returns.
     */
    public void setDeliverNumber(int newvalue) {
        internalDeliveryNumberCounter_ = newvalue;
    }

    private static void drain(final InputStream in) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // Output is discarded. Read errors end the loop silently, and the stream is
                    // always closed afterwards.
                    byte[] buf = new byte[1024];
                    while (in.read(buf) != -1) {
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        // Daemon threads, so an undrained or long-running robot cannot keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
    }

    private File fileInSendDirectory(String filename) throws IOException {
        // The name must resolve to a direct child of the send directory. With "../a.pdf" or
        // "sub/a.pdf" the canonical parent differs from base, so the name is rejected. Symlinks
        // are resolved before the comparison.
        File base = new File(defaultDocsToSendDirectory_ + "/").getCanonicalFile();
        File target = new File(defaultDocsToSendDirectory_ + "/" + filename);
        File parent = target.getCanonicalFile().getParentFile();
        // The parent is null only when the target resolves to a filesystem root.
        if (parent == null || !base.equals(parent)) {
            throw new IOException("File name leaves the send directory: " + filename);
        }
        // The uncanonicalised path is returned; the check above only validates it.
        return target;
    }
}
