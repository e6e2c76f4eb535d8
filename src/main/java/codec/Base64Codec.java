package codec;

import java.util.Base64;

// Base64 decoding of embedded data.
public class Base64Codec {

    public byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
