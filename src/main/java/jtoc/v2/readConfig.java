/*
 * Loads service URLs, a port and proxy settings from a properties file and exposes them through
 * getters. The no-argument leerCfg reads the path set by setExtraConfigDir. The three-argument
 * overload falls back to a given file or URL only when that first read fails. It always returns 0,
 * so callers must check getconfigStatus for the outcome.
 */
package jtoc.v2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class readConfig {
	String wsurl = "";
	String wschileans = "";
	String wsnewci = "";
	String userProxy = "";
	String passProxy = "";
	String dirProxy = "";
	String portProxy = "";
	String puerto = "";
	boolean configStatus = true;
	String extraconfigdir = "";

        public void setExtraConfigDir(String sr)
        {
            extraconfigdir = sr;
        }
	
	public boolean getconfigStatus()
	{
		return configStatus;
	}

        /**
         * Returns 0 when the file cannot be loaded or when WSURL, WSCHILEANS or WSNEWCI is missing
         * or empty, and 1 otherwise. Fields read before a missing key is found stay assigned.
         */
        public int leerCfg()
	{
                Properties p = new Properties();
		try {
                        try (FileInputStream in = new FileInputStream(extraconfigdir)) { p.load(in); }
		} catch (Exception ex) {
			return 0;
		}
		
		wsurl = p.getProperty("WSURL");
		wschileans = p.getProperty("WSCHILEANS");
		wsnewci = p.getProperty("WSNEWCI");
		puerto = p.getProperty("Puerto");
		String proxy = p.getProperty("DirProxy");
		if (proxy != null && !proxy.isEmpty())
		{
			// Format: [user:password@]host:port
			if (proxy.contains("@") == false) 
			{
				// Index 1 is read directly, so the value needs a colon; "h:8080" sets host h and
				// port 8080 and leaves the user and password unchanged.
				String[] arrayProxy = proxy.split(":");
				dirProxy = arrayProxy[0];
				portProxy = arrayProxy[1];
			}
			else 
			{
				// Splits credentials from the address at "@", so "u:p@h:8080" gives user u,
				// password p, host h and port 8080.
				String[] arrayProxy = proxy.split("@");
				String[] credenciales = arrayProxy[0].split(":");
				userProxy = credenciales[0];
				passProxy = credenciales[1];
				String[] proxyCfg = arrayProxy[1].split(":");
				dirProxy = proxyCfg[0];
				portProxy = proxyCfg[1];				
			}
		}			
		if (wsurl == null || wsurl.equals(""))
		{
			
			return 0;
		}
		if (wschileans == null || wschileans.equals(""))
		{
			
			return 0;
		}
		if (wsnewci == null || wsnewci.equals(""))
		{
			
			return 0;
		}
		return 1;
	}
	public int leerCfg(String archivo, boolean isapplet, URL url)
	{
			// A successful read of the extra config skips the fallback and sets configStatus to
			// true.
			if (leerCfg() == 1) {
				configStatus = true;
				return 0;
			}
			
			
			Properties p = new Properties();
			try {
				if (isapplet)
				{
					try (InputStream in = url.openStream()) { p.load(in); }
				}
				else
				{
					try (FileInputStream in = new FileInputStream(archivo)) { p.load(in); }
				}
				
			} catch (Exception ex) {
				// After a load failure p stays empty, so every getProperty below returns null and
				// the required-key checks also clear configStatus.
				configStatus = false;
			}
			
			wsurl = p.getProperty("WSURL");
			wschileans = p.getProperty("WSCHILEANS");
			wsnewci = p.getProperty("WSNEWCI");
			puerto = p.getProperty("Puerto");
// Proxy fields are overwritten only when DirProxy is present, so values parsed during the failed
// first attempt can remain.
String proxy = p.getProperty("DirProxy");
		if (proxy != null && !proxy.isEmpty())
		{
			if (proxy.contains("@") == false) 
			{
				String[] arrayProxy = proxy.split(":");
				dirProxy = arrayProxy[0];
				portProxy = arrayProxy[1];
			}
			else 
			{
				String[] arrayProxy = proxy.split("@");
				String[] credenciales = arrayProxy[0].split(":");
				userProxy = credenciales[0];
				passProxy = credenciales[1];
				String[] proxyCfg = arrayProxy[1].split(":");
				dirProxy = proxyCfg[0];
				portProxy = proxyCfg[1];				
			}
		}
			if (wsurl == null || wsurl.equals(""))
			{
				configStatus = false;
			}
			if (wschileans == null || wschileans.equals(""))
			{
				configStatus = false;
			}
			if (wsnewci == null || wsnewci.equals(""))
			{
				configStatus = false;
			}
			
			return 0;
	}
	public String getWSurl()
	{
		return wsurl;
	}
	public String getWSChileans()
	{
		return wschileans;
	}
	public String getWSNuevaCI()
	{
		return wsnewci;
	}
	public String getPuerto()
	{
		return puerto;
	}
        public String getUserProxy()
        {
            return userProxy;
        }
        public String getPassProxy()
        {
            return passProxy;
        }
        public String getDirProxy()
        {
            return dirProxy;
        }
        public String getPortProxy()
        {
            return portProxy;
        }
}
