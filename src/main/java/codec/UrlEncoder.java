package codec;

import java.util.Base64;

// Encodes request parameter bytes as Base64 text.
public class UrlEncoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
