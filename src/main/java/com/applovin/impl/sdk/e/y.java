/*
 * Builds a JSON request body and sends it as a POST for SDK tasks whose subclasses supply the
 * endpoint string, the body fields and an integer setting. i() creates the body: up to three
 * identifier tokens, each gated by a boolean SDK setting, then the subclass hook a(JSONObject)
 * adds its own fields. a(JSONObject, callback) wraps the body in a request whose addresses come
 * from a(), wraps that in a u task that forwards the response to the callback, and submits it
 * through sdk.R().
 */
package com.applovin.impl.sdk.e;

import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.impl.sdk.utils.StringUtils;

import org.json.JSONObject;

public abstract class y extends a {
   protected y(String taskName, com.applovin.impl.sdk.l sdk) {
      super(taskName, sdk);
   }

   protected abstract String a();

   protected void a(int errorCode) {
      com.applovin.impl.sdk.utils.h.a(errorCode, this.sdk);
   }

   protected abstract void a(JSONObject requestBody);

   void a(JSONObject requestBody, final com.applovin.impl.sdk.network.b.c<JSONObject> callback) {
      // the empty JSONObject is passed as Object so it is taken as the default response, not as the body
      com.applovin.impl.sdk.network.c request = ((com.applovin.impl.sdk.network.c.a)com.applovin.impl.sdk.network.c.a(this.sdk).a(com.applovin.impl.sdk.utils.h.a(this.a(), this.sdk)).c(com.applovin.impl.sdk.utils.h.b(this.a(), this.sdk)).a(com.applovin.impl.sdk.utils.h.e(this.sdk)).b("POST").a(requestBody).d(this.sdk.a(com.applovin.impl.sdk.c.b.eA).booleanValue())).a((Object)new JSONObject()).a(this.h()).a();
      // The anonymous task forwards both the success result and the failure result to the callback
      // unchanged, so the caller sees every outcome.
      u<JSONObject> task = new u<JSONObject>(request, this.sdk) {
         public void a(JSONObject response, int statusCode) {
            callback.a(response, statusCode);
         }

         public void a(int statusCode, String errorMessage, JSONObject response) {
            callback.a(statusCode, errorMessage, response);
         }
      };
      task.a(com.applovin.impl.sdk.c.b.aU);
      task.b(com.applovin.impl.sdk.c.b.aV);
      this.sdk.R().a(task);
   }

   protected abstract int h();

   protected JSONObject i() {
      JSONObject body = new JSONObject();
      String compassId = this.sdk.m();
      // The cuid key is added only when its setting is on and the stored value is a valid string.
      // The two random tokens below need only their setting.
      if(this.sdk.a(com.applovin.impl.sdk.c.b.ds).booleanValue() && StringUtils.isValidString(compassId)) {
         JsonUtils.putString(body, "cuid", compassId);
      }

      if(this.sdk.a(com.applovin.impl.sdk.c.b.du).booleanValue()) {
         JsonUtils.putString(body, "compass_random_token", this.sdk.n());
      }

      if(this.sdk.a(com.applovin.impl.sdk.c.b.dw).booleanValue()) {
         JsonUtils.putString(body, "applovin_random_token", this.sdk.o());
      }

      // The subclass hook runs last, so it can add fields or overwrite the token keys written
      // above.
      this.a(body);
      return body;
   }
}
