/*
 * Holds one mutable int theme value behind a final getter and setter.
 */
package net.valrotra.core.config;

public class SettingsBase {
    private int theme;

    public final int getTheme() {
        return this.theme;
    }

    public final void setTheme(int theme) {
        this.theme = theme;
    }
}
