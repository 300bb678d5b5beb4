/*
 * Subclasses supply fill to add their own fields. build first puts the device id, the package, and
 * the product, channel and version name from SdkConfig. It adds the extras when JsonUtils turns
 * them into an object, then calls fill and serialises the result.
 */
package com.melsavio.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON sent to the server: the device and product identity, then what {@link #fill} adds.
 */
public abstract class PayloadBuilder {
    private static final String TAG = "CZPayloadBuilder";

    protected abstract void fill(JSONObject root);

    public String build(Context context) {
        JSONObject root = new JSONObject();
        try {
            SdkConfig config = SdkConfig.getInstance();
            root.put("mid", UpdateUtils.getMid(context));
            root.put("package", context.getPackageName());
            root.put("product", config.getProductId());
            root.put("channel", config.getChannelId());
            root.put("version", config.getVersionName());
            JSONObject extra = JsonUtils.toJson(config.getExtras());
            if (extra != null) {
                root.put("extra", extra);
            }
        } catch (JSONException e) {
            // A JSONException stops the common fields partway, yet fill still runs and a partial
            // payload is returned.
            Log.e(TAG, "Error building payload:", e);
        }
        fill(root);
        return root.toString();
    }
}
