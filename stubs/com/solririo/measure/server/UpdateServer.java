/*
 * Stand-in for the app's update server, which can't be had: a small HTTP server on this machine's
 * loopback. POST /startup answers the version check: it compares the request's "v" with the version
 * it is given and answers level 2 (no update) unless that version is newer, with the version, a
 * description, its own address of the apk, the apk's md5 (computed once, at start) and whether the
 * update is forced. GET /measure.apk serves the apk file as it is at that moment.
 *
 * java -cp target/classes com.solririo.measure.server.UpdateServer PORT APK VERSION [force]
 */
package com.solririo.measure.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args.length > 3 && "force".equals(args[3]));
		System.out.println("Update server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Port 0 takes a free port; server.getAddress().getPort() tells which.
	 */
	public static HttpServer start(int port, final File apk, final String version, final boolean force) throws Exception {
		final String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/startup", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Matcher v = Pattern.compile("\"v\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
				boolean newer = compare(version, v.find() ? v.group(1) : "0") > 0;
				String answer = "{\"status\":\"200\",\"version\":{\"version\":\"" + version
						+ "\",\"description\":\"Version " + version + "\",\"url\":\"http://"
						+ exchange.getRequestHeaders().getFirst("Host") + "/measure.apk\",\"md5\":\"" + md5
						+ "\",\"force\":" + force + ",\"level\":" + (newer ? 1 : 2) + "}}";
				send(exchange, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		});
		server.createContext("/measure.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive");
			}
		});
		server.start();
		return server;
	}

	/**
	 * Compares dotted version numbers part by part; a missing part counts as 0.
	 */
	static int compare(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Sends the body whole, so the answer has a Content-Length.
	 */
	private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
