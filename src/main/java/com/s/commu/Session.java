package com.s.commu;

import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 
 * Creates output , input reader threads for each new connection
 *
 */
public class Session extends Thread {

	Socket sock;
	InputThread it;
	OutputThread ot;
	boolean run = true;
	Object lock = new Object();
	private static final Logger LOG = Logger.getLogger(Session.class);

	public Session(Socket sock) {
		try {
			this.sock = sock;
			// Output comes before input so each side writes its header before it waits for the
			// peer's, or both ends would block.
			ot = new OutputThread(sock.getOutputStream(), this);
			it = new InputThread(sock.getInputStream(), this);
			// Daemon threads do not keep the JVM alive. This non-daemon Session thread does until
			// close.
			ot.setDaemon(true);
			it.setDaemon(true);
			LOG.info("Startign it thered");
			it.start();
			ot.start();
			this.start();
		} catch (Exception ex) {
			close();
			LOG.info("Exception is" + ex);
		}
	}

	@Override
	public void run() {
		while (run) {
			try {
				synchronized (lock) {
					// close may have run since the loop's check; then its notify is gone.
					if (run) {
						lock.wait();
					}
				}
			} catch (InterruptedException ex) {
				LOG.info("Exceptions is " + ex);
			}
		}
	}

	/**
	 * close the sessions and shutting both threads
	 */
	public void close() {
		// threads may not exist yet when a stream fails during construction
		if (it != null) {
			it.interrupt();
			it.run = false;
		}
		if (ot != null) {
			ot.interrupt();
			ot.run = false;
		}
		run = false;
		LOG.info("Trying to close the socket");
		// Both reader threads can call close, so the socket may already be closed.
		if (sock != null && !sock.isClosed()) {
			try {
				sock.close();
			} catch (Exception ex) {
				LOG.info("Exception is" + ex);
			}
		}
		// Wakes run so it sees run is false and ends.
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
