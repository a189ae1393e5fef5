/*
 * Bean sent as the only parameter of registraEquipo. Websvtoc3BindingStub registers it as type
 * InfoEquipo in urn:belnelor, and the Axis bean serializer reads and writes these four String
 * properties through their getter and setter pairs, with no checks or defaults here.
 */
package belnelor;

/**
 * Input of registraEquipo.
 */
public class InfoEquipo implements java.io.Serializable {
    private String idCliente;
    private String descripcion;
    private String nombreUsuario;
    private String passUsuario;

    public String getIdCliente() { return idCliente; }
    public void setIdCliente(String idCliente) { this.idCliente = idCliente; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getNombreUsuario() { return nombreUsuario; }
    public void setNombreUsuario(String nombreUsuario) { this.nombreUsuario = nombreUsuario; }
    public String getPassUsuario() { return passUsuario; }
    public void setPassUsuario(String passUsuario) { this.passUsuario = passUsuario; }
}
