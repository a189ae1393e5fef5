package jtoc.v2;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * Types text into the window that has focus, as a keyboard would.
 */
public class SmartRobot extends Robot {

	/** Characters typed with shift on a US keyboard, and the key each one is on. */
	private static final String SHIFTED = "~!@#$%^&*()_+{}|:\"<>?";
	private static final String UNSHIFTED = "`1234567890-=[]\\;',./";

	public SmartRobot() throws AWTException {
		super();
		setAutoDelay(10);
	}

	/**
	 * Capitals and the shifted symbols are typed with shift held down; characters without a key
	 * code are skipped.
	 */
	public void type(String text) {
		for (char c : text.toCharArray()) {
			int shifted = SHIFTED.indexOf(c);
			int code = KeyEvent.getExtendedKeyCodeForChar(shifted < 0 ? c : UNSHIFTED.charAt(shifted));
			if (code == KeyEvent.VK_UNDEFINED || c == '\r' || c == '\n') {
				continue;
			}
			boolean shift = Character.isUpperCase(c) || shifted >= 0;
			if (shift) keyPress(KeyEvent.VK_SHIFT);
			keyPress(code);
			keyRelease(code);
			if (shift) keyRelease(KeyEvent.VK_SHIFT);
		}
	}

	public void pressEnter() {
		keyPress(KeyEvent.VK_ENTER);
		keyRelease(KeyEvent.VK_ENTER);
	}
}
