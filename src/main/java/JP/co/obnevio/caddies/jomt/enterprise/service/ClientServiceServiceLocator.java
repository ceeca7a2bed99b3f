package JP.co.obnevio.caddies.jomt.enterprise.service;

/**
 * Axis 1 service that hands out ClientService stubs (as WSDL2Java gives it).
 */
public class ClientServiceServiceLocator extends org.apache.axis.client.Service {

    public ClientServiceServiceLocator() {
    }

    /**
     * @param portAddress the service address, http[s]://host:port/axis/services/ClientService?sid=N
     * @return a stub that calls the server at portAddress
     * @throws javax.xml.rpc.ServiceException if the stub cannot be made
     */
    public ClientService getClientService(java.net.URL portAddress)
            throws javax.xml.rpc.ServiceException {
        try {
            // Passing this locator as the service makes the stub's calls use its type registry,
            // which the first call fills with the mappings.
            ClientServiceSoapBindingStub stub = new ClientServiceSoapBindingStub(portAddress, this);
            stub.setPortName("ClientService");
            return stub;
        } catch (org.apache.axis.AxisFault e) {
            // A failure while building the stub reaches the caller as ServiceException, with the
            // fault as its cause.
            throw new javax.xml.rpc.ServiceException(e);
        }
    }
}
