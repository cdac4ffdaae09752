/*
 * Carries the outcome of compiling one source file: error and warning messages, the listing, cost
 * information, the raw reply and a failure flag.
 */
package com.ixravio.discernabu.utils.millennium_client.ifaces.compiler;

import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMessage;

import java.util.List;

/**
 * Represents the result of a compilation
 *
 */
public interface ICompilationResult {
    List<String> getErrors();
    String getListing();
    String getCostInfo();
    IMessage getReply();
    boolean hasFailed();
    List<String> getWarnings();
}
