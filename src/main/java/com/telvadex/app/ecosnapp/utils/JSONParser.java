package com.telvadex.app.ecosnapp.utils;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the response parsers. Subclasses override parse and store their result in parseObj.
 */
public class JSONParser {
    protected static Object parseObj;

    /**
     * Returns the JSONObject or JSONArray of the text, or null when it is not JSON.
     */
    public Object parse(String json) {
        try {
            return new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    public Object importJsonSource(InputStream in) throws IOException {
        return parse(IOUtils.toString(in, StandardCharsets.UTF_8));
    }

    public static void setParseObj(Object obj) {
        parseObj = obj;
    }

    public static Object getParseObj() {
        return parseObj;
    }
}
