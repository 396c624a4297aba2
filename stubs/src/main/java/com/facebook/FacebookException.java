// Stand-in for the Facebook SDK's FacebookException (the Facebook login flow is not served by any
// registry here): an error of the login.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
