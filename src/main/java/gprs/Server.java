/*
 * Listens forever on fixed port 8888, starting a new receiveThread for each accepted socket
 * without waiting for it to finish.
 */
package gprs;

import java.io.IOException;
import java.net.ServerSocket;

public class Server {
	public static final int PORT = 8888;

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(PORT);
		System.out.println("listening on port " + PORT);
		while (true) {
			new receiveThread(server.accept()).start();
		}
	}
}
