/*
 * Sends the request's code and product id as an HTTP form body and turns the text reply into an
 * AuthResponse. The connection comes from the inherited openConnection. One shared instance serves
 * every caller, and each send opens and closes its own connection.
 */
package handinfo.auth.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

// Posts "code=..&productId=.." and reads "<resultCode>\n<message>" (UTF-8) back.
public final class AuthClient extends AuthConnector {
    private static final AuthClient instance = new AuthClient();

    public static AuthClient getInstance() {
        return instance;
    }

    public final AuthResponse send(AuthRequest req) throws IOException {
        HttpConnection conn = openConnection();
        try {
            // Content-Length is the UTF-8 byte count, not the character count, because a character
            // beyond ASCII encodes to several bytes.
            byte[] body = ("code=" + req.code + "&productId=" + req.productId).getBytes("UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = conn.openOutputStream();
            out.write(body);
            out.close();

            InputStream in = conn.openInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                buf.write(b);
            }
            in.close();

            String text = new String(buf.toByteArray(), "UTF-8");
            // The reply must contain a newline. The trimmed first line is parsed as the result
            // code and the rest is the message, so "3\nbad" gives code 3 and message "bad".
            int nl = text.indexOf('\n');
            return new AuthResponse(Integer.parseInt(text.substring(0, nl).trim()), text.substring(nl + 1));
        } finally {
            conn.close();
        }
    }
}
