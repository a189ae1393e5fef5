/*
 * Declares the JAX-RPC service view of the single port, which gives its default address and two
 * stub getters.
 */
package evviRio;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface EvviRio extends Service {
    public String getwsInfoSBIFPortAddress();

    public EvviRioPortType getwsInfoSBIFPort() throws ServiceException;

    public EvviRioPortType getwsInfoSBIFPort(URL portAddress) throws ServiceException;
}
