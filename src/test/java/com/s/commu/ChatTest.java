/*
 * Tests the chat Server and Client on localhost:9999 by reading their log4j output, which setUp
 * captures into a StringWriter, and by feeding console input per thread. System.in is replaced by
 * a stream that passes every read to whatever CONSOLE holds for the reading thread. Because
 * CONSOLE is inheritable, a test must call console() or set CONSOLE before it creates the Server
 * or Client whose threads should read that input. await polls the captured log instead of joining
 * threads, and tearDown stops any server and detaches the appender.
 */
package com.s.commu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 
 * Server, Client and Session on localhost:9999. Each session's console is the stream that
 * CONSOLE held when the thread that made the session was created.
 *
 */
public class ChatTest {

	/**
	 * Each thread copies the value when it is created, so a later set() in the test thread does
	 * not change the input of server or session threads that already exist.
	 */
	static final InheritableThreadLocal<InputStream> CONSOLE = new InheritableThreadLocal<>();
	StringWriter log = new StringWriter();
	Appender appender = new WriterAppender(new PatternLayout("%m%n"), log);
	Server server;

	@Before
	public void setUp() {
		Logger.getRootLogger().addAppender(appender);
		// The replacement is global, but each read goes to the calling thread's CONSOLE; a thread
		// with none set gets null and fails with NullPointerException.
		System.setIn(new InputStream() {
			@Override
			public int read() throws IOException {
				return CONSOLE.get().read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return CONSOLE.get().read(b, off, len);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stopServer();
			server.join(5000);
		}
		Logger.getRootLogger().removeAppender(appender);
	}

	/** A console that blocks until the test writes to it. */
	PipedOutputStream console() throws IOException {
		PipedOutputStream out = new PipedOutputStream();
		CONSOLE.set(new PipedInputStream(out));
		return out;
	}

	PipedOutputStream startServer() throws Exception {
		// This is set before the Server is built, so the server's threads read this pipe.
		PipedOutputStream serverConsole = console();
		server = new Server();
		server.start();
		// Waits for the server's log line before any client tries to connect.
		await("Waititgn for client", 1);
		return serverConsole;
	}

	int count(String text) {
		// With limit -1, trailing empty pieces are kept, so pieces minus one equals the number of
		// matches: "a x b x" split on "x" gives three pieces, which means two matches.
		// Pattern.quote makes ">" and "." match literally.
		return log.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	void await(String text, int times) throws InterruptedException {
		// At most 100 polls of 50 ms, about 5 seconds, before the assertion reports the whole log.
		for (int i = 0; i < 100 && count(text) < times; i++) {
			Thread.sleep(50);
		}
		assertTrue(text + "\n" + log, count(text) >= times);
	}

	@Test(timeout = 10000)
	public void serverAcceptsAFurtherClientWhileOneIsConnected() throws Exception {
		startServer();
		// The clients share a pipe that nothing writes to, so their sessions stay blocked waiting
		// for input.
		console();
		try (Socket silent = new Socket("localhost", 9999)) {
			Client first = new Client();
			Client second = new Client();
			// Three connections: the raw socket and the two clients.
			await("New connection accepted", 3);
			assertTrue(first.sess.isAlive());
			first.sess.close();
			second.sess.close();
		}
	}

	@Test
	public void clientWithNoServerLogsTheErrorAndEnds() {
		Client client = new Client();
		assertNull(client.sess);
		// With nothing listening, the connection is refused, so no session is made.
		assertTrue(log.toString().contains("Exception is java.net.ConnectException"));
	}

	@Test
	public void linesGoBothWays() throws Exception {
		PipedOutputStream serverConsole = startServer();
		PipedOutputStream clientConsole = console();
		Client client = new Client();
		clientConsole.write("one\ntwo\n".getBytes());
		serverConsole.write("three\nfour\n".getBytes());
		await("Received -- >two", 1);
		await("Received -- >four", 1);
		assertEquals(1, count("Received -- >one"));
		assertEquals(1, count("Received -- >three"));
		client.sess.close();
	}

	@Test
	public void endOfClientConsoleClosesBothSessionsAndServerGoesOn() throws Exception {
		startServer();
		// An empty stream gives the client session end of input at once.
		CONSOLE.set(new ByteArrayInputStream(new byte[0]));
		Client client = new Client();
		client.sess.join(5000);
		assertFalse(client.sess.isAlive());
		await("Error is java.io.EOFException", 1);
		console();
		Client next = new Client();
		await("New connection accepted", 2);
		next.sess.close();
	}

	@Test
	public void objectOtherThanStringClosesTheSession() throws Exception {
		startServer();
		try (Socket peer = new Socket("localhost", 9999)) {
			// The buffer holds both objects until the single flush. The constructor writes the
			// stream header that the server's reader expects.
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(peer.getOutputStream()));
			out.writeObject("text");
			out.writeObject(Integer.valueOf(42));
			out.flush();
			await("Received -- >text", 1);
			await("Error is java.io.InvalidClassException: java.lang.Integer", 1);
			await("Comming out of run", 1);
		}
	}

	@Test
	public void peerClosingAtOnceEndsItsSessionWithoutUncaughtException() throws Exception {
		Throwable[] uncaught = new Throwable[1];
		// Records any exception that escapes a thread; the handler is cleared before the assertion
		// runs.
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> uncaught[0] = ex);
		startServer();
		new Socket("localhost", 9999).close();
		await("Comming out of run", 1);
		console();
		Client next = new Client();
		await("New connection accepted", 2);
		next.sess.close();
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(uncaught[0]);
	}

	@Test
	public void stopServerEndsItAndFreesThePort() throws Exception {
		startServer();
		server.stopServer();
		server.join(2000);
		assertFalse(server.isAlive());
		// This bind throws BindException unless the server has released the port.
		new ServerSocket(9999).close();
	}

	@Test
	public void serverOnATakenPortLogsTheErrorAndEnds() throws Exception {
		try (ServerSocket taken = new ServerSocket(9999)) {
			Server second = new Server();
			second.start();
			second.join(2000);
			assertFalse(second.isAlive());
			assertEquals(1, count("java.net.BindException"));
			second.stopServer();
		}
	}
}
