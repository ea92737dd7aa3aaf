/*
 * Stand-in for the licence server that LmApi asks (the "/api/application/" paths), served by the
 * web-service replacement's server, where the `lm_server` setting of src/main/res/values/constants.xml points.
 * It always refuses: "unavailable" answers true for every name, and "message" answers a message
 * that names the application. No call, data or setting makes it answer otherwise.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LicenceServer implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = WebService.params(ex);
		String answer = null;
		if (path.equals("/api/application/unavailable")) {
			answer = "true";
		} else if (path.equals("/api/application/message") && p.containsKey("name")) {
			answer = "The application " + p.get("name") + " is no longer licensed on this device.";
		}
		if (answer == null) {
			WebService.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			WebService.send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		}
	}
}
