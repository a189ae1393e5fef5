/*
 * Receives card-presence results on each poll step and a completion code, which is -1 on timeout.
 */
package bew.toc.nci;

public interface NewCIEvents
{
    public void captureFinished(int code);
    public void CardTicking(boolean isCardPresent);
}
