/*
 * Puts a websvtoc3 stub, made by a new locator, behind Websvtoc3PortType and keeps the _endpoint
 * string in step with the stub's endpoint-address property. While the stub is null, each operation
 * and the getter first retry initialisation and then delegate to the stub.
 */
package belnelor;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

public class Websvtoc3PortTypeProxy implements Websvtoc3PortType {
  private String _endpoint = null;
  private Websvtoc3PortType websvtoc3PortType = null;
  
  public Websvtoc3PortTypeProxy() {
    _initWebsvtoc3PortTypeProxy();
  }
  
  public Websvtoc3PortTypeProxy(String endpoint) {
    _endpoint = endpoint;
    _initWebsvtoc3PortTypeProxy();
  }
  
  /**
   * If an endpoint was given, it is written onto the stub. Otherwise the stub's default address is
   * read back into _endpoint. A ServiceException is swallowed and leaves the stub null until a
   * later retry.
   */
  private void _initWebsvtoc3PortTypeProxy() {
    try {
      websvtoc3PortType = (new Websvtoc3Locator()).getwebsvtoc3Port();
      if (websvtoc3PortType != null) {
        if (_endpoint != null)
          ((Stub)websvtoc3PortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)websvtoc3PortType)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * Setting the property redirects later calls on the stub that already exists. If there is no
   * stub yet, the value is kept and applied by the next initialisation.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (websvtoc3PortType != null)
      ((Stub)websvtoc3PortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Retries creation first, but may still return null if creation fails again.
   */
  public Websvtoc3PortType getWebsvtoc3PortType() {
    if (websvtoc3PortType == null)
      _initWebsvtoc3PortTypeProxy();
    return websvtoc3PortType;
  }
  
  public TransactionOut generateTransaction(TransactionIn valor) throws RemoteException{
    if (websvtoc3PortType == null)
      _initWebsvtoc3PortTypeProxy();
    return websvtoc3PortType.generateTransaction(valor);
  }
  
  public SalidaWS getTransactionData(EntradaWS valor) throws RemoteException{
    if (websvtoc3PortType == null)
      _initWebsvtoc3PortTypeProxy();
    return websvtoc3PortType.getTransactionData(valor);
  }
  
  public String registraEquipo(InfoEquipo valor) throws RemoteException{
    if (websvtoc3PortType == null)
      _initWebsvtoc3PortTypeProxy();
    return websvtoc3PortType.registraEquipo(valor);
  }
  
  public String chkExtEquipo(RegExtEquipo valor) throws RemoteException{
    if (websvtoc3PortType == null)
      _initWebsvtoc3PortTypeProxy();
    return websvtoc3PortType.chkExtEquipo(valor);
  }   
}
