/*
 * Exposes getName as a typed method. It sends the tocchileans EntradaWS, not the belnelor class of
 * the same simple name, as the parameter entrada and casts the xsd:string answer to String.
 */
package org.me.tocchileans;

/**
 * SOAP binding of ChileansWSPort (rpc/encoded, namespace http://tocchileans.me.org/).
 */
public class ChileansWSPortBindingStub extends belnelor.RpcEncodedStub implements org.me.tocchileans.ChileansWS_PortType {

    public ChileansWSPortBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, "http://tocchileans.me.org/", new Class[] {org.me.tocchileans.EntradaWS.class});
    }

    public String getName(org.me.tocchileans.EntradaWS entrada) throws java.rmi.RemoteException {
        return (String) invoke("getName", "entrada", entrada, String.class);
    }
}
