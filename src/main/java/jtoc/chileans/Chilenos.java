/*
 * Looks up a Chilean citizen's full name from a RUN through a SOAP web service port. getName
 * resets the stored name and builds the service URL. It then gets a port from the locator with a
 * 15-second timeout and sends an EntradaWS carrying the fixed credentials and the trimmed RUN. A
 * reply that is neither null nor an exception code is trimmed, stored, and announced through
 * nameFound. The proxy setters change JVM-wide system properties and the default Authenticator, so
 * they affect every HTTP connection in the process and must run before getName to apply to it.
 */
package jtoc.chileans;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.me.tocchileans.ChileansWSPortBindingStub;
import org.me.tocchileans.ChileansWS_PortType;
import org.me.tocchileans.ChileansWS_ServiceLocator;
import org.me.tocchileans.EntradaWS;

/********************************************************************
 * Clase para llamado al WS para chilenos (obtiene nombre a partir del run).
 *******************************************************************/
public class Chilenos
{
    // --------------------------------------------------- >> INICIO VARIABLES *** 
    static final String NOMBRE_USUARIO_TOC_WS = "YOUR_WS_USER";
    static final String PASS_USUARIO_TOC_WS = "YOUR_WS_PASSWORD";
    
    private String rutaWS = "https://ws.example:8080/wsChileans/ChileansWS";
    /**
     * Only the last value passed is kept here; the proxy itself is configured through the system
     * properties set in the setters.
     */
    private String dirProxy, portProxy;
    /**
     * Null until getName is first called. Afterwards it is empty after any failure or exception
     * code, otherwise it holds the trimmed reply.
     */
    private String nombreCompleto;
    // --------------------------------------------------- >> INICIO EVENTOS ***
    EventsChilenos evt;

    /**
     * A null listener is accepted with only a warning; getName then skips the notification.
     */
    public void setListenerEvento(EventsChilenos ev)
    {
        if(ev == null) System.out.println("(Chilenos) setListenerEvento: Listener = null!");
        
        evt = ev;
    }
    // --------------------------------------------------- >> INICIO METODOS ***
    /**
     * Permite modificar ruta del WS.
     */
    public void setDireccionWS(String dir)
    {
        // No check is made here; a malformed value only shows up in getName as a
        // MalformedURLException, which leaves the name empty.
        rutaWS = dir;
    }
    
    public void setProxyCredentials(String user, String pass)
    {
        // Both values must be non-null and non-empty; otherwise nothing changes and any earlier
        // Authenticator and properties stay in force.
        if((user != null) && 
           (!user.isEmpty()) &&
           (pass != null) &&
           (!pass.isEmpty()))
        {
            System.out.println("User: " + user);
            
            final String authUser = user;
            final String authPassword = pass;
            // setDefault replaces the process-wide Authenticator, so these credentials answer
            // every authentication request the JVM makes, not only this service's.
            Authenticator.setDefault(new Authenticator() 
            {
                 @Override
                 public PasswordAuthentication getPasswordAuthentication() { return new PasswordAuthentication(authUser, authPassword.toCharArray()); }
            });
            System.setProperty("http.proxyUser", authUser);
            System.setProperty("http.proxyPassword", authPassword);
        }
        else System.out.println("Credenciales proxy no configurada...");
        
    }
    /**
     * The field is stored even when empty, but a property set by an earlier call is not cleared in
     * that case.
     */
    public void setDirProxy(String dir)
    {
        this.dirProxy = dir;
        if((dir != null) && 
           (!dir.isEmpty())) 
        {
            System.setProperty("http.proxyHost", this.dirProxy);
            System.out.println("Direccion proxy: " + this.dirProxy);
        }
        else System.out.println("Direccion proxy no configurada...");
    }
    public void setPortProxy(String port)
    {
        this.portProxy = port;
        if((port != null) && 
          (!port.isEmpty())) 
        {
            System.setProperty("http.proxyPort", this.portProxy);
            System.out.println("Puerto proxy: " + this.portProxy);
        }
        else System.out.println("Puerto proxy no configurado...");
    }
    
    /**
     * Retorna nombres y apellidos encontrados.
     */
    public String getNombreCompleto() { return nombreCompleto; }
    
    /**
     * Invoca al WS para obtener nombres de ciudadano chileno.
     */
    public void getName(String run)
    {
        ChileansWS_PortType port;
        URL TOCAddress;
        String rs;
        EntradaWS entrada;
        
        // Clearing first means every early return below leaves an empty name instead of the
        // previous lookup's result.
        nombreCompleto = "";
        
        // Inicio configuracion llamado al Web Service //
        try { TOCAddress = new URL(this.rutaWS); }
        catch(MalformedURLException e)
        {
            System.out.println("getName: Error al intentar configurar la direccion del ws TOC!");
            e.printStackTrace();
            return;
        }
        ChileansWS_ServiceLocator webservice = new ChileansWS_ServiceLocator();
        try {
                // The cast assumes the locator returns the generated binding stub; any other
                // implementation would throw ClassCastException, which is not caught here.
                port = webservice.getChileansWSPort(TOCAddress);
                ((ChileansWSPortBindingStub)(port)).setTimeout(15000); // 15 seg es el limite de tiempo para el Web Service
             }
        catch(ServiceException e)
        {
            System.out.println("getName: Error al intentar configurar el ws TOC!");
            e.printStackTrace();
            return;
        }
        // -------------------------------------------- //
        entrada = new EntradaWS();
        entrada.setNombreUsuario(NOMBRE_USUARIO_TOC_WS);
        entrada.setPassUsuario(PASS_USUARIO_TOC_WS);
        // run must not be null, since trim would throw; for example " 111111111 " is sent as
        // "111111111".
        entrada.setRunCI(run.trim());
        
        try {
                // Inicio consumo Web Service
                rs = port.getName(entrada);
                System.out.println("getName: " + rs);
            }
        catch(RemoteException e)
        {
            System.out.println("getName: Error en conexion a TOC!");
            e.printStackTrace();
            return;
        }
        
        // A null reply leaves the name empty and fires no event.
        if(rs == null) 
        { 
            System.out.println("Error en getName: resp null"); 
            return; 
        }
        else
        {
            // Codigos de excepcion retornados por el WS
            if( (rs.trim().equals("EX1")) ||
                (rs.trim().equals("EX2")) ||
                (rs.trim().equals("EX3")) ||
                (rs.trim().equals("EX4")) ||
                (rs.trim().equals("EX5")))
            {
                nombreCompleto = "";
            }
            else 
            {
                // The name is stored before nameFound fires, so a handler can read it through
                // getNombreCompleto.
                nombreCompleto = rs.trim();
                if(evt == null) System.out.println("(Chilenos) getName: Listener = null!");
                else evt.nameFound();
            }
        }
    }
    
    /**
     * getName is synchronous, so the result is already stored before the 4.5-second pause. No
     * listener is set here, so a successful lookup prints the null-listener warning.
     */
    public static void main(String args[])
    {
        Chilenos test = new Chilenos();
        test.getName("111111111");
        
        try
        {
            Thread.sleep(4500);
            System.out.println("Nombre: " + test.getNombreCompleto());
        }
        catch (InterruptedException e) { System.out.println("Prueba Chilenos (InterruptedException): " + e); }
    }
}
