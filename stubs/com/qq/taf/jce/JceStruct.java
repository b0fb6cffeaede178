/*
 * Stand-in for the JCE serialization library (com.qq.taf.jce), written for this project from the
 * calls its structs make. Its byte layout is its own; it only has to agree with itself.
 */
package com.qq.taf.jce;

/**
 * A struct that writes its fields to a JceOutputStream and reads them back by tag.
 */
public abstract class JceStruct implements java.io.Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, 0);
        return sb.toString();
    }
}
