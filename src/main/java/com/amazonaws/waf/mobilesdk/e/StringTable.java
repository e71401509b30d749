/*
 * Turns encoded text back into strings and builds a formatted string from a challenge input and a
 * web key, using a format pattern it decodes itself. The static initializer calls initTable to
 * fill the table, shift, key and mode flags, calls several platform methods and discards their
 * results, then updates the state counter. decodeChars reads its source in reverse and maps each
 * element through the table, while decryptString runs characters through ChallengeObject.getInput
 * and then XORs them. Loop counters live in static fields of getDifficulty and ChallengeObject, so
 * each decoder holds that class's lock while it runs.
 */
package com.amazonaws.waf.mobilesdk.e;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.amazonaws.waf.mobilesdk.d.getHmac;
import com.b.a.ChallengeObject;
import com.b.a.getDifficulty;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

public final class StringTable {
    /**
     * Passed to ChallengeObject.getInput and also used as the per-position multiplier in
     * decryptString's XOR.
     */
    private static long key;
    /**
     * Nothing in this class assigns it, so it keeps its default 0 in every sum below.
     */
    private static int base;
    private static boolean useChars;
    /**
     * When set, decodeChars reads the byte string and ignores its other inputs.
     */
    private static boolean useBytes;
    /**
     * Subtracted from every table entry that decodeChars looks up.
     */
    private static int shift;
    private static char[] table;
    private static int state;

    // Probes platform APIs and advances the obfuscation state counter.
    static {
        state = 1;
        // Must run before any decoding, because it fills the table, the shift and the flags that
        // decodeChars reads.
        initTable();
        KeyEvent.getDeadChar(0, 0);
        AudioTrack.getMinVolume();
        SystemClock.uptimeMillis();
        SystemClock.currentThreadTimeMillis();
        ViewConfiguration.getWindowTouchSlop();
        ViewConfiguration.getZoomControlsTimeout();
        KeyEvent.normalizeMetaState(0);
        TextUtils.getTrimmedLength("");
        ViewConfiguration.getKeyRepeatDelay();
        AndroidCharacter.getMirror('0');
        Collections.unmodifiableList(Arrays.asList(new UUID[]{
                new UUID(-1301668207276963122L, -6645017420763422227L),
                new UUID(-1301668207276963122L, -6645017420763422227L),
                new UUID(1186680826959645954L, -5988876978535335093L),
                new UUID(-2129748144642739255L, 8654423357094679310L)}));
        new HashMap<>();
        // With base at 0, i is 119 and state becomes 119, and because 119 is odd the branch below
        // is skipped.
        int i = base + 119;
        state = i % 128;
        if (i % 2 == 0) {
            ((StringTable) null).superHashCode();
            throw null;
        }
    }

    public static String format(final getHmac.getInput challengeProcessingInput, final String webKey) {
        state = (base + 53) % 128;
        float minVolume = AudioTrack.getMinVolume();
        // The offset follows the sign of the minimum volume: 128 when positive, 127 when zero, 126
        // when negative.
        String format = String.format(decodeChars(null, null,
                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 127, "").intern(),
                challengeProcessingInput, webKey);
        // i is 75 here, so state becomes 75 and the branch is skipped because 75 is odd.
        int i = base + 75;
        state = i % 128;
        if (i % 2 == 0) {
            int fault = 62 / 0;
        }
        return format;
    }

    /**
     * Decodes an obfuscated string by looking up its characters, in reverse order, in the character table.
     * @param charsArray encoded characters, used when neither bytes nor text are used
     * @param text encoded text
     * @param offsetPos offset into the character table
     * @param string encoded bytes as an ISO-8859-1 string
     * @return decoded string
     */
    private static String decodeChars(final int[] charsArray, final String text, final int offsetPos, final String string) {
        byte[] bytes;
        try {
            // Java platforms must support ISO-8859-1, which gives one byte per character, so the
            // catch is not expected to run.
            bytes = string != null ? string.getBytes("ISO-8859-1") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        char[] charArray = text != null ? text.toCharArray() : null;
        // Holding this lock keeps concurrent calls from sharing the static length and index
        // counters.
        synchronized (getDifficulty.valueOf) {
            final char[] table = StringTable.table;
            final int shift = StringTable.shift;
            // initTable sets useBytes, so after it runs this branch is taken and the offset is
            // added rather than subtracted.
            if (useBytes) {
                char[] cArr2 = new char[getDifficulty.getInput = bytes.length];
                getDifficulty.getHmac = 0;
                while (getDifficulty.getHmac < getDifficulty.getInput) {
                    // Output position k reads input position n-1-k, so a three-element input
                    // yields its element 2 first.
                    cArr2[getDifficulty.getHmac] = (char) (table[bytes[getDifficulty.getInput - 1
                            - getDifficulty.getHmac] + offsetPos] - shift);
                    getDifficulty.getHmac++;
                }
                return new String(cArr2);
            } else if (!useChars) {
                char[] cArr3 = new char[getDifficulty.getInput = charsArray.length];
                getDifficulty.getHmac = 0;
                while (getDifficulty.getHmac < getDifficulty.getInput) {
                    cArr3[getDifficulty.getHmac] = (char) (table[charsArray[getDifficulty.getInput - 1
                            - getDifficulty.getHmac] - offsetPos] - shift);
                    getDifficulty.getHmac++;
                }
                return new String(cArr3);
            } else {
                char[] cArr = new char[getDifficulty.getInput = charArray.length];
                getDifficulty.getHmac = 0;
                while (getDifficulty.getHmac < getDifficulty.getInput) {
                    cArr[getDifficulty.getHmac] = (char) (table[charArray[getDifficulty.getInput - 1
                            - getDifficulty.getHmac] - offsetPos] - shift);
                    getDifficulty.getHmac++;
                }
                return new String(cArr);
            }
        }
    }

    /**
     * Decrypts encrypted string
     * @param str encrypted string
     * @param xorKey key passed to the decoder
     * @return decrypted string
     */
    private static String decryptString(final String str, final int xorKey) {
        char[] str_char_array;
        if (str != null) {
            str_char_array = str.toCharArray();
        } else {
            str_char_array = null;
        }
        synchronized (ChallengeObject.getInput) {
            // Its result must have four seed characters in front of the encoded text.
            char[] deobfutarode = ChallengeObject.getInput(key, str_char_array, xorKey);
            // The first four characters are the seed; the rest is XOR-decoded against them.
            for (ChallengeObject.valueOf = 4; ChallengeObject.valueOf < deobfutarode.length; ChallengeObject.valueOf++) {
                // The multiplier is the position after the seed, so position 4 uses 0 and is XORed
                // only with seed character 0.
                ChallengeObject.ChallengeInputEnvelope = ChallengeObject.valueOf - 4;
                // For example, position 5 is XORed with seed character 1 and with the low 16 bits
                // of key.
                deobfutarode[ChallengeObject.valueOf] =
                        (char) (deobfutarode[ChallengeObject.valueOf]
                                ^ deobfutarode[ChallengeObject.valueOf % 4] ^
                                (ChallengeObject.ChallengeInputEnvelope * key));
            }
            // Drops the four seed characters and returns the rest.
            return new String(deobfutarode, 4, deobfutarode.length - 4);
        }
    }

    static void initTable() {
        useBytes = true;
        table = new char[]{};
        useChars = true;
        shift = 103;
        key = 1145731178154558834L;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of erasure the cast is not checked, so the original exception is thrown, and the
        // return type lets a caller write throw sneakyThrow(e).
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
