/*
 * One StubServer runs per test class. A test that stops and restarts it must store the new
 * instance in server, so that later tests in the class use the live one.
 */
package com.ez08.estar;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/** A test class whose tests talk to the replacement server: it runs while the class's tests run. */
public abstract class ServerTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}
}
