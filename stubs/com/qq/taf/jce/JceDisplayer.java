/*
 * Stand-in for the JCE serialization library (com.qq.taf.jce): writes a struct's fields as text,
 * one "name: value" line each (display) or joined by '|' (displaySimple).
 */
package com.qq.taf.jce;

import java.util.Arrays;

public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private String text(Object o) {
        if (o instanceof byte[]) {
            return Arrays.toString((byte[]) o);
        }
        if (o instanceof JceStruct) {
            StringBuilder inner = new StringBuilder();
            ((JceStruct) o).displaySimple(inner, level + 1);
            return "{" + inner + "}";
        }
        return String.valueOf(o);
    }

    public JceDisplayer display(Object o, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        if (o instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) o).display(sb, level + 1);
            for (int i = 0; i < level; i++) {
                sb.append('\t');
            }
            sb.append("}\n");
        } else {
            sb.append(text(o)).append('\n');
        }
        return this;
    }

    public JceDisplayer displaySimple(Object o, boolean more) {
        sb.append(text(o));
        if (more) {
            sb.append('|');
        }
        return this;
    }
}
