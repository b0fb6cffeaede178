/*
 * Stand-in for the JCE serialization library: the type codes of its fields. Every field is a type
 * byte, a tag byte and a payload; texts, byte arrays and structs carry a 4-byte length, lists and
 * maps a 4-byte count followed by their elements as fields (map keys at tag 0, values at tag 1).
 */
package com.qq.taf.jce;

/**
 * The letter codes are the stub's own; the real library's type codes are numeric.
 */
final class JceType {
    static final byte BOOLEAN = 'Z';
    static final byte BYTE = 'B';
    static final byte SHORT = 'S';
    static final byte INT = 'I';
    static final byte LONG = 'J';
    static final byte FLOAT = 'F';
    static final byte DOUBLE = 'D';
    static final byte TEXT = 'T';
    static final byte BYTES = 'Y';
    static final byte LIST = 'L';
    static final byte MAP = 'M';
    static final byte STRUCT = 'O';

    private JceType() {
    }
}
