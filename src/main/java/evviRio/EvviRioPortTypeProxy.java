/*
 * Puts a stub from EvviRioLocator behind EvviRioPortType and keeps the _endpoint string and the
 * stub's endpoint-address property in step. Both constructors run initialisation, and it runs
 * again before any call while the stub is null.
 */
package evviRio;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

public class EvviRioPortTypeProxy implements EvviRioPortType {
  private String _endpoint = null;
  private EvviRioPortType evviRioPortType = null;
  
  public EvviRioPortTypeProxy() {
    _initEvviRioPortTypeProxy();
  }
  
  public EvviRioPortTypeProxy(String endpoint) {
    _endpoint = endpoint;
    _initEvviRioPortTypeProxy();
  }
  
  /**
   * An endpoint that was given overrides the stub's default, and if none was given the default is
   * read back. A ServiceException leaves the stub null so that a later call can retry.
   */
  private void _initEvviRioPortTypeProxy() {
    try {
      evviRioPortType = (new EvviRioLocator()).getwsInfoSBIFPort();
      if (evviRioPortType != null) {
        if (_endpoint != null)
          ((Stub)evviRioPortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)evviRioPortType)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * Takes effect at once on an existing stub, and otherwise at the next initialisation.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (evviRioPortType != null)
      ((Stub)evviRioPortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public EvviRioPortType getEvviRioPortType() {
    if (evviRioPortType == null)
      _initEvviRioPortTypeProxy();
    return evviRioPortType;
  }
  
  public Salida getDataSBIF(Entrada valor) throws RemoteException{
    if (evviRioPortType == null)
      _initEvviRioPortTypeProxy();
    return evviRioPortType.getDataSBIF(valor);
  }
  
  
}
