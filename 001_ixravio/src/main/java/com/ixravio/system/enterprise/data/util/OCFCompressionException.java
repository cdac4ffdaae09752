package com.ixravio.system.enterprise.data.util;

import java.io.IOException;

/**
 * Thrown when there is some sort of internal issue (e.g., stack overflow)
 * inside the compression code. This exception extends from IOException so that
 * it quickly fails like things like input streams and output streams do anyway.
 */
public class OCFCompressionException extends IOException {
    /**
     * Fixed serial version so serialized instances stay compatible when the class is recompiled.
     */
    private static final long serialVersionUID = -4134516959779212626L;

}
