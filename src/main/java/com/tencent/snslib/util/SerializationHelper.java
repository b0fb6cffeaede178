/*
 * Turns objects into Java-serialization byte arrays and back, using in-memory streams that are
 * closed in finally blocks.
 */
package com.tencent.snslib.util;

import com.tencent.snslib.statistics.TSLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationHelper {

	@SuppressWarnings("unchecked")
	public static <T> T deserialize(byte[] data) {
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		T object = null;
		try {
			bis = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bis);
			// The cast is unchecked because of erasure, so a wrong target type fails at the
			// caller's assignment, not here. IO and class-lookup failures become
			// UnHandledException; any other exception, such as one from a null array, is logged
			// and null is returned.
			object = (T) ois.readObject();
		} catch (IOException e) {
			throw new UnHandledException(e);
		} catch (ClassNotFoundException e) {
			throw new UnHandledException(e);
		} catch (Exception e) {
			TSLog.w("Deserialize Object failed", e);
		}finally{
			StreamUtil.closeStream(bis);
			StreamUtil.closeStream(ois);
		}
		return object;
	}

	public static <T> byte[] serialize(T object) {
		if (object == null) {
			// A non-serializable object raises NotSerializableException, an IOException, which is
			// wrapped below.
			throw new UnHandledException(
					"Cannot serialize a null object.");
		}

		byte[] data = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			data = bos.toByteArray();
			oos.flush();
			oos.close();
		} catch (IOException e) {
			throw new UnHandledException(e);
		} finally {
			StreamUtil.closeStream(bos);
			StreamUtil.closeStream(oos);
		}
		return data;
	}

}
