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
		}
	}

	@Override
	/**
	 * accepting connections.
	 */
	public void run() {
		// The flag is checked only between accepts, so stopServer takes effect after the next
		// accept returns or fails.
		while (run) {
			LOG.info("Waititgn for client");
			try {
				Socket sock = ssock.accept();
				LOG.info("New connection accepted");
				// No reference is kept; the session's own threads keep it alive.
				new Session(sock);

			} catch (Exception ex) {
				LOG.info("Exception is " + ex);
			}
		}
	}

	public void stopServer() {
		run = false;
	}

	public static void main(String[] args) {
		new Server().start();
	}

}
