/*
 * Builds and sends one NewCI transaction to a SOAP web service through the generated
 * wstocnewci_pkg client, with optional HTTP proxy setup beforehand. The proxy setters write
 * JVM-wide system properties and the default Authenticator, so they affect every HTTP connection
 * in the process and must run before generateTRXNewCI to apply to it. generateTRXNewCI parses the
 * current URL, creates a stub with a timeout, copies its arguments into a RequestNewCI with the
 * fixed account constants and filler data groups, and returns the service's ResponseNewCI.
 */
package toc.registraPHP;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import wstocnewci_pkg.RequestNewCI;
import wstocnewci_pkg.ResponseNewCI;
import wstocnewci_pkg.WstocnewciBindingStub;
import wstocnewci_pkg.WstocnewciLocator;
import wstocnewci_pkg.WstocnewciPortType;

public class TOCLoggerNewCI {
        
    /**
     * Account credentials placed in the user name and password fields of every request; they are
     * separate from the proxy credentials.
     */
    final static String NOMBRE_USUARIO_TOC_WS = "WS_USER_PLACEHOLDER";
    final static String PASS_USUARIO_TOC_WS = "WS_PASSWORD_PLACEHOLDER";
    
    /**
     * Read only when generateTRXNewCI runs, so setWebServiceUrl affects every later call.
     */
    private String wsurl = "http://dev.service.example/websv/wsNewCI.php";
    
    // Info proxy
    private String dirProxy;
    /**
     * Kept only as a record of the last value given; the effective setting is the system property.
     */
    private String portProxy;
    
    
    public void setWebServiceUrl( String url )
    {
        wsurl = url;
    }

    //CONFIGURACION PROXY
    public void setProxyCredentials(String user, String pass) {
        //Se establecen las credenciales para el proxy
        if (user != null && !user.isEmpty() && pass != null && !pass.isEmpty()) {
            // Runs only when both user and password are non-empty; otherwise any previously
            // installed Authenticator and proxy properties stay in place.
            System.out.println("User: " + user + "\nPass: ****"); 

            final String authUser = user;
            final String authPassword = pass;
            // Replaces the process-wide default Authenticator, which then hands these credentials
            // to any authentication request the JDK's HTTP handling makes, not just proxy
            // challenges.
            Authenticator.setDefault(
                    new Authenticator() {
                        @Override
                        public PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(
                                    authUser, authPassword.toCharArray());
                        }
                    }
            );

            // Also published as system properties, visible to any code in the JVM that reads them.
            System.setProperty("http.proxyUser", authUser);
            System.setProperty("http.proxyPassword", authPassword);
        }else
            System.out.println("Credenciales proxy no configurada...");
        
    }

    public void setDirProxy(String dir) {
        this.dirProxy = dir;
        // A null or empty value leaves any earlier http.proxyHost in place rather than clearing
        // it; a non-empty value applies to connections opened afterwards.
        if (this.dirProxy != null && !this.dirProxy.isEmpty()){
            System.setProperty("http.proxyHost", this.dirProxy);
            System.out.println("Direccion proxy: " + this.dirProxy);
        }else
            System.out.println("Direccion proxy no configurada...");
    }

    public void setPortProxy(String port) {
        this.portProxy = port;
        // Same rule for the port: a null or empty value keeps the previous http.proxyPort.
        if (this.portProxy != null && !this.portProxy.isEmpty()){
            System.setProperty("http.proxyPort", this.portProxy);
            System.out.println("Puerto proxy: " + this.portProxy);
        }else
            System.out.println("Puerto proxy no configurado...");
    }
    
    
    // Generar transacciones para Nuevo CI
    
    
    public ResponseNewCI generateTRXNewCI(      String plataforma ,
                                                String idCliente ,
                                                String idEquipo ,
                                                String descripcionEquipo ,
                                                String pcNombre ,
                                                String pcUsuario ,
                                                String pcIP ,
                                                String serieHuellero ,
                                                String serieLectorCodigosBarras ,
                                                int resultado ,
                                                String codDedo1 ,
                                                String codDedo2 ,
                                                String dedoValidado ,
                                                String intento ,
                                                String ciVencida ,
                                                byte[] min378 ,
                                                byte[] imagenHuella ,
                                                
                                                String nombres ,
                                                String apellidos ,
                                                String fechaNacimiento ,
                                                String nacionalidad ,
                                                String genero ,
                                                String fechaVencimiento ,
                                                String numeroDoc ,
                                                String serieDoc ,
                                                String tipoDoc ,
                                                String opcional ,
                                                
                                                String nombreCompleto ,
                                                String profesion ,
                                                String otrosNombres ,
                                                String numeroDocsViaje ,
                                                String fechaNacimientoCompleta ,
                                                String titulo ,
                                                String lugarNacimiento ,
                                                String infoCustodia ,
                                                String numeroPersonal ,
                                                String fono ,
                                                
                                                String perSummary ,
                                                String direccionPermanente ,
                                                String pCiudadania )
            throws  MalformedURLException, ServiceException, RemoteException
    {     
        // These placeholder values are overwritten by the service's response below; any failure on
        // the way propagates as an exception instead.
        ResponseNewCI rs = new ResponseNewCI();
        
        rs.setTransactionControlNumber("-");
        rs.setId_dma("-");
        rs.setCode("0");
        rs.setFecha("-");
        rs.setHora("-");
        rs.setStatus("-");
        
        // A malformed wsurl throws MalformedURLException before any network activity.
        URL TOCAddress = new URL(wsurl);
        
        WstocnewciLocator webservice = new WstocnewciLocator();
        // A fresh locator and stub are built on every call, so nothing is shared between calls;
        // the stub is then cast to WstocnewciBindingStub to set a 15000 ms (15 second) timeout,
        // which requires the locator to return that class.
        WstocnewciPortType port = webservice.getwstocnewciPort(TOCAddress);
        
        ((WstocnewciBindingStub)port).setTimeout(15000);
        
        RequestNewCI entrada = new RequestNewCI();
            
            
            // Datos Plataforma y DMA
            entrada.setNombreUsuario(NOMBRE_USUARIO_TOC_WS);
            // User name and password come from the class constants, not from the caller.
            entrada.setPassUsuario(PASS_USUARIO_TOC_WS);
            // Platform, device, workstation and reader fields are passed through as given.
            entrada.setPlataforma(plataforma);
            entrada.setVer_id("");
            entrada.setId_Cliente(idCliente);
            entrada.setReg_Equipo(idEquipo);
            entrada.setDescripcion(descripcionEquipo);
            entrada.setPc_Name(pcNombre);
            entrada.setPc_User(pcUsuario);
            entrada.setPc_IP(pcIP);
            entrada.setSerie_H(serieHuellero);
            entrada.setSerie_B(serieLectorCodigosBarras);

            
            // Datos Result
             entrada.setResult(resultado);
             // The result is the only primitive field; finger codes, validation, attempt and
             // expiry values are sent as the given strings.
             entrada.setDedo_cod1(codDedo1);
             entrada.setDedo_cod2(codDedo2);
             entrada.setDedo_validado(dedoValidado);
             entrada.setIntento(intento);
             entrada.setVencida(ciVencida);
            
             
             // Fingerprint template and image bytes go into the request as given.
             entrada.setMin378(min378);

             entrada.setHuellaviva(imagenHuella);

             
            // Datos TRX

            entrada.setNombres(nombres);
            // Document holder data follows, one setter per argument in parameter order.
            entrada.setApellidos(apellidos);
            entrada.setFechanac(fechaNacimiento);
            entrada.setNacionalidad(nacionalidad);
            entrada.setGenero(genero);
            entrada.setFechavenc(fechaVencimiento);
            
            entrada.setNumero_doc(numeroDoc);
            entrada.setSerie_doc(serieDoc);
            entrada.setTipo_doc(tipoDoc);
            entrada.setOpcional(opcional);
            
            entrada.setNombrecompleto(nombreCompleto);           
            entrada.setProfesion(profesion);
            entrada.setOtrosnombres(otrosNombres);
            entrada.setNumdocsviaje(numeroDocsViaje);
            entrada.setFullfechanac(fechaNacimientoCompleta);
            entrada.setTitulo(titulo);
            entrada.setLugarnac(lugarNacimiento);
            entrada.setInfocustodia(infoCustodia);            
            entrada.setNumpersonal(numeroPersonal);
            entrada.setNumfono(fono);
            

            // pCiudadania goes into setPciudadnia; the setter name differs from the parameter
            // name.
            entrada.setPersummary(perSummary);
            entrada.setDirpermanente(direccionPermanente);
            entrada.setPciudadnia(pCiudadania);
            
            // Los grupos de datos y el SOD se envian con un byte vacio
            byte[] dgs = new byte[1];
            
            // One single-byte array instance is shared by all seventeen fields, DG1 to DG16 and
            // SOD, so changing its content before sending would change every one of them.
            entrada.setDG1(dgs);
            entrada.setDG2(dgs);
            entrada.setDG3(dgs);
            entrada.setDG4(dgs);
            entrada.setDG5(dgs);
            entrada.setDG6(dgs);
            entrada.setDG7(dgs);
            entrada.setDG8(dgs);
            entrada.setDG9(dgs);
            entrada.setDG10(dgs);
            entrada.setDG11(dgs);
            entrada.setDG12(dgs);
            entrada.setDG13(dgs);
            entrada.setDG14(dgs);
            entrada.setDG15(dgs);
            entrada.setDG16(dgs);
            entrada.setSOD(dgs);
            
            
            // Blocking SOAP call; the returned ResponseNewCI replaces rs, and faults or timeouts
            // surface as RemoteException.
            rs = port.generateTransactionNewCI(entrada);
        
        return rs;
    }
    
}
