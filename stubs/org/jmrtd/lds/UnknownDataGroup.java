/*
 * Replacement for a data group class that no served jmrtd has: a data group whose content is kept
 * raw, for the data groups jmrtd has no class for (DG8, DG9, DG10, DG13, DG16).
 */
package org.jmrtd.lds;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnknownDataGroup extends DataGroup {
    private static final long serialVersionUID = 1L;
    private byte[] content;

    public UnknownDataGroup(short fid, InputStream in) throws IOException {
        super(LDSFileUtil.lookupTagByFID(fid), in);
    }

    protected void readContent(InputStream in) throws IOException {
        content = new byte[getLength()];
        new DataInputStream(in).readFully(content);
    }

    protected void writeContent(OutputStream out) throws IOException {
        out.write(content);
    }
}
