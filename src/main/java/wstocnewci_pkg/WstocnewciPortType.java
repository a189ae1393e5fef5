package wstocnewci_pkg;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The new card's log: one operation on one port. It may throw RemoteException on a transport or
 * SOAP failure.
 */
public interface WstocnewciPortType extends Remote {
    public ResponseNewCI generateTransactionNewCI(RequestNewCI valor) throws RemoteException;
}
