package bew.toc.nci;

/**
 * Codigos de retorno de la verificacion MOC.
 */
public class CONST {

    public static int MOC_HIT = 999;
    public static int MOC_NO_HIT = -999;
    public static int MOC_ERROR = -1;
}
