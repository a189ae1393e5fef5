/*
 * Wraps one jSCardCLLib instance and passes MRZ, read preferences, card polling and finger
 * matching to it. Call setEvent before doBAC, because doBAC reports completion through the stored
 * listener, and the same listener is registered with the library.
 */
package jtoc.v2;

import bew.toc.nci.NewCIEvents;
import bew.toc.nci.jSCardCLLib;

public class CardLibObj {

    public jSCardCLLib jcl;
    Controller ctrl;
    NewCIEvents evi;

    public CardLibObj() {
		jcl = new jSCardCLLib();
	}
	
	public void doBAC(String mrz) throws Exception {
		jcl.setMRZ(mrz);
		// Builds a 17-entry preference array with only indexes 0 and 10 enabled, then hands it to
		// the library before the read starts.
		boolean[] arr = new boolean[17];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = false;
		}
		arr[0] = true;
		arr[10] = true;
		jcl.setReadPreferences(arr);
		try {
			jcl.performDataRead();
			jcl.processFingerInfo();
			evi.captureFinished(1);
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public void setCTRL(Controller ct) {
		ctrl = ct;
	}
	
	public int performMatch(byte[] fp) throws Exception {
		return jcl.verifyTwoFinger(fp);
	}
	
	public void setMRZ(String m) {
		jcl.setMRZ(m);
	}
	
	public void setEvent(NewCIEvents ev) {
		evi = ev;
		jcl.setEventListener(ev);
	}
	
	public void startCardCheck() {
		jcl.setSCardReadTimeout(3000);
		jcl.startCardCheck();
	}
	public void stopCardCheck() {
		jcl.stopCardCheck();
	}
	
	public boolean isNFCConnected() {
		return jcl.checkNFCInit();
	}
}
