// Stand-in for Firebase's FirebaseInstallations (com.google.firebase.installations), written from
// the app's caller (StartActivity.initServices). There is no Firebase backend here: the id and the
// token are made locally, once per process.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString().replace("-", "");
    private final InstallationTokenResult token =
            new InstallationTokenResult("fis-" + UUID.randomUUID());

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }

    /** forceRefresh is ignored: the token never expires here. */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forResult(token);
    }
}
