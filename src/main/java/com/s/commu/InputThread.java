/*
 * Receives messages from a session's socket on its own thread and logs each one. The stream
 * accepts only serialized String objects; any other class or a proxy is refused, which ends the
 * loop. When reading stops for any reason, the thread closes the session, which also stops the
 * paired output thread.
 */
package com.s.commu;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.log4j.Logger;

/**
 * 
 * Input thred
 *
 */
public class InputThread extends Thread{

	boolean run = true;
	ObjectInputStream ois;
	Session sess;
	private static final Logger LOG = Logger.getLogger(InputThread.class);
	InputThread(InputStream is, Session sess){
		this.sess = sess;
		try{
		// The ObjectInputStream constructor reads the peer's stream header, so it waits until the
		// other side has created its ObjectOutputStream.
		ois = new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in message stream");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Proxy classes are not expected in message stream");
			}
		};
		LOG.info("Created ");
		}
		catch(IOException ex){
			LOG.info("Exception is " + ex);
			sess.close();
		}
	}
	@Override
	public void run() {
		LOG.info("Starting input reader");
		while(run){
			try{
				String req = (String)ois.readObject();
				LOG.info("Received -- >" + req);
			}
			catch(Exception ex){
				// Any failure, whether end of stream, a closed socket or a refused class, stops
				// reading instead of retrying.
				run = false;
				LOG.info("Error is " + ex);
			}
		}
		LOG.info("Comming out of run ");
		sess.close();
	}

}
