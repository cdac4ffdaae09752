/*
 * Compiles, saves and reads source files on the host by running remote programs through an
 * IMilleniumConnection. Each operation fills a fresh Message with request fields, sends the source
 * as a list of line maps built by makeLines, and interprets the reply. compile turns the reply
 * into a CompilationResult with listing, errors, warnings and cost info. save and read throw when
 * the reply reports failure.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.compiler;

import com.ixravio.discernabu.utils.millennium_client.ifaces.IMilleniumConnection;
import com.ixravio.discernabu.utils.millennium_client.ifaces.compiler.ICompilationResult;
import com.ixravio.discernabu.utils.millennium_client.ifaces.compiler.IMilleniumCompiler;
import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMessage;
import com.ixravio.discernabu.utils.millennium_client.impl.exceptions.RunProgramException;
import com.ixravio.discernabu.utils.millennium_client.impl.mapper.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MilleniumCompiler implements IMilleniumCompiler {
    IMilleniumConnection connection;

    public MilleniumCompiler(IMilleniumConnection connection) {
        this.connection = connection;
    }

    @Override
    public ICompilationResult compile(String dir, String filename, String contents) throws Exception {
        IMessage requestMsg = new Message();
        Map<String, Object> request = requestMsg.getContents();

        // The template name is the filename up to its first dot, e.g. "foo.bar.prg" gives "foo"; a
        // filename without a dot makes indexOf return -1 and substring throw.
        String templateName = filename.substring(0, filename.indexOf("."));
        request.put("template_name", templateName);
        // Directory and filename are concatenated with no separator, so "/src/" plus "foo.prg"
        // gives "/src/foo.prg".
        request.put("source_location", dir + filename);
        request.put("compile_mode_rdb", false);

        List<Map<String, Object>> srclines = makeLines(contents);
        request.put("nbrlines", srclines.size());
        request.put("line", srclines);

        CompilationResult res = new CompilationResult();
        // Both lists are created before the call so the failure path below can add to them.
        res.setErrors(new ArrayList<String>());
        res.setWarnings(new ArrayList<String>());

        IMessage reply = null;
        try {
            reply = connection.runProgram("EKS_COMPILE_SOURCE", requestMsg);
        } catch (RunProgramException e) {
            res.setFailed(true);
            res.getErrors().add(e.getMessage());
            res.getErrors().addAll(e.getAllErrors());
            return res;
        }


        String listing = "";
        @SuppressWarnings("unchecked") 
        List<Map<String, Object>> lines = (List<Map<String, Object>>) reply.val("INFO_LINE");
        // Joins each INFO_LINE entry's NEW_LINE with CRLF, so two entries "a" and "b" give
        // "a\r\nb\r\n".
        for (Map<String, Object> line : lines)
            listing += line.get("NEW_LINE") + "\r\n";

        res.setListing(listing);

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> subeventstatus = (List<Map<String, Object>>) reply.get("STATUS_DATA").val("SUBEVENTSTATUS");

        // Only TEXT_MESSAGE statuses are kept; a message starting with %CCL-E is an error and any
        // other is a warning, so the result fails below only if at least one error was found.
        for (Map<String, Object> status : subeventstatus)
            if (status.get("TARGETOBJECTNAME").equals("TEXT_MESSAGE")) {
                String message = (String) status.get("TARGETOBJECTVALUE");
                if (message.startsWith("%CCL-E"))
                    res.getErrors().add(message);
                else
                    res.getWarnings().add(message);
            }

        res.setFailed(res.getErrors().size() > 0);
        res.setCostInfo((String) reply.val("COST_INFO"));
        res.setReply(reply);

        return res;
    }

    @Override
    public void save(String dir, String filename, String source) throws Exception {
        IMessage reply = null;
        IMessage requestMsg = new Message();
        Map<String, Object> request = requestMsg.getContents();
        request.put("source_dir", dir);
        request.put("source_filename", filename);
        List<Map<String, Object>> lines = makeLines(source);
        request.put("line", lines);
        request.put("nbrlines", lines.size());

        reply = connection.runProgram("EKS_PUT_SOURCE", requestMsg);

        if (reply.isFailed())
            throw new Exception("Save failed for " + filename + ":\r\n" + reply.getVerboseStatusString());
    }
    
    @Override
    public String read(String dir, String filename) throws Exception {
        IMessage reply = null;
        IMessage requestMsg = new Message();
        Map<String, Object> request = requestMsg.getContents();
        request.put("Module_Dir", dir);
        request.put("Module_Name", filename);
        request.put("bAsBlob", true);

        reply = null;
        reply = connection.runProgram("EKS_GET_SOURCE", requestMsg);
        if (reply.isFailed())
            throw new Exception("Read failed for " + filename + ":\r\n" + reply.getVerboseStatusString());

        byte[] file = (byte[]) reply.getContents().get("DATA_BLOB");
        // The reply's DATA_BLOB bytes are decoded as UTF-8.
        return new String(file,"UTF-8");
    }

    /**
     * Splits on \n, strips every \r, then ends each line with \r\n. So "a\r\nb\n" becomes "a\r\n"
     * and "b\r\n", because split drops the trailing empty piece, and an empty string still yields
     * the single line "\r\n".
     */
    private static List<Map<String, Object>> makeLines(String content) {
        List<Map<String, Object>> lines = new ArrayList<>();
        String[] srcLines = content.split("\n");
        for (String line : srcLines) {
            line = line.replaceAll("\r", "");
            Map<String, Object> linemap = new HashMap<>();
            linemap.put("lineData", line+ "\r\n");
            lines.add(linemap);
        }

        return lines;
    }   
}
