/*
 * Reads lines typed on the console and writes each one to the socket as a serialized String. The
 * loop ends at end of console input or on a read error, and then closes the session. Session
 * builds this before InputThread, so this side's stream header is sent before that side waits for
 * the peer's header.
 */
package com.s.commu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * 
 * Output thread sending lines read from the console
 *
 */
public class OutputThread extends Thread{

	/**
	 * input output stream declaration
	 */
	OutputStream os;
	BufferedReader br;
	ObjectOutputStream out;
	Session sess;
	boolean run = true;
	private static final Logger LOG = Logger.getLogger(OutputThread.class);

	public OutputThread(OutputStream os, Session sess) {
		this.os = os;
		this.sess = sess;
		try {
			// making the streams
			out = new ObjectOutputStream(os);
			br = new BufferedReader(new InputStreamReader(System.in));
		} catch (IOException ex) {
			LOG.info("Excpetion is " + ex);
			sess.close();
		}
	}

	@Override
	public void run() {
		while (run) {
			LOG.info("Send-->");
			try {
				String s = br.readLine();
				// readLine returns null only at end of console input, for example when stdin is
				// closed.
				if (s == null) {
					// end of console input
					run = false;
					break;
				}
				sendMessage(s);
			} catch (IOException ex) {
				run = false;
			}
		}
		LOG.info("Comming out of Writer");
		sess.close();
	}

	/**
	 * sending the massage
	 * @param msg
	 */
	void sendMessage(String msg) {
		try {
			out.writeObject(msg);
			// Flushing sends the object now instead of leaving it buffered.
			out.flush();
			LOG.info("server>" + msg);
		} catch (IOException ioException) {
			// A failed write is only logged, so the run loop keeps reading console lines.
			LOG.error("Exception is "  + ioException);
		}
	}
}
