/*
 * Mutable box holding one AccReq_t, usable as an output parameter.
 */
package com.tencent.loverzone.jce.ns_wirelessacc;

public final class AccReq_tHolder
{
    public AccReq_tHolder()
    {
    }

    public AccReq_tHolder(AccReq_t value_)
    {
        value = value_;
    }

    public AccReq_t value;
}
