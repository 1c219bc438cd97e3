/*
 * Stand-in for the emoji set of com.vanniktech:emoji-google, which no registry here serves at the
 * version of the emoji library the app uses (0.5.1): a small set of common emojis, each drawn as a
 * plain placeholder image, so that EmojiTextView and EmojiUtils can work.
 */
package com.vanniktech.emoji.google;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.zalvevik.samaj.R;

public final class GoogleEmojiProvider implements EmojiProvider {

    private static final EmojiCategory PEOPLE = new EmojiCategory() {
        private final Emoji[] emojis = {
                new Emoji(0x1f600, R.drawable.emoji_smile),
                new Emoji(0x1f602, R.drawable.emoji_joy),
                new Emoji(0x2764, R.drawable.emoji_heart),
                new Emoji(0x1f44d, R.drawable.emoji_thumbs_up),
                new Emoji(0x1f64f, R.drawable.emoji_pray)
        };

        @Override
        public Emoji[] getEmojis() {
            return emojis;
        }

        @Override
        public int getIcon() {
            return R.drawable.emoji_smile;
        }
    };

    @Override
    public EmojiCategory[] getCategories() {
        return new EmojiCategory[]{PEOPLE};
    }
}
