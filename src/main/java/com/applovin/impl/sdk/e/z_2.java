/*
 * Reports a pending reward. run gets the reward from the subclass through b(), builds a JSON body,
 * and passes it with a callback to the inherited a method. A success goes to b(JSONObject), and a
 * failure's status code goes to a(int). If b() returns null, c() is called and nothing is sent.
 */
package com.applovin.impl.sdk.e;

import com.applovin.impl.sdk.b.c_2;
import com.applovin.impl.sdk.network.b.d_2;
import com.applovin.impl.sdk.o;
import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.impl.sdk.x_2;

import java.util.Map;

import org.json.JSONObject;

public abstract class z_2 extends ab {

  protected z_2(String name, o sdk) {
    super(name, sdk);
  }

  /**
   * Starts from i()'s body. "params" is added only for a non-null map, so an empty map still
   * yields an empty object.
   */
  private JSONObject a(c_2 pendingReward) {
    JSONObject body = i();

    JsonUtils.putString(body, "result", pendingReward.b());

    Map<String, String> params = pendingReward.a();
    if (params != null) {
      JsonUtils.putJSONObject(body, "params", new JSONObject(params));
    }

    return body;
  }

  @Override
  protected int h() {
    return f_3.a(com.applovin.impl.sdk.c.b.bI).intValue();
  }

  @Override
  public void run() {
    c_2 pendingReward = b();

    if (pendingReward != null) {
      if (x_2.a()) {
        h_3.b(g_3, "Reporting pending reward: " + pendingReward + "...");
      }

      a(
          a(pendingReward),
          new d_2<JSONObject>() {
            @Override
            public void a(JSONObject response, int statusCode) {
              z_2.this.b(response);
            }

            @Override
            public void a(int statusCode, String error, JSONObject errorResponse) {
              z_2.this.a(statusCode);
            }
          });
    } else {
      if (x_2.a()) {
        h_3.e(g_3, "Pending reward not found");
      }

      c();
    }
  }

  /** @return The pending reward to report. */
  protected abstract c_2 b();

  /** @param response The response of the report. */
  protected abstract void b(JSONObject response);

  /**
   * Called when the pending reward could not be found.
   */
  protected abstract void c();
}
