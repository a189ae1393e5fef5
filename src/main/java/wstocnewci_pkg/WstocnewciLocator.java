/*
 * Builds an Axis binding stub for the address the caller passes and names its port wstocnewciPort.
 */
package wstocnewci_pkg;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

/**
 * Builds stubs for the single port wstocnewciPort at a given address.
 */
public class WstocnewciLocator extends Service {

    public WstocnewciLocator() {
    }

    public WstocnewciPortType getwstocnewciPort(URL portAddress) throws ServiceException {
        try {
            WstocnewciBindingStub _stub = new WstocnewciBindingStub(portAddress, this);
            _stub.setPortName("wstocnewciPort");
            return _stub;
        }
        catch (AxisFault e) {
            // A stub that cannot be built gives null instead of an exception, so callers must
            // check the result before calling the service.
            return null;
        }
    }
}
