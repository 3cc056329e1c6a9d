/*
 * Turns a JSON payload into signed request parameters, optionally AES-encrypting it first, and
 * unwraps encrypted JSON responses. execute() calls buildParams, which picks encryptParams or
 * buildPlainParams; both end in buildSignedParams, which builds a map of content, optional sig_kv
 * and an HMAC-SHA256 hex signature. execute then sends that map as a url-encoded body, as
 * multipart parts, or as params, depending on the method and formParams. The public fields
 * signatureKey, signKv, aesKey and keyVersion are shared state that must be set before execute
 * runs: setSignKeys before any signing, and aesKey with keyVersion before an encrypted request.
 * parseJson reverses the scheme on the response by decrypting content with the same aesKey.
 */
package app.http;

import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.core.CrashlyticsCore;

import app.http.HttpConstants.HttpMethod;
import app.util.ErrorInfo;

import net.jalvovia.FormPart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedRequest extends HttpRequest {
    /**
     * Serialized only inside buildParams, so changes made to this object before execute are
     * included in what is sent.
     */
    public final JSONObject requestJson;
    /**
     * Set by the constructor and read by execute to choose between encryptParams and
     * buildPlainParams.
     */
    public boolean encrypted = false;
    /**
     * HMAC key for buildSignedParams; it stays null until setSignKeys succeeds, and a null value
     * makes execute fail with error -106 without sending anything.
     */
    public String signatureKey = null;
    /**
     * Sent as sig_kv only when non-null.
     */
    public String signKv = null;
    /**
     * Read through getAesKey by both encryptParams and parseJson, so requests and responses use
     * the same key; its byte length must be a valid AES key size or cipher init fails.
     */
    public String aesKey = null;
    /**
     * Must be non-empty and a decimal integer for encrypted requests, because encryptParams sends
     * Integer.valueOf of it as cten_kv; for example "07" goes out as "7".
     */
    public String keyVersion = null;
    /**
     * When non-null, execute appends the signed parameters to this list and sends multipart, so
     * the list must be mutable and gains more entries on every execute.
     */
    public List<FormPart> formParams = null;

    /**
     * Shorthand for an unencrypted request.
     */
    public SignedRequest(String url, HttpMethod method, JSONObject body) {
        this(url, method, body, false);
    }

    public SignedRequest(String url, HttpMethod method, JSONObject body, boolean encrypted) {
        super(url, method);
        requestJson = body;
        this.encrypted = encrypted;
    }

    /**
     * Joins entries as key=value pairs separated by '&', URL-encoding only the values and using
     * the keys as they are; the order follows the map's iteration order, and an empty map gives
     * "". For example {content: "a b"} gives "content=a+b".
     */
    public static String toQueryString(Map<String, String> _requestParams) {
        StringBuffer buffer = new StringBuffer("");
        boolean isFirst = true;
        for (String key : _requestParams.keySet()) {

            // Puts the separator before every entry except the first, so there is no leading or
            // trailing '&'.
            if (isFirst == false) {
                buffer.append("&");
            } else {
                isFirst = false;
            }
            String value = (String) _requestParams.get(key);
            try {
                // URLEncoder uses form encoding, so spaces become '+' and characters outside UTF-8
                // ASCII become %XX sequences.
                buffer.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {
                }
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * Computes HMAC-SHA256 over the UTF-8 bytes of textAux with the UTF-8 bytes of keyAux and
     * returns the 32-byte digest as 64 lowercase hex characters; it returns null when the
     * HmacSHA256 algorithm is not available.
     */
    public static String hmacSha256Hex(String textAux, String keyAux) {
        Mac mac;
        byte[] bytes = null;

        try {
            mac = Mac.getInstance("HmacSHA256");
            try {
                SecretKeySpec secret = new SecretKeySpec(keyAux.getBytes("UTF-8"), "HmacSHA256");
                mac.init(secret);
                bytes = mac.doFinal(textAux.getBytes("UTF-8"));
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Formatting a byte with %02x gives two hex digits for its unsigned value, so byte 10
            // becomes "0a" and byte -1 becomes "ff".
            buffer.append(String.format("%02x", bytes[i]));
        }
        String digest = buffer.toString();

        return digest;
    }

    /**
     * The signature covers the exact content string that is sent, so the receiver can only verify
     * it against the same text, the JSON for plain requests or the Base64 text for encrypted ones.
     */
    public static HashMap<String, String> buildSignedParams(String jsonString, String skv, String signKey) throws HashKeyException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", jsonString);
        if (skv != null) {
            params.put("sig_kv", skv);
        }

        // A missing key throws before any hashing, so callers never receive a map without a
        // signature.
        if (signKey == null) {
            throw new HashKeyException();
        }
        params.put("signature", hmacSha256Hex(jsonString, signKey));
        return params;
    }


    // Maps each character of a 32-character key through a fixed substitution table.
    public static String substituteKey(String key) {
        // Any length other than 32 gives null, which leaves signatureKey null and later makes
        // signing throw HashKeyException.
        if (key.length() != 32) {
            return null;
        }

        // Each of the 32 input positions gets exactly one output character, chosen by the switch
        // below.
        char[] temp = new char[32 + 1];
        for (int i = 0; i < 32; i++) {
            char c = key.charAt(i);
            switch (c) {
                case '0':
                    temp[i] = 'E';
                    break;
                case '1':
                    temp[i] = 'n';
                    break;
                case '2':
                    temp[i] = '/';
                    break;
                case '3':
                    temp[i] = '9';
                    break;
                case '4':
                    temp[i] = '-';
                    break;
                case '5':
                    temp[i] = '2';
                    break;
                case '6':
                    temp[i] = '|';
                    break;
                case '7':
                    temp[i] = '%';
                    break;
                case '8':
                    temp[i] = '\\';
                    break;
                case '9':
                    temp[i] = 'S';
                    break;
                case 'A':
                    temp[i] = 'o';
                    break;
                case 'B':
                    temp[i] = 'g';
                    break;
                case 'C':
                    temp[i] = '[';
                    break;
                case 'D':
                    temp[i] = 'a';
                    break;
                case 'E':
                    temp[i] = 's';
                    break;
                case 'F':
                    temp[i] = 'Y';
                    break;
                case 'G':
                    temp[i] = 'X';
                    break;
                case 'H':
                    temp[i] = ')';
                    break;
                case 'I':
                    temp[i] = 'u';
                    break;
                case 'J':
                    temp[i] = '4';
                    break;
                case 'K':
                    temp[i] = '>';
                    break;
                case 'L':
                    temp[i] = 'U';
                    break;
                case 'M':
                    temp[i] = '\'';
                    break;
                case 'N':
                    temp[i] = 'Q';
                    break;
                case 'O':
                    temp[i] = '?';
                    break;
                case 'P':
                    temp[i] = '#';
                    break;
                case 'Q':
                    temp[i] = 'O';
                    break;
                case 'R':
                    temp[i] = 'A';
                    break;
                case 'S':
                    temp[i] = '{';
                    break;
                case 'T':
                    temp[i] = ':';
                    break;
                case 'U':
                    temp[i] = '3';
                    break;
                case 'V':
                    temp[i] = '"';
                    break;
                case 'W':
                    temp[i] = 'M';
                    break;
                case 'X':
                    temp[i] = 'B';
                    break;
                case 'Y':
                    temp[i] = 'i';
                    break;
                case 'Z':
                    temp[i] = '=';
                    break;
                case '[':
                    temp[i] = 'q';
                    break;
                case '\\':
                    temp[i] = 'P';
                    break;
                case ']':
                    temp[i] = 'h';
                    break;
                case '_':
                    temp[i] = '0';
                    break;
                case '`':
                    temp[i] = 'x';
                    break;
                case 'a':
                    temp[i] = 'c';
                    break;
                case 'b':
                    temp[i] = '7';
                    break;
                case 'c':
                    temp[i] = 'j';
                    break;
                case 'd':
                    temp[i] = '_';
                    break;
                case 'e':
                    temp[i] = 'J';
                    break;
                case 'f':
                    temp[i] = '6';
                    break;
                case 'g':
                    temp[i] = '&';
                    break;
                case 'h':
                    temp[i] = 'L';
                    break;
                case 'i':
                    temp[i] = 'R';
                    break;
                case 'j':
                    temp[i] = ',';
                    break;
                case 'k':
                    temp[i] = 'w';
                    break;
                case 'l':
                    temp[i] = 'e';
                    break;
                case 'm':
                    temp[i] = 'b';
                    break;
                case 'n':
                    temp[i] = 'N';
                    break;
                case 'o':
                    temp[i] = 'D';
                    break;
                case 'p':
                    temp[i] = '<';
                    break;
                case 'q':
                    temp[i] = '~';
                    break;
                case 'r':
                    temp[i] = '.';
                    break;
                case 's':
                    temp[i] = 'p';
                    break;
                case 't':
                    temp[i] = '!';
                    break;
                case 'u':
                    temp[i] = '*';
                    break;
                case 'v':
                    temp[i] = ']';
                    break;
                case 'w':
                    temp[i] = '^';
                    break;
                case 'x':
                    temp[i] = '1';
                    break;
                case 'y':
                    temp[i] = '@';
                    break;
                case 'z':
                    temp[i] = '$';
                    break;
                case '{':
                    temp[i] = 'C';
                    break;
                case '|':
                    temp[i] = 'K';
                    break;
                case '}':
                    temp[i] = '8';
                    break;
                case '~':
                    temp[i] = '5';
                    break;
                case ' ':
                    temp[i] = 'f';
                    break;
                case '!':
                    temp[i] = 'v';
                    break;
                case '"':
                    temp[i] = 'r';
                    break;
                case '#':
                    temp[i] = 'H';
                    break;
                case '$':
                    temp[i] = ';';
                    break;
                case '%':
                    temp[i] = 'W';
                    break;
                case '&':
                    temp[i] = 'V';
                    break;
                case '\'':
                    temp[i] = 'm';
                    break;
                case '(':
                    temp[i] = 'I';
                    break;
                case ')':
                    temp[i] = 'G';
                    break;
                case '*':
                    temp[i] = '+';
                    break;
                case '+':
                    temp[i] = 'F';
                    break;
                case ',':
                    temp[i] = '`';
                    break;
                case '-':
                    temp[i] = 'Z';
                    break;
                case '.':
                    temp[i] = 'z';
                    break;
                case '/':
                    temp[i] = 'k';
                    break;
                case ':':
                    temp[i] = '}';
                    break;
                case ';':
                    temp[i] = 'T';
                    break;
                case '<':
                    temp[i] = 't';
                    break;
                case '=':
                    temp[i] = 'y';
                    break;
                case '>':
                    temp[i] = 'd';
                    break;
                case '?':
                    temp[i] = 'l';
                    break;
                case '@':
                    temp[i] = ' ';
                    break;
                case '^':
                    temp[i] = '(';
                    break;
                default:
                    // characters above '~' map to a fixed value, those below ' ' stay '\0'
                    if (c > '~') {
                        temp[i] = '\u00cc';
                    }
                    break;
            }

        }
        temp[32] = '\0';

        // Only the first 32 slots are copied, so the result always has length 32, even when some
        // slots still hold '\0'.
        return String.copyValueOf(temp, 0, 32);
    }

    /**
     * Requires keyVersion to be set, or it throws AssertionError. It serializes the JSON, encrypts
     * it with AES/ECB/PKCS5Padding under aesKey, Base64-encodes the result and signs that text,
     * then adds cten "a" and cten_kv. Cipher setup and encryption failures are rethrown as
     * unchecked AssertionError, so only HashKeyException reaches execute's handler.
     */
    public final HashMap<String, String> encryptParams(JSONObject params) throws HashKeyException {
        if (TextUtils.isEmpty(keyVersion)) {
            throw new AssertionError();
        }
        HashMap<String, String> result = null;
        String aesKey = getAesKey();
        Cipher eCipher;

        try {
            eCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        } catch (NoSuchPaddingException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        }
        // getBytes uses the platform default charset, and the byte count selects the AES variant:
        // a 16-character ASCII key gives AES-128 and a 32-character one gives AES-256.
        SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
        try {
            eCipher.init(Cipher.ENCRYPT_MODE, keySpec);
        } catch (InvalidKeyException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        }

        byte[] encrypted;
        try {
            // PKCS5 padding rounds up to the next multiple of 16 bytes and always adds at least
            // one byte, so 20 bytes of JSON encrypt to 32 bytes and exactly 16 bytes also encrypt
            // to 32.
            encrypted = eCipher.doFinal(params.toString().getBytes());
        } catch (IllegalBlockSizeException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        } catch (BadPaddingException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        }

        // NO_PADDING drops the trailing '=' and NO_WRAP keeps the value on one line; 32 encrypted
        // bytes give 43 characters instead of 44.
        String encodedData = Base64.encodeToString(encrypted, Base64.NO_PADDING | Base64.NO_WRAP);
        // The signature is computed over the Base64 text, not over the plaintext JSON.
        result = buildSignedParams(encodedData, signKv, signatureKey);
        result.put("cten", "a");
        // Integer.valueOf throws NumberFormatException for a non-numeric keyVersion, and execute
        // does not catch that exception.
        result.put("cten_kv", Integer.valueOf(keyVersion).toString());

        return result;
    }

    /**
     * Both branches return a map holding content, signature, cten and, when signKv is set, sig_kv;
     * only the encrypted branch adds cten_kv.
     */
    public final HashMap<String, String> buildParams(JSONObject params, boolean withEncryption) throws HashKeyException {
        HashMap<String, String> result = null;
        if (withEncryption) {
            result = encryptParams(params);
        } else {
            result = buildPlainParams(params);
        }
        return result;
    }

    /**
     * Returns null when the base parse gives null. When cten is "a", it decrypts content and
     * stores the object under data, replacing any existing data; if decryption fails, data is left
     * as it was. For example {"cten":"a","content":"...","code":0} becomes
     * {"code":0,"data":{...}}.
     */
    @Override
    public JSONObject parseJson(byte[] body) {
        JSONObject result = super.parseJson(body);
        if (result == null) {
            return result;
        }

        // optString returns "" for an absent key, so a response without cten is treated as plain.
        String cten = result.optString("cten");
        if (TextUtils.equals(cten, "a")) {
            // Uses the current aesKey, so the key must still match the one used for the request
            // when the response is parsed.
            String key = getAesKey();
            String encryptedContent = result.optString("content");
            JSONObject data = decryptContent(encryptedContent, key);

            if (data != null) {
                try {
                    result.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        CrashlyticsCore.getInstance().logException(e);
                    } catch (Throwable t) {
                    }
                }
            }
        }

        // These envelope fields are removed from every non-null response, plain or encrypted, so
        // callers never see them.
        result.remove("cten");
        result.remove("cten_kv");
        result.remove("content");

        return result;
    }

    /**
     * Signs the plain JSON text and marks it with cten "p"; it sends no cten_kv, so keyVersion is
     * not needed on this path.
     */
    public final HashMap<String, String> buildPlainParams(JSONObject params) throws HashKeyException {
        HashMap<String, String> result = null;
        result = buildSignedParams(params.toString(), signKv, signatureKey);
        result.put("cten", "p");

        return result;
    }

    /**
     * sk is passed through substituteKey, so an sk that is not 32 characters long leaves
     * signatureKey null and later signing throws; skv is stored unchanged.
     */
    public void setSignKeys(String sk, String skv) {
        signatureKey = substituteKey(sk);
        signKv = skv;
    }

    /**
     * Returns null for empty input, for undecryptable data and for plaintext that is not a JSON
     * object. Cipher setup failures still throw AssertionError, so callers only need to handle a
     * null result.
     */
    public final JSONObject decryptContent(String encryptedContent, String key) {
        if (TextUtils.isEmpty(encryptedContent)) {
            return null;
        }
        // Base64.DEFAULT decoding is used for responses, while encryptParams encodes requests with
        // NO_PADDING and NO_WRAP.
        byte[] dataToDecrypt = Base64.decode(encryptedContent, Base64.DEFAULT);

        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
        byte[] resultData = null;
        Cipher dCipher;
        try {
            dCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        } catch (NoSuchPaddingException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        }
        try {
            dCipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (InvalidKeyException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            throw new AssertionError(e);
        }

        try {
            // Ciphertext that is not a multiple of 16 bytes raises IllegalBlockSizeException, and
            // a wrong key usually shows up as BadPaddingException; both lead to a null result.
            resultData = dCipher.doFinal(dataToDecrypt);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            return null;
        }

        String decryptString = null;
        try {
            decryptString = new String(resultData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            return null;
        }
        JSONObject result = null;

        try {
            // A parse failure is logged and leaves result null, so the caller cannot tell it apart
            // from a decryption failure.
            result = new JSONObject(decryptString);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * For POST it sends the signed map either as a url-encoded body or, when formParams is set, as
     * extra multipart parts; other methods hand the map to setParams. Parameters are built before
     * super.execute, so a signing failure stops the request before anything is sent.
     */
    @Override
    public ErrorInfo execute() {
        try {
            if (config.method == HttpMethod.POST) {
                // The form content type is set before the branch, so it is also set on the
                // multipart path.
                setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                if (formParams == null) {
                    setBody(toQueryString(buildParams(requestJson, encrypted)));
                } else {
                    HashMap<String, String> params = buildParams(requestJson, encrypted);
                    for (String key : params.keySet()) {
                        // Appends to the caller's list, so each execute adds another copy of the
                        // signed parameters.
                        formParams.add(new FormPart(key, params.get(key)));
                    }
                    super.setMultiParts(formParams);
                }
            } else {
                super.setParams(buildParams(requestJson, encrypted));
            }

        } catch (HashKeyException e) {
            // onFailure is called here, so failure callbacks fire even though no network call
            // happens; the same ErrorInfo is stored in error and returned.
            error = new ErrorInfo(-106, "Invalid or No Available Hash Key");
            onFailure(error);
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            return error;
        }
        return super.execute();
    }

    /**
     * Single accessor used by both encryptParams and parseJson, so both sides read the same key.
     */
    public final String getAesKey() {
        return aesKey;
    }

    /**
     * Checked exception thrown by buildSignedParams when no signing key is set; execute turns it
     * into ErrorInfo code -106.
     */
    public static class HashKeyException extends Exception {
        public HashKeyException() {
            super("Invalid or No availble Hash key");
        }
    }
}
