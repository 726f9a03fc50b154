/*
 * Stand-in web: NOT the real web. A small HTTP server that also works as an HTTP proxy and answers
 * every request for http://HOST/PATH?QUERY with the bytes of the file SITES/HOST/PATH?QUERY
 * (a path ending in "/" means index.html), or 404 when there is no such file. The crawler's
 * search engines and news sites cannot be reached from here; point the programs at this with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Start: java stubs/web/StandInWeb.java PORT SITES
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInWeb {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File sites = new File(args[1]);
		ServerSocket server = new ServerSocket(port);
		System.out.println("stand-in web on port " + server.getLocalPort() + " serving " + sites);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, sites)).start();
		}
	}

	private static void serve(Socket socket, File sites) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			String host = null;
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				if (line.toLowerCase().startsWith("host:"))
					host = line.substring(5).trim();
			}
			if (requestLine == null)
				return;
			System.out.println(requestLine);
			String[] parts = requestLine.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				host = slash < 0 ? target.substring(7) : target.substring(7, slash);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			if (host != null && host.contains(":"))
				host = host.substring(0, host.indexOf(':'));
			File file = find(sites, host, target);
			OutputStream out = s.getOutputStream();
			if (file == null) {
				out.write(("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
			}
			out.flush();
		} catch (IOException e) {
			System.out.println("error: " + e);
		}
	}

	/** The file for the target as sent (raw UTF-8), else percent-decoded as UTF-8. */
	private static File find(File sites, String host, String target) {
		if (host == null)
			return null;
		String path = new String(target.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String p : new String[] { path, percentDecode(target) }) {
			if (p.endsWith("/"))
				p += "index.html";
			File file = new File(new File(sites, host), p);
			if (file.isFile())
				return file;
		}
		return null;
	}

	private static String percentDecode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s, i + 1) && isHex(s, i + 2)) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(String s, int i) {
		return Character.digit(s.charAt(i), 16) >= 0;
	}

	/** One line of the request, its bytes kept as ISO-8859-1 chars. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}
}
