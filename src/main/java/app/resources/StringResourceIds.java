/*
 * Declares one integer constant that identifies a string resource.
 */
package app.resources;

/**
 * String resource IDs
 */
public final class StringResourceIds {
    /**
     * Compile-time constant, so Java inlines its value into classes that reference it.
     */
    public static final int common_google_play_services_unknown_issue = 0x7f0b001d;
}
