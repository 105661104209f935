package typeconfig

/** When the splash waits for the remote config: always, only without a saved one, or never. */
enum class TypeConfig {
    ALWAYS, ONE_SHOT, NO_NEED
}
