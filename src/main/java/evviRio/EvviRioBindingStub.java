/*
 * Exposes getDataSBIF as a typed method. The Entrada bean goes as the parameter valor to
 * RpcEncodedStub.invoke, which registers Entrada and Salida under urn:evviRio, and the answer is
 * cast to Salida.
 */
package evviRio;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

import belnelor.RpcEncodedStub;

/**
 * SOAP binding of the SBIF port (rpc/encoded, namespace urn:evviRio).
 */
public class EvviRioBindingStub extends RpcEncodedStub implements EvviRioPortType {

    public EvviRioBindingStub(URL endpointURL, Service service) throws AxisFault {
        super(endpointURL, service, "urn:evviRio", new Class[] {Entrada.class, Salida.class});
    }

    public Salida getDataSBIF(Entrada valor) throws RemoteException {
        return (Salida) invoke("getDataSBIF", "valor", valor, Salida.class);
    }
}
