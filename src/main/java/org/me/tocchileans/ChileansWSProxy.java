/*
 * Forwards getName to a stub built from ChileansWS_ServiceLocator and keeps the proxy's endpoint
 * address and the stub's endpoint property in step. The stub is built in the constructor and
 * rebuilt lazily by getName and getChileansWS_PortType while the field is still null.
 */
package org.me.tocchileans;

public class ChileansWSProxy implements org.me.tocchileans.ChileansWS_PortType {
  private String _endpoint = null;
  private org.me.tocchileans.ChileansWS_PortType chileansWS_PortType = null;
  
  public ChileansWSProxy() {
    _initChileansWSProxy();
  }
  
  public ChileansWSProxy(String endpoint) {
    _endpoint = endpoint;
    _initChileansWSProxy();
  }
  
  private void _initChileansWSProxy() {
    try {
      chileansWS_PortType = (new org.me.tocchileans.ChileansWS_ServiceLocator()).getChileansWSPort();
      if (chileansWS_PortType != null) {
        // An endpoint given to the constructor overrides the stub's address; without one, the
        // stub's default address is read back so getEndpoint reports it.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)chileansWS_PortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)chileansWS_PortType)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    // Without a stub, the address is only stored, and it is applied when initialisation next
    // builds one.
    if (chileansWS_PortType != null)
      ((javax.xml.rpc.Stub)chileansWS_PortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public org.me.tocchileans.ChileansWS_PortType getChileansWS_PortType() {
    if (chileansWS_PortType == null)
      _initChileansWSProxy();
    return chileansWS_PortType;
  }
  
  public String getName(org.me.tocchileans.EntradaWS entrada) throws java.rmi.RemoteException{
    if (chileansWS_PortType == null)
      _initChileansWSProxy();
    return chileansWS_PortType.getName(entrada);
  }
}
