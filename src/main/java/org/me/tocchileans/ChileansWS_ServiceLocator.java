/*
 * Axis service that creates ChileansWSPortBindingStub instances for its single port,
 * ChileansWSPort. The address field and the WSDD port name are read each time a stub is built, so
 * changing them affects only stubs created afterwards. The generic JAX-RPC entry points getPort,
 * getPorts and setEndpointAddress route to the same port-specific members; other port names are
 * resolved by interface type or rejected.
 */
package org.me.tocchileans;

public class ChileansWS_ServiceLocator extends org.apache.axis.client.Service implements org.me.tocchileans.ChileansWS_Service {
	
    public ChileansWS_ServiceLocator() {
    }
	
    public ChileansWS_ServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }
	
    public ChileansWS_ServiceLocator(String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }
	
    /**
     * Default endpoint for getChileansWSPort() and getPort(Class);
     * setChileansWSPortEndpointAddress replaces it, and a value that is not a well-formed URL
     * makes stub creation throw ServiceException.
     */
    private String ChileansWSPort_address = "http://service.example:8080/wsService/ChileansWS";
	
    public String getChileansWSPortAddress() {
        return ChileansWSPort_address;
    }
	
    // The WSDD service name defaults to the port name.

    private String ChileansWSPortWSDDServiceName = "ChileansWSPort";
	
    public String getChileansWSPortWSDDServiceName() {
        return ChileansWSPortWSDDServiceName;
    }
	
    public void setChileansWSPortWSDDServiceName(String name) {
        ChileansWSPortWSDDServiceName = name;
    }
	
    public org.me.tocchileans.ChileansWS_PortType getChileansWSPort() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // The address is parsed on every call, so a malformed value set earlier surfaces here
            // as a ServiceException wrapping the MalformedURLException.
            endpoint = new java.net.URL(ChileansWSPort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
		
        return getChileansWSPort(endpoint);
    }
	
    public org.me.tocchileans.ChileansWS_PortType getChileansWSPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // The stub is tied to this locator; an AxisFault during construction yields null
            // instead of an exception, so callers get null back.
            org.me.tocchileans.ChileansWSPortBindingStub _stub = new org.me.tocchileans.ChileansWSPortBindingStub(portAddress, this);
            _stub.setPortName(getChileansWSPortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }
	
    public void setChileansWSPortEndpointAddress(String address) {
        ChileansWSPort_address = address;
    }
	
    // For the given interface, get the stub implementation.

    // If this service has no port for the given interface, then ServiceException is thrown.

    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Only ChileansWS_PortType itself or a subtype of it gets a stub on the default
            // address; any other interface falls through to the ServiceException below.
            if (org.me.tocchileans.ChileansWS_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                org.me.tocchileans.ChileansWSPortBindingStub _stub = new org.me.tocchileans.ChileansWSPortBindingStub(new java.net.URL(ChileansWSPort_address), this);
                _stub.setPortName(getChileansWSPortWSDDServiceName());
                return _stub;
            }
        }
		
        catch (Throwable t) {
            // Every failure here, including a malformed address or a null interface argument
            // passed to isAssignableFrom, is rethrown as ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
		
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }
	
    // For the given interface, get the stub implementation.

    // If this service has no port for the given interface, then ServiceException is thrown.

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
		
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with local part
        // ChileansWSPort gets the default stub, keeping its WSDD port name.
        if ("ChileansWSPort".equals(inputPortName)) {
            return getChileansWSPort();
        }
		
        else {
            // Other names still resolve by interface, then the stub's port name is overwritten
            // with the requested QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
		
    }
	
    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://tocchileans.me.org/", "ChileansWS");
    }
	
    private java.util.HashSet ports = null;
	
    public java.util.Iterator getPorts() {
        // The set is built once, on the first call, and holds just the one port QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://tocchileans.me.org/", "ChileansWSPort"));
        }
		
        return ports.iterator();
    }
	
    public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {
        if ("ChileansWSPort".equals(portName)) {
            setChileansWSPortEndpointAddress(address);
        }
		
        // Unknown Port Name

        else {
            // Any name other than ChileansWSPort, including null, is rejected.
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
		
    }
	
    // Set Endpoint Address with a QName() of the Port Binding.

    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
        // The namespace is dropped and only the local part is matched; a null QName throws
        // NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }
	
}
