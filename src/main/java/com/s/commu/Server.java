package com.s.commu;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 
 * Accpeting the connection from clients.
 *
 */
public class Server extends Thread {

	ServerSocket ssock;
	/**
	 * Must match the port in Client.
	 */
	int port = 9999;
	boolean run = true;
	private static final Logger LOG = Logger.getLogger(Server.class);

	/**
	 * wraping serversocket.
	 */
	public Server() {
		try {
			ssock = new ServerSocket(port);
		} catch (IOException ex) {
			LOG.info("Exception is " + ex);
			run = false;
		}
	}

	@Override
	/**
	 * accepting connections.
	 */
	public void run() {
		// stopServer closes the socket, so a waiting accept fails and the loop ends.
		while (run) {
			LOG.info("Waititgn for client");
			try {
				Socket sock = ssock.accept();
				LOG.info("New connection accepted");
				// No reference is kept; the session's own threads keep it alive. It is made on a
				// thread of its own, as it waits for the client's stream header.
				new Thread(() -> new Session(sock)).start();

			} catch (Exception ex) {
				LOG.info("Exception is " + ex);
			}
		}
	}

	public void stopServer() {
		run = false;
		// ssock is null when the port was taken.
		if (ssock != null) {
			try {
				ssock.close();
			} catch (IOException ex) {
				LOG.info("Exception is " + ex);
			}
		}
	}

	public static void main(String[] args) {
		new Server().start();
	}

}
