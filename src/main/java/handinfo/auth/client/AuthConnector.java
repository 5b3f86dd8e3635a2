/*
 * Builds a POST HttpConnection to an authorization URL that is stored without a scheme and can be
 * replaced through setUrl. midpVersion chooses between a direct connection and one routed through
 * a fixed gateway address, with the real host sent in a request header.
 */
package handinfo.auth.client;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class AuthConnector {
    protected String url = "wap.authhost.example/spi/auth/auth.jsp";
    protected int midpVersion = 1;   // 1 as midp 1.0 , 2 as midp 2.0

    public final void setUrl(String s) {
        // Empty or null URLs are ignored, so the previous value stays in place.
        if ("".equals(s) || s == null) {
            return;
        }
        this.url = s;
    }

    public final HttpConnection openConnection() throws IOException {
        String urlTemp = this.url;
        HttpConnection conn = null;
        // Any midpVersion other than 1 or 2 makes this return null.
        if (midpVersion == 1) {    // midp 1.0
            conn = (HttpConnection) Connector.open("http://" + urlTemp);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            System.out.println("MIDP Version is 1.0");
        }
        else if (midpVersion == 2) {
            //midp 2.0, routed through the WAP gateway with the real host in X-Online-Host
            int no = urlTemp.indexOf('/');
            // The URL must contain a slash: wap.authhost.example/spi/auth/auth.jsp splits into
            // host wap.authhost.example and path /spi/auth/auth.jsp.
            String host = urlTemp.substring(0, no);
            String file = urlTemp.substring(no);

            urlTemp = "http://10.0.0.172" + file;
            conn = (HttpConnection) Connector.open(urlTemp, Connector.READ_WRITE, true);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("X-Online-Host", host);
            conn.setRequestProperty("Connection", "Keep-Alive");
            System.out.println("MIDP Version is 2.0");
        }

        return conn;
    }
}
