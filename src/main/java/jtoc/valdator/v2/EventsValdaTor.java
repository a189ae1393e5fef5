/*
 * Callbacks from ValdaTor_2 reporting the device-initialisation result and each template-creation
 * result.
 */
package jtoc.valdator.v2;

/********************************************************************
 * Eventos para ValdaTor.
 *******************************************************************/
public interface EventsValdaTor
{
    public void statusInitValdaTor(boolean status);
    
    public void isTemplateReady(boolean status);
}
