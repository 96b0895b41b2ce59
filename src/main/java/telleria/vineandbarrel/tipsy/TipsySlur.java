package telleria.vineandbarrel.tipsy;

import java.util.Random;

/**
 * The gibberish. Replaces your words with slurred, drunken mush, more so the higher the stage.
 */
public final class TipsySlur {
    private TipsySlur() {
    }

    /**
     * Slurs a message by stage: 1 only sometimes adds a *hic*, 2 is the light slur, 3 the hard one
     * and anything higher turns into gibberish. Blank messages and stages below 1 stay untouched.
     */
    public static String slur(String message, long seed, int level) {
        // Returned before cut, so blank messages keep their length, even past MAX_LENGTH.
        if (message.isBlank() || level <= 0) {
            return message;
        }
        String slurred = switch (level) {
            // A fresh Random from the seed, so the same seed always makes the same hiccup
            // decision.
            case 1 -> new Random(seed).nextDouble() < HIC_AT_ONE ? message + " " + HIC : message;
            case 2 -> slur(message, seed);
            case 3 -> hard(message, seed);
            default -> gibberish(message, seed);
        };
        // Every stage can add characters (hiccups, stretched vowels, doubled letters), so all
        // results pass through cut.
        return cut(slurred);
    }

    /** Longest result; cutting never splits a surrogate pair. */
    public static final int MAX_LENGTH = 256;

    public static final String HIC = "*hic*";

    static String cut(String text) {
        if (text.length() <= MAX_LENGTH) {
            return text;
        }

        int end = MAX_LENGTH;
        // If the last kept char is a high surrogate, its low half would sit at index 256 and be
        // lost. Dropping it as well leaves 255 chars.
        if (Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * Level 2: the light version. Unmistakably drunk, still perfectly understandable: a lisp on the s's and the odd *hic*.
     */
    public static String slur(String message, long seed) {
        if (message.isBlank()) {
            return message;
        }

        // Seeded, so one seed always gives the same output for the same message.
        Random random = new Random(seed);
        StringBuilder out = new StringBuilder(message.length() + 16);

        int i = 0;
        // Whitespace runs are copied as they are, so tabs and newlines survive. Only the
        // non-whitespace words are slurred.
        while (i < message.length()) {
            if (Character.isWhitespace(message.charAt(i))) {
                int end = i;
                while (end < message.length() && Character.isWhitespace(message.charAt(end))) {
                    end++;
                }

                out.append(message, i, end);
                i = end;
                continue;
            }

            int end = i;
            while (end < message.length() && !Character.isWhitespace(message.charAt(end))) {
                end++;
            }

            String word = message.substring(i, end);
            if (isProtected(word)) {
                out.append(word);
            } else {
                out.append(slurWord(word, random));
                // Only when more text follows, so the message never ends right on this hiccup.
                if (end < message.length() && random.nextDouble() < HIC_AFTER_WORD) {
                    out.append(' ').append(HIC);
                }
            }
            i = end;
        }
        String result = out.toString();
        // Nothing changed: every word was protected or every roll missed. The hiccup makes stage 2
        // always differ from the input.
        if (result.equals(message)) {
            result = message + " " + HIC;
        }
        // The added hiccup can take the text past MAX_LENGTH.
        return cut(result);
    }

    /** Chance that an s in the light slur gets an h after it. */
    private static final double S_TO_SH = 0.5;

    /** Chance that the light slur stretches a vowel in a word. */
    private static final double STRETCH_WORD = 0.3;

    /**
     * Chance of a hiccup after each slurred word in the light slur.
     */
    private static final double HIC_AFTER_WORD = 0.12;

    /** How often stage 1 ends a message with a hiccup. */
    private static final double HIC_AT_ONE = 0.50;

    /** Level 3: a heavier lisp, swapped and doubled letters, long vowels, lost spaces and more hiccups. */
    private static String hard(String message, long seed) {
        Random random = new Random(seed);
        StringBuilder out = new StringBuilder(message.length() + 24);

        // Splits on single spaces with limit -1, so runs of spaces and leading or trailing spaces
        // give empty words. Joining them back rebuilds the spacing.
        String[] words = message.split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (!word.isEmpty() && !isProtected(word)) {
                // A 90% lisp, then 11% swap and 11% doubling per letter.
                word = shWord(word, random, 0.9);
                word = mangle(word, random, 0.22);
                if (random.nextDouble() < 0.35) {
                    word = stretch(word, random, 3);
                }
            }

            out.append(word);
            if (i < words.length - 1) {
                // 25% chance of a hiccup between words.
                if (random.nextDouble() < HIC_AT_ONE * 0.5) {
                    out.append(' ').append(HIC).append(' ');
                } else if (random.nextDouble() >= 0.3 || isProtected(word) || isProtected(words[i + 1])) {
                    out.append(' ');
                }
            }
        }
        return out.toString();
    }

    /** Syllable starts the gibberish stage builds its words from. */
    private static final String[] SOUNDS = {"bl", "gl", "mb", "rr", "wh", "hm", "sh", "ug", "ff"};
    /**
     * The u appears twice, so it is drawn twice as often as the other vowels.
     */
    private static final String VOWELS = "aeiouu";

    /** The last stage: most words are replaced by made-up syllables of about the same length. */
    private static String gibberish(String message, long seed) {
        Random random = new Random(seed);
        StringBuilder out = new StringBuilder(message.length() + 16);

        String[] words = message.split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (!word.isEmpty() && !isProtected(word)) {
                if (word.length() <= 2) {
                    // Short words are kept or only stretched: "I", "a", "oh"
                    out.append(random.nextBoolean() ? word : stretch(word, random, 3));
                } else if (random.nextDouble() < 0.15) {
                    out.append(stretch(word, random, 3));
                } else {
                    // From one shorter to two longer than the word. A 5-letter word becomes 4 to 7
                    // letters.
                    int length = Math.max(2, word.length() + random.nextInt(4) - 1);

                    StringBuilder noise = new StringBuilder();
                    while (noise.length() < length) {
                        // Each round adds three chars, and the substring below trims the
                        // overshoot.
                        noise.append(SOUNDS[random.nextInt(SOUNDS.length)])
                                .append(VOWELS.charAt(random.nextInt(VOWELS.length())));
                    }
                    String sound = noise.substring(0, length);
                    // Only a capital first letter carries over. The rest of the noise stays
                    // lowercase.
                    out.append(Character.isUpperCase(word.charAt(0)) ? Character.toUpperCase(sound.charAt(0)) + sound.substring(1) : sound);
                }
            } else {
                out.append(word);
            }

            if (i < words.length - 1) {
                out.append(random.nextDouble() < 0.3 ? " " + HIC + " " : " ");
            }
        }
        // Sometimes the message ends on a hiccup.
        if (random.nextBoolean()) {
            out.append(' ').append(HIC);
        }
        return out.toString();
    }

    /** Lisp a word's s's: each s not already followed by an h gets one with the given chance. */
    private static String shWord(String word, Random random, double chance) {
        StringBuilder out = new StringBuilder(word.length() + 4);
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            // An s already followed by h or H is left alone, so "sh" never turns into "shh".
            boolean nextIsH = i + 1 < word.length()
                    && Character.toLowerCase(word.charAt(i + 1)) == 'h';

            out.append(c);
            if ((c == 's' || c == 'S') && !nextIsH && random.nextDouble() < chance) {
                // The h is uppercase only in an all-caps word: "Sun" becomes "Shun", "SUN" becomes
                // "SHUN".
                out.append(Character.isUpperCase(c) && isAllCaps(word) ? 'H' : 'h');
            }
        }
        return out.toString();
    }

    /**
     * Swap neighbouring letters and double single ones, so a word misspells itself without losing a letter.
     */
    private static String mangle(String word, Random random, double chance) {
        StringBuilder w = new StringBuilder(word);
        // The bound is re-read each pass because an insert grows w. The last char is never rolled
        // on.
        for (int i = 0; i < w.length() - 1; ) {
            double roll = random.nextDouble();
            // One roll picks the action. With chance 0.22, below 0.11 swaps and 0.11 up to 0.22
            // doubles.
            if (roll < chance * 0.5 && Character.isLetter(w.charAt(i)) && Character.isLetter(w.charAt(i + 1))) {
                char a = w.charAt(i);
                w.setCharAt(i, w.charAt(i + 1));
                w.setCharAt(i + 1, a);
                // Skips both swapped letters so the pair is not swapped back.
                i += 2;
            } else if (roll < chance && Character.isLetter(w.charAt(i))) {
                w.insert(i, w.charAt(i));
                // Skips the copy and its original so the new letter is not doubled again.
                i += 2;
            } else {
                i++;
            }
        }
        return w.toString();
    }

    /** Hold a random vowel out by repeating it the given number of times. */
    private static String stretch(String word, Random random, int times) {
        StringBuilder out = new StringBuilder(word);
        int vowel = pickVowel(out, random);
        if (vowel >= 0) {
            char v = Character.toLowerCase(out.charAt(vowel));
            // Inserted right after the vowel: "cat" with times 3 becomes "caaaat". The copies are
            // lowercase unless the word is all caps.
            out.insert(vowel + 1, String.valueOf(isAllCaps(word) ? Character.toUpperCase(v) : v).repeat(times));
        }
        return out.toString();
    }

    /** Links, commands and @mentions are machine readable. Slurring them turns them into nothing at all. */
    private static boolean isProtected(String word) {
        return word.contains("://") || word.startsWith("/") || word.startsWith("@") || word.startsWith("www.");
    }

    /** The level 2 slur itself: lisp an s here and there, occasionally stretch a vowel by two. */
    private static String slurWord(String word, Random random) {
        StringBuilder out = new StringBuilder(word.length() + 4);
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            boolean nextIsH = i + 1 < word.length()
                    && (Character.toLowerCase(word.charAt(i + 1)) == 'h');

            if ((c == 's' || c == 'S') && !nextIsH && random.nextDouble() < S_TO_SH) {
                out.append(c).append(Character.isUpperCase(c) && isAllCaps(word) ? 'H' : 'h');
            } else {
                out.append(c);
            }
        }

        // Vowel indexes are found after lisping. The added h's are not vowels, so indexes stay
        // consistent.
        if (random.nextDouble() < STRETCH_WORD) {
            int vowel = pickVowel(out, random);
            if (vowel >= 0) {
                char v = out.charAt(vowel);
                char extra = isAllCaps(word) ? v : Character.toLowerCase(v);
                out.insert(vowel + 1, new char[]{extra, extra});
            }
        }
        return out.toString();
    }

    /**
     * Picks uniformly among the vowels. With no vowel it returns -1 without drawing from random,
     * so later rolls shift differently.
     */
    private static int pickVowel(CharSequence word, Random random) {
        int count = 0;
        for (int i = 0; i < word.length(); i++) {
            if (isVowel(word.charAt(i))) {
                count++;
            }
        }
        if (count == 0) {
            return -1;
        }

        int pick = random.nextInt(count);
        for (int i = 0; i < word.length(); i++) {
            if (isVowel(word.charAt(i))) {
                if (pick-- == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean isVowel(char c) {
        // Only ASCII vowels. Accented letters and y never stretch.
        return "aeiouAEIOU".indexOf(c) >= 0;
    }

    private static boolean isAllCaps(String word) {
        boolean anyLetter = false;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (Character.isLetter(c)) {
                anyLetter = true;
                if (!Character.isUpperCase(c)) {
                    return false;
                }
            }
        }
        // Needs a letter and more than one char, so "I" and "A" are not all caps while "OK" is.
        return anyLetter && word.length() > 1;
    }
}
