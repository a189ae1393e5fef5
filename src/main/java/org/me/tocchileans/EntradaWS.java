/*
 * Serializable bean holding three strings, a user name, a password and a RUN, each read and
 * written through a plain getter and setter.
 */
package org.me.tocchileans;

/**
 * Input of getName.
 */
public class EntradaWS implements java.io.Serializable {
    /**
     * Each field stays null until its setter runs, and setters store the value as given,
     * unchecked.
     */
    private String nombreUsuario;
    private String passUsuario;
    private String runCI;

    public String getNombreUsuario() { return nombreUsuario; }
    public void setNombreUsuario(String nombreUsuario) { this.nombreUsuario = nombreUsuario; }
    public String getPassUsuario() { return passUsuario; }
    public void setPassUsuario(String passUsuario) { this.passUsuario = passUsuario; }
    public String getRunCI() { return runCI; }
    public void setRunCI(String runCI) { this.runCI = runCI; }
}
