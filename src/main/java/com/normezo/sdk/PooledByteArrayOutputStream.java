/*
 * Byte output stream whose backing arrays are borrowed from and returned to a Volley ByteArrayPool
 * instead of being freshly allocated on growth. The first buffer requests at least 256 bytes, and
 * close hands the current buffer back.
 */
package com.normezo.sdk;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

	private final ByteArrayPool pool;

	public PooledByteArrayOutputStream(final ByteArrayPool pool, final int desiredSize) {
		this.pool = pool;
		this.buf = this.pool.getBuf(Math.max(desiredSize, 256));
	}

	@Override
	public void close() throws IOException {
		this.pool.returnBuf(this.buf);
		this.buf = null;
		super.close();
	}

	@Override
	public void finalize() {
		this.pool.returnBuf(this.buf);
	}

	private void ensureCapacity(final int size) {
		// Grows before super.write can, so the superclass never reallocates outside the pool. For
		// example, count 200, len 100 and a 256-byte buffer request 600 bytes.
		if (this.count + size > this.buf.length) {
			final byte[] newbuf = this.pool.getBuf(((this.count + size) * 2));
			System.arraycopy(this.buf, 0, newbuf, 0, this.count);
			this.pool.returnBuf(this.buf);
			this.buf = newbuf;
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		ensureCapacity(len);
		super.write(b, off, len);
	}

	@Override
	public synchronized void write(int b) {
		ensureCapacity(1);
		super.write(b);
	}

}
