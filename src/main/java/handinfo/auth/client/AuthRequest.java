/*
 * Mutable holder of the two form values that AuthClient.send posts.
 */
package handinfo.auth.client;

public final class AuthRequest {
    public String code;
    public String productId;
}
