/*
 * Maps each of the port's four operations onto RpcEncodedStub.invoke, passing its bean as the
 * parameter valor and casting the answer to the declared type. generateTransaction and
 * getTransactionData return beans; registraEquipo and chkExtEquipo return an xsd:string.
 */
package belnelor;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * SOAP binding of websvtoc3Port (rpc/encoded, namespace urn:belnelor).
 */
public class Websvtoc3BindingStub extends RpcEncodedStub implements Websvtoc3PortType {

    public Websvtoc3BindingStub(URL endpointURL, Service service) throws AxisFault {
        // The whole list is registered on every call, whatever the operation, so a bean used by
        // any operation of this port has to be in it.
        super(endpointURL, service, "urn:belnelor", new Class[] {TransactionIn.class, TransactionOut.class,
            InfoEquipo.class, RegExtEquipo.class, EntradaWS.class, SalidaWS.class});
    }

    public TransactionOut generateTransaction(TransactionIn valor) throws RemoteException {
        return (TransactionOut) invoke("generateTransaction", "valor", valor, TransactionOut.class);
    }

    public SalidaWS getTransactionData(EntradaWS valor) throws RemoteException {
        return (SalidaWS) invoke("getTransactionData", "valor", valor, SalidaWS.class);
    }

    public String registraEquipo(InfoEquipo valor) throws RemoteException {
        return (String) invoke("registraEquipo", "valor", valor, String.class);
    }

    public String chkExtEquipo(RegExtEquipo valor) throws RemoteException {
        return (String) invoke("chkExtEquipo", "valor", valor, String.class);
    }
}
