/*
 * Runs RenreVel's age check and data association against a local HttpServer. The server's handler
 * picks a fixed JSON body by request path and records each path together with its Authorization
 * header. Before each test RenreVelApi.base_url is pointed at the server's port, and the server is
 * stopped afterwards. answer() runs the posted request and then polls EngineCalls, because the
 * reply can arrive after Game.idle() returns. The tests cover a successful check and association,
 * refusal of a second request of the same kind while one is out, an error message from the server
 * and a failing server.
 */
package com.eltanix.bf_renrevel;

import static org.junit.Assert.*;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.networks.Game;
import com.renrevel.agecheqlib.RenreVelApi;
import com.sun.net.httpserver.HttpServer;
import enginestub.EngineCalls;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The age check and data association against an age-check server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RenreVelTest {
  private static final String CHECK = "RenreVel.nativeRenreVelCheckCallback";
  private static final String ASSOCIATE = "RenreVel.nativeAssociateDataCallback";
  private HttpServer server;
  private final List<String> asked = new ArrayList<>();

  @Before public void serve() throws Exception {
    // Port 0 lets the system pick a free port, which is read back when base_url is set.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getRawPath();
      asked.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
      // PIN 1234 gets a full check result or an empty OK association, PIN 9999 gets an Error with
      // a message, and any other path gets a null body.
      String body = path.contains("/acpin/1234/check")
          ? "{\"rtn\":\"OK\",\"rtnmsg\":\"\",\"data\":{\"checktype\":2,\"appauthorized\":true,\"appblocked\":false,"
            + "\"parentverified\":1,\"under13\":true,\"under18\":true,\"underdevage\":false,\"trials\":3}}"
          : path.contains("/acpin/1234/associate/") ? "{\"rtn\":\"OK\",\"rtnmsg\":\"\",\"data\":{}}"
          : path.contains("/acpin/9999/") ? "{\"rtn\":\"Error\",\"rtnmsg\":\"Unknown PIN\",\"data\":{}}" : null;
      byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      // A null body becomes status 500 with no body; HttpServer takes -1 as "no response body",
      // whereas 0 would mean chunked.
      exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    RenreVelApi.base_url = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After public void stop() { server.stop(0); }

  /** Runs the posted request and waits (at most 10 s) for the engine to get that many answers of that name. */
  private static List<Object> answer(String name, int count) throws InterruptedException {
    Game.idle();
    // Up to 200 waits of 50 ms make the 10 s limit; the exact count is then asserted, so an extra
    // answer also fails.
    for (int i = 0; i < 200 && EngineCalls.count(name) < count; i++) Thread.sleep(50);
    assertEquals(count, EngineCalls.count(name));
    return java.util.Arrays.asList(EngineCalls.last(name).args);
  }

  @Test public void checkAndAssociate() throws Exception {
    Game.start();
    RenreVel renreVel = new RenreVel("dev-key", "app-1");
    renreVel.check("1234", 1);
    List<Object> check = answer(CHECK, 1);
    assertEquals(1L, check.get(0));
    RenreVelInfo info = (RenreVelInfo) check.get(1);
    assertNull(check.get(2));
    // The fields follow the JSON: checktype 2, authorized, not blocked, parentverified 1, under 13
    // and 18, not under the developer's age, 3 trials.
    assertEquals(List.of(2, true, false, 1, true, true, false, 3), List.of(info.getCheckType(), info.getAuthorized(), info.getBlocked(),
        info.getParentAuthorization(), info.getUnder13(), info.getUnder18(), info.getUnderDevSpecifiedAge(), info.getNumTrials()));

    renreVel.associateData("score=10&name=Jo", "1234", 2);
    assertEquals(java.util.Arrays.asList(2L, null), answer(ASSOCIATE, 1));
    // Basic auth over "dev-key: ", that is, the key, a colon and a single space.
    String auth = "Basic " + Base64.getEncoder().encodeToString("dev-key: ".getBytes(StandardCharsets.UTF_8));
    // The data is percent-encoded into the path, so = becomes %3D and & becomes %26.
    assertEquals(List.of("/applications/app-1/acpin/1234/check " + auth,
        "/applications/app-1/acpin/1234/associate/score%3D10%26name%3DJo " + auth), asked);
  }

  @Test public void errorsAndRequestsInFlight() throws Exception {
    Game.start();
    RenreVel renreVel = new RenreVel("dev-key", "app-1");
    renreVel.check("9999", 1);
    renreVel.check("9999", 2);                            // the first is still out
    renreVel.associateData("x", "9999", 3);
    renreVel.associateData("x", "9999", 4);
    // The second check and the second association are refused at once, with code 0, under their
    // own request ids 2 and 4.
    assertEquals(0, ((PlatformError) EngineCalls.last(CHECK).args[2]).getCode());
    assertEquals(2L, EngineCalls.last(CHECK).args[0]);
    assertEquals(4L, EngineCalls.last(ASSOCIATE).args[0]);
    assertEquals(0, ((PlatformError) EngineCalls.last(ASSOCIATE).args[1]).getCode());

    // The second CHECK answer is request 1's reply, which carries the server's rtnmsg in an error
    // of domain RenreVel with code 1.
    List<Object> check = answer(CHECK, 2);
    assertEquals(1L, check.get(0));
    assertNull(check.get(1));
    PlatformError error = (PlatformError) check.get(2);
    assertEquals("RenreVel", error.getDomain());
    assertEquals(1, error.getCode());
    assertEquals("Platform Error: Unknown PIN", error.getMessage());
    // Association 3 gets its reply as the second ASSOCIATE answer.
    assertEquals(3L, answer(ASSOCIATE, 2).get(0));

    renreVel.check("5555", 5);                            // the server fails
    check = answer(CHECK, 3);
    assertEquals(5L, check.get(0));
    // A 500 from the server gives the same code 1 as an Error reply.
    assertEquals(1, ((PlatformError) check.get(2)).getCode());
  }
}
