/*
 * Declares the JAX-RPC service view of the websvtoc3 port, which gives its default address and two
 * ways to get a stub.
 */
package belnelor;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Websvtoc3 extends Service {
    public String getwebsvtoc3PortAddress();

    public Websvtoc3PortType getwebsvtoc3Port() throws ServiceException;

    public Websvtoc3PortType getwebsvtoc3Port(URL portAddress) throws ServiceException;
}
