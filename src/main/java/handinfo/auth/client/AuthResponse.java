/*
 * Immutable result of one AuthClient.send: the reply's numeric first line and the text after it.
 * Only this package can create one.
 */
package handinfo.auth.client;

public final class AuthResponse {
    private final int resultCode;
    private final String message;

    AuthResponse(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final String getMessage() {
        return message;
    }
}
