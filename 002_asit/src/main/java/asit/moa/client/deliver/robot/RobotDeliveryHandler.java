package asit.moa.client.deliver.robot;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryHandler;
import asit.moa.client.exception.ClientException;

    /**
     * The associated DeliveryHandler. Used by the ClientFactory to identify a
     * DeliveryHandler
     */
    public class RobotDeliveryHandler implements DeliveryHandler {
    	
        /**
         * Return the type.
         */
        @Override
        public String getType() {
            // This key is how the factory picks this handler, so it must stay unique among
            // handlers.
            return "robot";
        }

        /**
         * Create a RobotDeliveryClient and return it.
         */
        @Override
        public DeliveryClient getDeliveryClient() throws ClientException {
            // Each call builds a new client, which rereads the properties file and starts with no
            // receiver.
            return new RobotDeliveryClient();
        }
}
