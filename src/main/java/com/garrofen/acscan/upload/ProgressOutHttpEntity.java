/*
 * writeTo gives the wrapped entity a stream that forwards each write to the real output and then
 * reports the running byte total. So the listener is called on whichever thread writes the
 * request, once per write call.
 */
package com.garrofen.acscan.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * An upload body that tells its listener how many bytes have gone out so far.
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

	public interface ProgressListener {
		void transferred(long transferedBytes);
	}

	private final ProgressListener listener;

	public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		wrappedEntity.writeTo(new FilterOutputStream(out) {
			// The count lives in this stream, so it restarts at 0 on each writeTo. For example,
			// writes of 4096 and then 100 bytes report 4096 and then 4196.
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
