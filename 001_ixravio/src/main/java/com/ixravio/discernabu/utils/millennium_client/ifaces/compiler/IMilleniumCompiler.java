/*
 * Compiles, saves and reads one source file, each operation taking the directory and the filename
 * as separate arguments.
 */
package com.ixravio.discernabu.utils.millennium_client.ifaces.compiler;

/**
 * Millennium compiler abstraction
 *
 */
public interface IMilleniumCompiler {
    ICompilationResult compile(String dir, String filename, String contents) throws Exception;
    void save(String dir, String filename, String contents) throws Exception;
    String read(String dir, String filename) throws Exception;
}
