/*
 * Pulls the "error" object out of a JSON response string and reads its integer "code", giving -1
 * when no usable code is present; the static getErrorCode uses the shared INSTANCE to reach
 * getErrorObject.
 */
package app.callbacks;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    public static final ResponseParser INSTANCE = new ResponseParser();

    public static final int getErrorCode(String response) throws JSONException {
        JSONObject errorObject = INSTANCE.getErrorObject(response);

        // The code must parse as an Integer; for example {"error":{"code":"1420"}} gives -1, since
        // "1420" is a String.
        return (errorObject != null && errorObject.has("code") && !errorObject.isNull("code") && errorObject.get("code") instanceof Integer)
                ? errorObject.getInt("code")
                : -1;
    }

    public final JSONObject getErrorObject(String response) throws JSONException {
        // An empty string returns null without parsing; malformed non-empty text throws
        // JSONException to the caller.
        if (response.length() > 0) {
            JSONObject root = new JSONObject(response);
            if (root.has("error") && !root.isNull("error") && (root.get("error") instanceof JSONObject)) {
                return root.getJSONObject("error");
            }
        }
        return null;
    }
}
