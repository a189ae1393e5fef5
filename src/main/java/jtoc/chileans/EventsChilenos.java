/*
 * Callback that Chilenos.getName invokes after it stores a found name.
 */
package jtoc.chileans;

/********************************************************************
 * Eventos para Chilenos.
 *******************************************************************/
public interface EventsChilenos 
{
    public void nameFound();
}
