/*
 * Bean sent as the only parameter of chkExtEquipo. It has the same client and user properties as
 * InfoEquipo, with idEquipo in place of descripcion, and is registered as RegExtEquipo in
 * urn:belnelor, so the bean serializer handles it through its accessors.
 */
package belnelor;

/**
 * Input of chkExtEquipo.
 */
public class RegExtEquipo implements java.io.Serializable {
    private String idCliente;
    private String idEquipo;
    private String nombreUsuario;
    private String passUsuario;

    public String getIdCliente() { return idCliente; }
    public void setIdCliente(String idCliente) { this.idCliente = idCliente; }
    public String getIdEquipo() { return idEquipo; }
    public void setIdEquipo(String idEquipo) { this.idEquipo = idEquipo; }
    public String getNombreUsuario() { return nombreUsuario; }
    public void setNombreUsuario(String nombreUsuario) { this.nombreUsuario = nombreUsuario; }
    public String getPassUsuario() { return passUsuario; }
    public void setPassUsuario(String passUsuario) { this.passUsuario = passUsuario; }
}
