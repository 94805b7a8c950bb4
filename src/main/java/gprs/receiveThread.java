/*
 * Reads one device message from a socket in chunks of up to 1024 bytes, gathers them in a list and
 * hands the list to the business layer, writing an acknowledgement back once it is stored. Reading
 * stops at end of stream, at a 41-character chunk, or at a chunk containing '#', whose last
 * character is dropped.
 */
package gprs;

import biz.Biz;
import biz.IBiz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class receiveThread extends Thread {

	Socket client;
	OutputStream os;

	public receiveThread(Socket socket) {
		client = socket;
	}

	IBiz biz = new Biz();
	int type = 0;

	@Override
	public void run() {
		try {
			InputStream is = client.getInputStream();
			os = client.getOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			System.out.println("start reading...");
			ArrayList<String> list = new ArrayList<String>();
			while ((len = is.read(buffer)) != -1) {
				String text = new String(buffer, 0, len);
				// A 41-character chunk is kept whole and skips the type and length checks.
				if(text.length() == 41){
					list.add(text);
					break;
				}
				System.out.println(text);
				// The type is the chunk's third character; a shorter or non-digit chunk throws,
				// which ends the thread and closes the socket.
				type = Integer.parseInt(text.substring(2, 3));
				checkText(text);
				if (text.contains("#")) {
					text = text.substring(0, text.length() - 1);
					System.out.println(text);
					list.add(text);
					break;
				}
				list.add(text);
			}
			if (flag == true) {
				insert(list);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Once checkText clears it, it stays false for this connection, so nothing is inserted.
	 */
	boolean flag = true;

	private void checkText(String text) {
		if (type == 1 && text.length() != 38) {
			flag = false;
		}
	}

	private void insert(ArrayList<String> list) throws IOException {
		if (biz.insert(list) == true) {
			os.write("JINTOUXIANOK".getBytes());
			System.out.println("read finish...");
			System.out.println(new Date(System.currentTimeMillis()));
		}
	}

}
