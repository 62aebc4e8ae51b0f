package asit.moa.client.deliver;

import asit.moa.client.Client;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.exception.DeliveryException;

import java.io.IOException;
import java.io.InputStream;

public interface DeliveryClient extends Client {
    /**
     * Adds a payload document to a DeliveryBinding implementation.
     */
    public void addPayLoadBinaryDocument (InputStream inputStream, String mimeType, String description) throws IOException;
    /**
     * Sets the receiver adressat.
     */
    public void setReceiver (Adressat adressat);
    /**
     * Delivers the document to the receiver via the concrete implementation.
     */
    public void deliver () throws DeliveryException;
}
