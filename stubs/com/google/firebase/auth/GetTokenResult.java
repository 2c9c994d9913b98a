// Stand-in for GetTokenResult of com.google.firebase:firebase-auth, which the registry does not
// serve: the result of an ID token request.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
