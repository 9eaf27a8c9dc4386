package com.dorvatec.footballfan.emojinew;

/**
 * The emoji the emoji panel offers, as unicode strings: the faces block first, then hands, hearts
 * and match-day symbols.
 */
public class EmojiProviderImpl {
    /**
     * Code points of the emoticons block, U+1F600 to U+1F64F.
     */
    private static final int FACES_FIRST = 0x1F600;
    private static final int FACES_LAST = 0x1F64F;

    /**
     * Single code points shown after the faces. Each has an emoji look without a variation
     * selector.
     */
    private static final int[] EXTRA = {
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64C, 0x1F4AA, 0x1F44B, 0x1F44A, 0x1F91E,
            0x1F499, 0x1F49A, 0x1F49B, 0x1F49C, 0x1F5A4, 0x1F494, 0x1F525, 0x1F4AF,
            0x26BD, 0x1F3C6, 0x1F3C5, 0x1F945, 0x1F3BD, 0x1F4E3, 0x1F389, 0x1F38A,
            0x1F37A, 0x1F37B, 0x1F355, 0x1F3C3, 0x1F6A9, 0x1F3C1, 0x23F0, 0x1F440
    };

    private final String[] emojis;

    public EmojiProviderImpl() {
        emojis = new String[FACES_LAST - FACES_FIRST + 1 + EXTRA.length];
        int i = 0;
        for (int codePoint = FACES_FIRST; codePoint <= FACES_LAST; codePoint++) {
            emojis[i++] = new String(Character.toChars(codePoint));
        }
        for (int codePoint : EXTRA) {
            emojis[i++] = new String(Character.toChars(codePoint));
        }
    }

    public String[] getEmojis() {
        return emojis;
    }
}
