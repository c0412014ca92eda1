// Stand-in for the game's version-check server behind s2UnityActivity.CheckApkVer, which is not
// rebuilt here: it answers "true" when the ver asked is at least the lowest version it allows and
// "false" otherwise. stubs/hosts points the code's host at this machine.
package versioncheck;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionCheckServer
{
	private static final Pattern VER = Pattern.compile("(?:^|&)ver=(-?\\d+)(?:&|$)");

	public static HttpServer start(int port, int lowestVersion) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mobile/vercheck.aspx", exchange -> {
			Matcher ver = VER.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
			boolean allowed = ver.find() && Integer.parseInt(ver.group(1)) >= lowestVersion;
			byte[] body = String.valueOf(allowed).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
