/*
 * Holds three private int defaults named for delay, load-before and try-load.
 */
package net.valrotra.core.config;

public final class ConfigBaseKt {
    private static final int DEFAULT_DELAY = 60000;
    private static final int DEFAULT_LOAD_BEFORE = 15000;
    private static final int DEFAULT_TRY_LOAD = 30000;
}
