package asit.framework.servlet.notification;

import asit.moa.client.AbstractClient;
import asit.moa.client.ClientFactory;
import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.exception.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

/**
 * Diese Klasse stellt die Grundfunktionalität für SignRequest-ZS Servlets zur
 * Verfügung. Es werden abstrakte Methoden definiert, die in abgeleiteten
 * Klassen jeweils präsige Funktionalität erhalten.
 * 
 */
public abstract class SignNotificationFactory extends NotificationFactory {

  /**
   * Diese Methode bereitet die Signaturerstellung vor.
   * 
   * @throws ClientException
   * @throws IOException
   */
  protected abstract void prepareSignature() throws ClientException, IOException;

  /**
   * Diese Methode bereitet die XML-Signatur-Daten für die Lieferung an einen ZS vor.
   * 
   * @param signatureDoc XML-Daten der Signatur
   * @throws ClientException
   */
  protected abstract void prepareZSClient(Document signatureDoc) throws ClientException;

  /**
   * Die Identifikation des Zustellservices.
   * 
   * @return ZS-Identifikation
   */
  protected abstract String getZSType();

  /**
   * Signatur-Response-Daten erstellen und an den Zustellservice übergeben.
   * Der Zustellservice wird durch die Implementierung getZSType() bestimmt.
   * 
   * @return HTML-Repräsentation der Behandlung
   */
  protected String handleXMLNotification() {
    try {
      prepareSignature();
      Element rootElement = createSignature();
      Document signatureDoc = AbstractClient.createNewDocument();
      ProcessingInstruction xmlstyle = signatureDoc.createProcessingInstruction(
          "xml-stylesheet", "type=\"text/xsl\" " + "href=\""
          + messageProperties_.getProperty("signature.styleSheetURI")
          + "\"");
      signatureDoc.appendChild(xmlstyle);
      signatureDoc.appendChild(signatureDoc.importNode(rootElement, true));

      Properties prop = new Properties();
      prop.load( new FileInputStream( zsProperties_ ) );

      zsClient_ = ClientFactory.getDeliveryClient(getZSType());
      prepareZSClient(signatureDoc);
      zsClient_.deliver();
    } catch (Exception ex) {
      ex.printStackTrace();
      return getErrorHTMLCode(ex);
    }
    return successHTMLCode();
  }

  
  protected File xmlNotification_ = null;
  protected File zsProperties_ = null;

  protected DeliveryClient zsClient_ = null;

  public SignNotificationFactory(File messagePropertiesFile, File zsProperties)
                                        throws IOException, ClientException {
    super(messagePropertiesFile);
    if (messageProperties_.getProperty("signature.localStyleSheet") == null) {
      throw new NullPointerException("Property \"signature.localStyleSheet\" is not set.");
    }
    if (zsProperties == null) {
      throw new NullPointerException(
          "Argument \"zsProperties\" must not be null.");
    }
    zsProperties_ = zsProperties;
  }

  protected abstract String getErrorHTMLCode(Exception exception);

  protected abstract String successHTMLCode();

  public String getContent() {
    return handleXMLNotification();
  }
}
