/*
 * Decodes one framed downstream packet into a QmfDownstream. parse reads a fixed header field by
 * field from the byte array and stores the uin, encryption type, request number and flag bits in
 * fields. It then picks a Cryptor from the encryption byte and the stored tickets, and passes the
 * remaining bytes to extractDownStream to decrypt, optionally decompress and decode. The getters
 * and the no-argument createCryptor read the fields that parse sets, so they only reflect a packet
 * after parse has run. A mismatch or failure along the way yields null; only read errors surface
 * as IOException.
 */
package com.tencent.wns.util;

import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.protocol.Stream;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class Parser {
    private final static String TAG = Parser.class.getName();

    /**
     * Bit masks tested against the 4-byte flag word from the header; each set bit switches on the
     * matching boolean field in parse.
     */
    private static final int TLV_MASK = 0x0010;
    private static final int SESSION_ID_MASK = 0x0020;
    private static final int OVERLOAD_MASK = 0x0040;
    private static final int PING_MASK = 0x0100;

    /**
     * Whole packet, header included; parse returns null while this is null.
     */
    private byte[] datas;
    /**
     * Request number from a version 3 header; other versions leave it untouched, so it can still
     * hold a value from an earlier parse.
     */
    int seqNo = 0;
    long mUin = 0;
    boolean mIsTlvPack = false;
    /**
     * Encryption type of the last parsed header, read by the no-argument createCryptor.
     */
    byte mEnc = 1;
    boolean mIsSessionIdSupported = false;


    public long getUin() {
        return mUin;
    }

    public boolean isTlvPack() {
        return mIsTlvPack;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public boolean IsSessionIdSupported() {
        return mIsSessionIdSupported;
    }

    public boolean isOverload() {
        return mIsOverLoad;
    }

    private boolean mIsOverLoad = false;

    public Parser(){}
    public Parser(byte[] datas) {
        this.datas = datas;
    }

    /**
     * headerLength counts the bytes consumed from reader, because extractDownStream uses it as the
     * start of the body in datas, so every read must add its size. The fixed part is 28 bytes plus
     * the B2 length; for example, version 3 with a 16-byte B2 gives 28 + 16 + 8 = 52, and the body
     * starts at index 52.
     */
    public QmfDownstream parse() throws IOException {
        if (datas == null) {
            return null;
        }
        ByteArrayInputStream reader = new ByteArrayInputStream(datas);
        int headerLength = 0;
        byte[] wns = Convert.readByte(reader, 4);
        headerLength += 4;

        // A magic mismatch returns null before any field has been updated.
        if (!Convert.compare(wns, Stream.WNS)) {
            return null;
        }

        byte[] length = Convert.readByte(reader, 4); // smf message body length
        headerLength += 4;

        int version = reader.read();
        headerLength += 1;

        byte enc = (byte) reader.read();
        mEnc = enc;
        headerLength += 1;

        byte[] flagBuf = Convert.readByte(reader, 4);
        headerLength += 4;
        int flag = Convert.bytesToInt(flagBuf);

        // Ping packets return here before the TLV, session and overload flags are updated, so
        // those keep the values of the previous parse.
        if((flag & PING_MASK) == PING_MASK) {
            WnsLog.i(TAG, "this is ping request");
            return null;
        }

        //判断是否为tlv包
        if((flag & TLV_MASK) == TLV_MASK) {
            mIsTlvPack = true;
        } else {
            mIsTlvPack = false;
        }

        if((flag & SESSION_ID_MASK) == SESSION_ID_MASK) {
            mIsSessionIdSupported = true;
        } else {
            mIsSessionIdSupported = false;
        }

        if((flag & OVERLOAD_MASK) == OVERLOAD_MASK) {
            mIsOverLoad = true;
        } else {
            mIsOverLoad = false;
        }

        byte[] subServiceCount = Convert.readByte(reader, 4); // number of sub service
        headerLength += 4;

        byte[] uin = new byte[8];
        Convert.readBytes(reader, uin, 0, 8);
        long luin = Convert.bytesToLong(uin);
        headerLength += 8;

        mUin = luin;

        // B2 is a 2-byte unsigned length (0 to 65535) followed by that many bytes, kept in b2 so
        // createCryptor can match it against stored tickets.
        byte[] b2len = new byte[2];
        Convert.readBytes(reader, b2len, 0, 2);
        int ib2len = Convert.bytesToUshort(b2len);
        headerLength += 2;

        b2 = new byte[ib2len];
        Convert.readBytes(reader, b2, 0, ib2len);
        headerLength += ib2len;

        // Must run after b2 is read, since the B2 branch compares against it.
        Cryptor cryptor = createCryptor(enc, luin);

        if (cryptor == null) {
            WnsLog.e(TAG, "createCryptor fail");
            return null;
        }

        // Version-specific fields follow the B2 bytes; adding their size keeps the body offset
        // right.
        headerLength = readExtraData(reader, headerLength, version);

        QmfDownstream downStream = extractDownStream(datas, headerLength, cryptor, luin, flag);
        if (downStream == null)
            return null;

        // For version 3 and up, a reply whose Seq differs from the header and is below 1 takes the
        // header's request number; e.g. Seq 0 with seqNo 7 becomes 7.
        if (version > 2) {
            if (downStream.Seq != seqNo && downStream.Seq < 1) {
                downStream.Seq = seqNo;
            }
        }
        return downStream;
    }

    /**
     * Version 2 skips a 4-byte sub service id; version 3 skips it and then reads a 4-byte request
     * number into seqNo; any other version reads nothing and returns headerLength unchanged.
     */
    private int readExtraData(ByteArrayInputStream reader, int headerLength, int version) throws IOException {
        switch (version) {
            case 2:
                byte[] id = Convert.readByte(reader, 4); // sub service id
                headerLength += 4;
                break;
            case 3:
                byte[] subId = Convert.readByte(reader, 4); // sub service id
                headerLength += 4;
                byte[] seqNoArray = Convert.readByte(reader, 4); // request no
                seqNo = Convert.bytesToInt(seqNoArray);
                headerLength += 4;
                break;
            default:
                break;
        }
        return headerLength;
    }

    /**
     * Everything from headerLength to the end of the buffer is the body. A null decrypt result
     * gives null. Decompression happens only when bit 2 is set, with ZIP chosen over Snappy when
     * both bits 8 and 4 are set and the pass-through method when neither is.
     */
    private QmfDownstream extractDownStream(byte[] buffer, int headerLength, Cryptor cryptor, long uin, int flag) {
        QmfDownstream downstream = null;
        if (cryptor != null) {
            byte[] bodyBuffer = new byte[buffer.length - headerLength];
            System.arraycopy(datas, headerLength, bodyBuffer, 0, (buffer.length - headerLength));

            byte[] outbuf;
            outbuf = cryptor.decrypt(bodyBuffer);

            if (outbuf != null) {
                // bit 2: compressed, bit 8: zip, bit 4: snappy
                if (Utils.Bit.has(flag, 2)) {
                    byte[] decompressBuf;

                    if (Utils.Bit.has(flag, 8)) {
                        decompressBuf = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).decompress(outbuf);
                    } else if (Utils.Bit.has(flag, 4)) {
                        decompressBuf = CompressionFactory.createCompression(CompressionFactory.METHOD.SNAPPY).decompress(outbuf);
                    } else {
                        decompressBuf = CompressionFactory.createCompression(CompressionFactory.METHOD.NONE).decompress(outbuf);
                    }
                    downstream = WupTool.decodeWup(QmfDownstream.class, decompressBuf);
                } else {
                    downstream = WupTool.decodeWup(QmfDownstream.class, outbuf);
                }
            }
        }
        return downstream;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    /**
     * Set by parse; while it is null the B2 branch of createCryptor returns null.
     */
    byte[] b2 = null;
    /**
     * Returns null when the needed ticket or key is missing. For B2 it uses the current local
     * ticket if its B2 equals the packet's, else the previous ticket if that one matches, else the
     * current ticket's key anyway. ST uses the A2 ticket's st key, EMPTY gives an EmptyCryptor,
     * and any other value a NoneCryptor.
     */
    public Cryptor createCryptor(byte encType, long uin) {
        Cryptor cryptor = null;
        // 1: B2 session ticket, 2: no encryption, 3: A2 st key
        if (encType == Cryptor.ENC.B2) {
            if (b2 == null) {
                WnsLog.e(TAG, "create Cryptor fail B2 is NULL");
            } else {
                B2Ticket ticket = TicketDB.getLocalB2Ticket(uin);
                B2Ticket oldTicket = TicketDB.getLastLocalB2Ticket(uin);
                if (ticket != null && Arrays.equals(b2, ticket.getB2())) {
                    if (ticket.getB2Gt() != null) {
                        cryptor = new WNSCryptor(encType, ticket.getB2Gt());
                    }
                } else if (oldTicket != null && Arrays.equals(b2, oldTicket.getB2())) {
                    WnsLog.e(TAG, "B2 change, use old B2 ticket!");
                    if (oldTicket.getB2Gt() != null) {
                        cryptor = new WNSCryptor(encType, oldTicket.getB2Gt());
                    }
                } else {
                    WnsLog.e(TAG, "B2 not match use new B2 ticket!");
                    if (ticket != null && ticket.getB2Gt() != null) {
                        cryptor = new WNSCryptor(encType, ticket.getB2Gt());
                    }
                }
            }
        } else if (encType == Cryptor.ENC.EMPTY) {
            cryptor = new EmptyCryptor();
        } else if (encType == Cryptor.ENC.ST) {
            A2Ticket ticket = TicketDB.getLocalA2Ticket(uin);
            if (ticket != null && ticket.getStKey() != null) {
                cryptor = new WNSCryptor(encType, ticket.getStKey());
            }
        } else {
            cryptor = new NoneCryptor();
        }
        return cryptor;
    }

    /**
     * Uses the encryption type and uin of the last parse; before any parse these are 1 and 0.
     */
    public Cryptor createCryptor() {
        return createCryptor(mEnc, mUin);
    }
}
