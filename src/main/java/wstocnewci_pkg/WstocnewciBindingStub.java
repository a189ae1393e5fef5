/*
 * Exposes generateTransactionNewCI as a typed method. The RequestNewCI goes as the parameter valor
 * through RpcEncodedStub.invoke, which registers both bean classes under urn:wstocnewci on each
 * call, and the answer is cast to ResponseNewCI.
 */
package wstocnewci_pkg;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

import belnelor.RpcEncodedStub;

/**
 * SOAP binding of wstocnewciPort (rpc/encoded, namespace urn:wstocnewci).
 */
public class WstocnewciBindingStub extends RpcEncodedStub implements WstocnewciPortType {

    public WstocnewciBindingStub(URL endpointURL, Service service) throws AxisFault {
        super(endpointURL, service, "urn:wstocnewci", new Class[] {RequestNewCI.class, ResponseNewCI.class});
    }

    public ResponseNewCI generateTransactionNewCI(RequestNewCI valor) throws RemoteException {
        return (ResponseNewCI) invoke("generateTransactionNewCI", "valor", valor, ResponseNewCI.class);
    }
}
