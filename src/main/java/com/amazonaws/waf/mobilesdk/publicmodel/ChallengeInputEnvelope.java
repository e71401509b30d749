/*
 * Immutable pair of an input string and its HMAC, compared and hashed by both fields with nulls
 * allowed. toString places the two fields between three text pieces that decodeString produces
 * from encoded chars and lengths derived from platform calls.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.b.a.getChallengeType;

/**
 * Holds a challenge input together with its HMAC.
 */
public final class ChallengeInputEnvelope {

    private final String hmac;

    private final String input;

    /**
     * One of four key chars read in every round of decodeString: key0 and key1 mix into block[1],
     * key2 and key3 into block[0].
     */
    private static char key0 = '\ue4df';

    private static char key3 = '\ue733';

    private static char key2 = '\u3027';

    private static char key1 = '\ufe70';

    public ChallengeInputEnvelope(String input, String hmac) {
        this.input = input;
        this.hmac = hmac;
    }

    /** @see java.lang.Object#equals(Object). */
    @Override
    public final boolean equals(final Object otro) {
        // Identity short-circuit; the field checks below run only for a different object.
        if (otro != this) {
            if (!(otro instanceof ChallengeInputEnvelope)) {
                return false;
            } else {
                ChallengeInputEnvelope otroValue = (ChallengeInputEnvelope) otro;
                String ourInput = this.getInput();
                String otherInput = otroValue.getInput();
                // Two null inputs count as equal, while a null and a non-null never do; the HMAC
                // comparison below follows the same rule.
                if (ourInput == null) {
                    if (otherInput != null) {
                        return false;
                    }
                } else if (!ourInput.equals(otherInput)) {
                    return false;
                }
                String ourHmac = this.getHmac();
                String otherDigest = otroValue.getHmac();
                if (ourHmac == null) {
                    if (otherDigest != null) {
                        return false;
                    }
                } else if (!ourHmac.equals(otherDigest)) {
                    return false;
                }
                return true;
            }
        } else {
            return true;
        }
    }

    /** @see java.lang.Object#hashCode. */
    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal envelopes hash alike. With both fields
        // null: (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        String ourInput = this.getInput();
        result = result * PRIME + (ourInput == null ? 43 : ourInput.hashCode());
        String ourHmac = this.getHmac();
        result = result * PRIME + (ourHmac == null ? 43 : ourHmac.hashCode());
        return result;
    }

    /** @see java.lang.Object#toString. */
    @Override
    public final String toString() {
        // With the platform's usual values these length expressions give 29, 7 and 1. A tap
        // timeout shifted right 16 bits, normalizing meta state 0 and the packed type of position
        // 0 each contribute 0.
        final String signedValueString = new StringBuilder()
                .append(decodeString("", 29 - (ViewConfiguration.getTapTimeout() >> 16)).intern())
                .append(getInput())
                .append(decodeString("", KeyEvent.normalizeMetaState(0) + 7).intern())
                .append(getHmac())
                .append(decodeString("", 1 - ExpandableListView.getPackedPositionType(0L)).intern())
                .toString();
        return signedValueString;
    }

    public final String getInput() {
        return input;
    }

    public final String getHmac() {
        return hmac;
    }

    // Decodes pairs of chars with 16 reverse rounds of a TEA-like cipher and keeps the first 'length' chars.
    private static String decodeString(String encoded, int length) {
        // encoded must hold an even number of chars, since each step reads a pair, and at least
        // length chars.
        char[] source = encoded != null ? encoded.toCharArray() : null;
        // The pair index is a static field of getChallengeType, so this lock keeps concurrent
        // callers from moving each other's index.
        synchronized (getChallengeType.values) {
            char[] decoded = new char[source.length];
            int sum = 0;
            final int initialSum = 0xE370;
            final int delta = 0x9E37;
            getChallengeType.getHmac = 0;
            char[] block = new char[2];
            for (; getChallengeType.getHmac < source.length; getChallengeType.getHmac += 2) {
                block[0] = source[getChallengeType.getHmac];
                block[1] = source[getChallengeType.getHmac + 1];
                // sum restarts at 0xE370 for each pair and drops by 0x9E37 after each of the 16
                // rounds, so each pair decodes independently of the others.
                sum = initialSum;
                for (int round = 0; round < 16; round++) {
                    // Each round first subtracts a mix of block[0], sum, key0 and key1 from
                    // block[1]. It then uses the updated block[1] with key2 and key3 to adjust
                    // block[0]. The char casts keep all arithmetic within 16 bits.
                    block[1] -= (char) ((block[0] + sum ^ (block[0] << 4) + key0 ^ (block[0] >>> 5) + key1));
                    block[0] -= (char) ((block[1] + sum ^ (block[1] << 4) + key2 ^ (block[1] >>> 5) + key3));
                    sum -= delta;
                }
                decoded[getChallengeType.getHmac] = block[0];
                decoded[getChallengeType.getHmac + 1] = block[1];
            }
            // Chars past length are dropped, so padding in the last pair never reaches the result.
            return new String(decoded, 0, length);
        }
    }

}
