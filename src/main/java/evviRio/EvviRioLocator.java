package evviRio;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

/**
 * Builds stubs for the single port evviRioPort. The address and port name are read each time a
 * stub is created.
 */
public class EvviRioLocator extends Service implements EvviRio {

    public EvviRioLocator() {
    }


    public EvviRioLocator(EngineConfiguration config) {
        super(config);
    }

    public EvviRioLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for evviRioPort
    private String evviRioPort_address = "http://web.vendor.example/sbif/wsSBIF.php";

    public String getwsInfoSBIFPortAddress() {
        return evviRioPort_address;
    }

    // The WSDD service name defaults to the port name.
    private String evviRioPortWSDDServiceName = "evviRioPort";

    public String getwsInfoSBIFPortWSDDServiceName() {
        return evviRioPortWSDDServiceName;
    }

    public void setwsInfoSBIFPortWSDDServiceName(String name) {
        evviRioPortWSDDServiceName = name;
    }

    /**
     * The address is parsed here rather than when it is set, so a malformed address only fails at
     * this point, as a ServiceException.
     */
    public EvviRioPortType getwsInfoSBIFPort() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(evviRioPort_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getwsInfoSBIFPort(endpoint);
    }

    /**
     * Returns null instead of throwing when an AxisFault stops the stub from being built.
     */
    public EvviRioPortType getwsInfoSBIFPort(URL portAddress) throws ServiceException {
        try {
            EvviRioBindingStub _stub = new EvviRioBindingStub(portAddress, this);
            _stub.setPortName(getwsInfoSBIFPortWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    /**
     * Only stubs created after this call use the new address; existing stubs keep theirs.
     */
    public void setwsInfoSBIFPortEndpointAddress(String address) {
        evviRioPort_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // An interface that is not EvviRioPortType or a subtype falls through to the
            // exception below. Construction errors, including a bad address, are wrapped in a
            // ServiceException.
            if (EvviRioPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                EvviRioBindingStub _stub = new EvviRioBindingStub(new URL(evviRioPort_address), this);
                _stub.setPortName(getwsInfoSBIFPortWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with this local name gets
        // the default stub.
        if ("evviRioPort".equals(inputPortName)) {
            return getwsInfoSBIFPort();
        }
        else  {
            // Any other name still yields the same stub type, renamed to the given QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:evviRio", "evviRio");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Built once on the first call, and it only ever holds this one port.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("urn:evviRio", "evviRioPort"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        // Only this exact name is accepted; any other name throws.
        if ("evviRioPort".equals(portName)) {
            setwsInfoSBIFPortEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
