package asit.moa.client.deliver;

import asit.moa.client.Client;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.exception.DeliveryException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A delivery client collects payload documents and a receiver; deliver then sends them through the
 * concrete implementation.
 */
public interface DeliveryClient extends Client {
    /**
     * Adds a payload document to a DeliveryClient implementation.
     */
    public void addPayLoadBinaryDocument (InputStream inputStream, String fileName, String mimeType) throws IOException;
    /**
     * Sets the receiver adressat.
     */
    public void setReceiver (Adressat adressat);
    /**
     * Delivers the document to the receiver via the concrete implementation.
     */
    public void deliver () throws DeliveryException;
}
