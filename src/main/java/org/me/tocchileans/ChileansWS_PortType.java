/*
 * Declares the remote getName operation, taking an EntradaWS and returning a String.
 */
package org.me.tocchileans;

public interface ChileansWS_PortType extends java.rmi.Remote {
    public String getName(org.me.tocchileans.EntradaWS entrada) throws java.rmi.RemoteException;
}
