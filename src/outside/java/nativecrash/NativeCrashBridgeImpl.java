/*
 * Forwards native crash calls to a NativeCrashBridge that arrives later through a deferred
 * provider. When the provider becomes available, the constructor's callback stores the real bridge
 * in impl. Until then, the query methods answer false and getFiles returns a NativeFiles whose
 * getters all return null. openSession does not read impl; it registers its own callback, so a
 * session opened early is still delivered to the provider's bridge.
 */
package nativecrash;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import session.CrashSession;

public final class NativeCrashBridgeImpl implements NativeCrashBridge {

    private final AtomicReference<NativeCrashBridge> impl = new AtomicReference<>(null);
    private final inject.Deferred deferredImpl;

    private static final NativeFiles noOpFiles = new NoOpNativeFiles();

    public NativeCrashBridgeImpl(inject.Deferred deferred) {
        deferredImpl = deferred;
        deferredImpl.whenAvailable(provider -> onComponentReady(provider));
    }

    private void onComponentReady(inject.Provider provider) {
        Logger.getLogger().debug("Crashlytics native component now available.");
        impl.set((NativeCrashBridge) provider.get());
    }

    @Override
    public NativeFiles getFiles(String sessionId) {
        // The reference is read once into a local so the null check and the call see the same
        // bridge.
        NativeCrashBridge crashInterface = impl.get();
        return crashInterface == null ? noOpFiles : crashInterface.getFiles(sessionId);
    }

    @Override
    public boolean isAvailable() {
        NativeCrashBridge crashInterface = impl.get();
        // False while no bridge is set; otherwise whatever the real bridge reports.
        return crashInterface != null && crashInterface.isAvailable();
    }

    @Override
    public boolean hasCrashData(String sessionId) {
        NativeCrashBridge crashInterface = impl.get();
        return crashInterface != null && crashInterface.hasCrashData(sessionId);
    }

    @Override
    public void openSession(String sessionId, String sessionInfo, long startedAtSecs, CrashSession ctx) {
        Logger.getLogger().info("Deferring native open session: " + sessionId);

        // Registered as a whenAvailable callback instead of going through impl, so it does not
        // depend on impl having been set yet.
        deferredImpl.whenAvailable(provider -> sendOpenSession(sessionId, sessionInfo, startedAtSecs, ctx, provider));
    }

    private static void sendOpenSession(String sessionId, String sessionInfo, long startedAtSecs, CrashSession ctx, inject.Provider provider) {
        // Takes the bridge from the provider on each call instead of from impl.
        NativeCrashBridge crashInterface = (NativeCrashBridge) provider.get();
        crashInterface.openSession(sessionId, sessionInfo, startedAtSecs, ctx);
    }

    // Returned while the native component is not available yet
    private static final class NoOpNativeFiles implements NativeFiles {
        @Override
        public File getMinidumpDir() {
            return null;
        }

        @Override
        public File getSessionFilesDir() {
            return null;
        }

        @Override
        public File getAppDataDir() {
            return null;
        }

        @Override
        public File getMetadataFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }

        @Override
        public File getBinaryImagesFile() {
            return null;
        }
    }
}
