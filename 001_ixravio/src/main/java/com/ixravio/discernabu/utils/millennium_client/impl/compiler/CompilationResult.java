/*
 * A mutable holder for the outcome of one compile: the compiler fills it through the setters, and
 * callers read it through the ICompilationResult getters. Each getter returns exactly what was
 * last set, with no copying or checks.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.compiler;

import com.ixravio.discernabu.utils.millennium_client.ifaces.compiler.ICompilationResult;
import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMessage;

import java.util.List;

/**
 * The result of one compile as MilleniumCompiler fills it. A compile that failed before a reply
 * keeps an empty listing and cost info.
 */
public class CompilationResult implements ICompilationResult {
    /**
     * Null until setErrors is called, so getErrors can return null; unlike listing and costInfo,
     * the lists have no empty default.
     */
    private List<String> errors;
    private List<String> warnings;
    private String listing = "";
    private String costInfo = "";
    /**
     * Null until setReply is called.
     */
    private IMessage reply;
    /**
     * False by default, so a result reports failure only after setFailed(true).
     */
    private boolean failed;

    @Override
    public List<String> getErrors() {
        return errors;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getErrors.
     */
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    @Override
    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    @Override
    public String getListing() {
        return listing;
    }

    public void setListing(String listing) {
        this.listing = listing;
    }

    @Override
    public String getCostInfo() {
        return costInfo;
    }

    public void setCostInfo(String costInfo) {
        this.costInfo = costInfo;
    }

    @Override
    public IMessage getReply() {
        return reply;
    }

    public void setReply(IMessage reply) {
        this.reply = reply;
    }

    @Override
    public boolean hasFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
