/*
 * Holds one store product parsed from a JSON description string. SetProductDetails fills every
 * field from the JSON, and the getters only read them back, so they return null until a parse has
 * succeeded.
 */
package com.mirevo.engine;

import com.eltanix.bf_core.debug.BFSDebug;

import org.json.JSONException;
import org.json.JSONObject;

class Product {
    private String m_productId;
    private String m_itemType;

    private String m_localized_price;
    private String m_title;
    private String m_description;
    private String m_currency_code;
    private float m_price;

    public boolean SetProductDetails(String itemType, String productInfo) {
        try {
            // If the JSON constructor below throws, only this field has been set: the method
            // returns false and the argument value stays stored.
            m_itemType = itemType;

            JSONObject details = new JSONObject(productInfo);

            m_productId = details.optString ("productId");
            // This replaces the argument with the JSON "type" value, which optString turns into an
            // empty string when the key is absent.
            m_itemType = details.optString ("type");
            m_localized_price = details.optString ("price");
            m_title = details.optString ("title");
            m_description = details.optString ("description");
            m_currency_code = details.optString ("price_currency_code");
            String price = details.optString ("price_amount_micros");
            // A missing micros value leaves m_price as it was (0 on a fresh object). An
            // unparseable value resets it to 0.
            if (!price.isEmpty()) {
                try {
                    long price_micro = Long.parseLong(price);
                    // Micros are millionths of the currency unit, so 1990000 becomes 1.99.
                    // Dividing by a double keeps the fraction before the narrowing cast to float.
                    m_price = (float)(price_micro / 1000000.0);
                } catch (NumberFormatException e) {
                    m_price = 0;
                }
            }

            return true;
        }
        catch (JSONException e) {
            BFSDebug.e("Could not parse product information json.");
        }
        return false;
    }

    public String getProductId() {
        return m_productId;
    }

    public String getItemType() {
        return m_itemType;
    }

    public String getLocalizedPrice() {
        return m_localized_price;
    }

    public String getTitle() {
        return m_title;
    }

    public String getDescription() {
        return m_description;
    }

    public String getCurrencyCode() {
        return m_currency_code;
    }

    public float getPrice() {
        return m_price;
    }
}
