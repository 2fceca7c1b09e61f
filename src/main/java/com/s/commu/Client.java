/*
 * Opens a socket to localhost on port 9999 and hands it to a new Session, which runs the exchange
 * on its own threads. Connection failures are only logged, leaving sock and sess null.
 */
package com.s.commu;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * 
 * Client utility that create a socket connection to the server.
 *
 */
public class Client{
	String serverMachine = "localhost";
	int serverPort = 9999;
	Socket sock;
	Session sess;
	private static final Logger LOG = Logger.getLogger(Client.class);
	public Client() {
		try{
			sock = new Socket(serverMachine,serverPort);
			sess = new Session(sock);
		}
		catch(UnknownHostException ex){
			LOG.error("Exception is " + ex);
		}
		catch(IOException  ex){
			LOG.error("Exception is "  + ex);
		}
	}

	public static void main(String[] args) {
		new Client();
	}
}
