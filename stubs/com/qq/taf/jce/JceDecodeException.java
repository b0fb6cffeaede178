/*
 * Stand-in for the JCE serialization library: thrown when a buffer cannot be read back.
 */
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {

    public JceDecodeException(String message) {
        super(message);
    }
}
