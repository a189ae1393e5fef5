/*
 * Creates Apache Axis client stubs for the one websvtoc3Port of the websvtoc3 service. The address
 * field and the WSDD service name are read each time a stub is built, so changing either one
 * affects only stubs created after the change. Each stub is a Websvtoc3BindingStub that has this
 * locator as its service, and its port name is set before it is returned.
 */
package belnelor;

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

public class Websvtoc3Locator extends Service implements Websvtoc3 {

    public Websvtoc3Locator() {
    }


    public Websvtoc3Locator(EngineConfiguration config) {
        super(config);
    }

    public Websvtoc3Locator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for websvtoc3Port
    private String websvtoc3Port_address = "http://web.vendor.example/websv/ver3/ws3.php";

    public String getwebsvtoc3PortAddress() {
        return websvtoc3Port_address;
    }

    // The WSDD service name defaults to the port name.
    private String websvtoc3PortWSDDServiceName = "websvtoc3Port";

    public String getwebsvtoc3PortWSDDServiceName() {
        return websvtoc3PortWSDDServiceName;
    }

    public void setwebsvtoc3PortWSDDServiceName(String name) {
        websvtoc3PortWSDDServiceName = name;
    }

    /**
     * The stored address is parsed on every call, and a malformed address is rethrown as a
     * ServiceException.
     */
    public Websvtoc3PortType getwebsvtoc3Port() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(websvtoc3Port_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getwebsvtoc3Port(endpoint);
    }

    public Websvtoc3PortType getwebsvtoc3Port(URL portAddress) throws ServiceException {
        try {
            Websvtoc3BindingStub _stub = new Websvtoc3BindingStub(portAddress, this);
            _stub.setPortName(getwebsvtoc3PortWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // A failure to build the stub gives a null return instead of an exception, so callers
            // such as the proxy must check for null.
            return null;
        }
    }

    public void setwebsvtoc3PortEndpointAddress(String address) {
        websvtoc3Port_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Accepts Websvtoc3PortType or any subtype of it, and other interfaces fall through to
            // the exception below. A null class makes isAssignableFrom throw NullPointerException,
            // which the catch wraps in a ServiceException, as it does a bad stored address.
            if (Websvtoc3PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                Websvtoc3BindingStub _stub = new Websvtoc3BindingStub(new URL(websvtoc3Port_address), this);
                _stub.setPortName(getwebsvtoc3PortWSDDServiceName());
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
        // A null port name falls back to choosing the stub by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the QName's namespace plays no part in this match.
        if ("websvtoc3Port".equals(inputPortName)) {
            return getwebsvtoc3Port();
        }
        else  {
            // Any other port name still gives a websvtoc3 stub when the interface matches, but the
            // stub is labelled with the requested QName. An interface that does not match throws.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:belnelor", "websvtoc3");
    }

    private HashSet ports = null;

    /**
     * The set is created on the first call and holds the single port QName, and each call returns
     * a new iterator over it.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("urn:belnelor", "websvtoc3Port"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        // The name must match exactly and with the same case, so "Websvtoc3Port" would throw.
        if ("websvtoc3Port".equals(portName)) {
            setwebsvtoc3PortEndpointAddress(address);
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
        // Only the local part of the QName is passed on, and a null portName throws
        // NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
