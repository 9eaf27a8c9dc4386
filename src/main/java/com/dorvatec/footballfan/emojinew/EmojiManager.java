package com.dorvatec.footballfan.emojinew;

/**
 * Holds the emoji set for the whole app. FootBallFanApp installs it at start, before any emoji
 * panel is built.
 */
public final class EmojiManager {
    private static EmojiProviderImpl provider;

    private EmojiManager() {
    }

    public static void install(EmojiProviderImpl emojiProvider) {
        provider = emojiProvider;
    }

    /**
     * Null until install has run.
     */
    static EmojiProviderImpl getProvider() {
        return provider;
    }
}
