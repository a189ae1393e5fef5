/*
 * Service contract giving the port's default address and port factories that use that address or a
 * given URL.
 */
package org.me.tocchileans;

public interface ChileansWS_Service extends javax.xml.rpc.Service {
    public String getChileansWSPortAddress();
	
    public ChileansWS_PortType getChileansWSPort() throws javax.xml.rpc.ServiceException;
	
    public ChileansWS_PortType getChileansWSPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
