/*
 * Merges conversion results into the attribution map received at construction, then serializes
 * that map to JSON under the key "deeplinkAttribution" with the referenced Context, on success and
 * on failure alike.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.c {
   private AppsFlyerLib appsFlyerLib;
   private Map attributionData;
   private WeakReference contextRef;

   AppsFlyerLib$1(AppsFlyerLib lib, Map data, WeakReference reference) {
      this.appsFlyerLib = lib;
      this.attributionData = data;
      this.contextRef = reference;
   }

   @Override
   public final void ˊ(Map<String, String> conversionData) {
      Iterator keys = conversionData.keySet().iterator();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         // Incoming keys overwrite matching keys already in the shared map, so it is mutated
         // before being forwarded.
         this.attributionData.put(key, conversionData.get(key));
      }

      this.sendDeepLinkAttribution(this.attributionData);
      AppsFlyerLib.access$26600(this.attributionData);
   }

   @Override
   public final void ˎ(String error) {
      // Without a listener set, a failure does nothing, not even the JSON send.
      if(AppsFlyerLib.ˏॱ != null) {
         this.sendDeepLinkAttribution(this.attributionData);
         AppsFlyerLib.ˏॱ.onAttributionFailure(error);
      }

   }

   private void sendDeepLinkAttribution(Map<String, String> data) {
      // Skips the send once the Context has been garbage-collected.
      if(this.contextRef.get() != null) {
         String json = (new JSONObject(data)).toString();
         AppsFlyerLib.access$16000((Context)this.contextRef.get(), "deeplinkAttribution", json);
      }

   }
}
