/*
 * Runs one sample read: it builds the card reader, sets an MRZ string, selects only data groups 1
 * and 11, reads the card and prints the nationality from DG1, and prints the stack trace on
 * failure.
 */
package bew.toc.nci;

public class Test
{
    public static void main(String[] args)
    {
        Test t = new Test();
        t.doBAC();
    }

    public void doBAC()
    {
        jSCardCLLib js = new jSCardCLLib();
        // The constructor has already called Initialize, so this call picks the first PC/SC
        // terminal again.
        js.Initialize();
        js.setMRZ("100001179586012961901296");
        boolean[] bl = new boolean[16];
        for(int i=0;i<bl.length;i++){
            bl[i]=false;
        }
        // Index n selects data group n+1, so indexes 0 and 10 select DG1 and DG11.
        bl[0]=true;
        bl[10]=true;
        bl[6]=false;
        js.setReadPreferences(bl);
        try
        {
            js.performDataRead();
            System.out.println(js.getMRZInfo().getNationality());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
