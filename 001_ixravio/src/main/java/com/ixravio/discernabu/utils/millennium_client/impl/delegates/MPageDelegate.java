/*
 * Runs a named program through the script client and returns its output document as text. prepare
 * fills the request with the program name, the parameter string and the input blob, plus fixed
 * output and flag settings. translate then reads the DOCUMENT field of the reply and ignores the
 * status and exception it is given.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.delegates;

import com.ixravio.system.enterprise.client.AbstractScriptDelegate;
import com.ixravio.system.enterprise.client.ScriptException;
import com.ixravio.system.enterprise.client.ScriptStatus;
import com.ixravio.system.enterprise.data.Instance;

public class MPageDelegate extends AbstractScriptDelegate {
    private String blobIn;
    private String programName;
    private String params;
    private String responseText;

    public MPageDelegate(String programName, String params, String blobIn) {
        this.programName = programName;
        this.params = params;
        this.blobIn = blobIn;
    }

    @Override
    public void prepare(Instance req) {
        req.setString("program_name", programName);
        req.setString("query_command", "");
        req.setString("output_device", "MINE");
        req.setChar("Is_printer", (char) 50);
        req.setChar("Is_Odbc", (char) 48);
        req.setChar("IsBlob", (char) 49);
        req.setString("params", params);
        // A null blob is sent as an empty byte array; otherwise getBytes uses the platform default
        // charset.
        req.setAsIs("blob_in", blobIn == null ? new byte[0] : blobIn.getBytes());
    }

    @Override
    public Object translate(ScriptStatus ss, ScriptException se, Instance rep) {
        // The raw bytes are decoded with the platform default charset, the same one prepare used
        // to encode the blob.
        return new String(rep.getAsIs("DOCUMENT"));
    }
}
