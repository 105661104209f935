// Stand-in for Firebase's InstallationTokenResult (com.google.firebase.installations), written
// from the app's caller (StartActivity.initServices reads task.result.token).
package com.google.firebase.installations;

public final class InstallationTokenResult {

    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
