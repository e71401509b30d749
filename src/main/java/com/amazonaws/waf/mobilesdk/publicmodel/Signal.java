/*
 * Pairs a name with either a status constant or a one-entry map, chosen from the status code and
 * fields gathered in Builder. The default status stores the builder's raw value under a decoded
 * key. Other statuses, apart from the two that map to constants, store an envelope built from the
 * status code and message. decodeText produces the map keys and the toString format from encoded
 * chars and a key set at class load.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.ImageFormat;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.d.getHmac;
import com.b.a.getChallengeInputEnvelope;

import java.util.HashMap;
import java.util.Map;

/**
 * A named value collected by the SDK, or a status describing why the value is not available.
 */
public class Signal {
    private static final String TAG = "";

    private String name;

    private Object value;

    /**
     * The constructor Builder.build calls; it forwards straight to the private one.
     */
    Signal(final Builder builder, final byte sending) {
        this(builder);
    }

    /**
     * Return the name of signal.
     *
     * @return signal name
     */
    public String getName() {
        return name;
    }

    /**
     * Return signal value.
     *
     * @return either value or status code plus its description
     */
    public Object getValue() {
        // A status constant for the two statuses checked first in the constructor, otherwise a
        // Map<String, Object> with one entry.
        return value;
    }

    private Signal(final Builder builder) {
        name = builder.name;
        // These two statuses return early, so no map is built and the builder's message and raw
        // value are dropped.
        if (getHmac.getInput.values == builder.internalSignalStatusCode) {
            value = Constants.StatusValue.ACCESS_DENIED;
            return;
        }
        if (getHmac.getInput.getHmac == builder.internalSignalStatusCode) {
            value = Constants.StatusValue.NOT_AVAILABLE_IN_OS_VERSION;
            return;
        }

        Map<String, Object> valueMap = new HashMap<>();
        // The builder's default status: a signal that only received a raw value takes this branch.
        if (getHmac.getInput.getInput == builder.internalSignalStatusCode) {
            valueMap.put(decodeText(TextUtils.getTrimmedLength("") + 6, 177 - ExpandableListView.getPackedPositionType(0L),
                   "", KeyEvent.keyCodeFromString("") + 7, true).intern(), builder.rawValue);
        } else {
            float scrollFriction = ViewConfiguration.getScrollFriction();
            // The offset is 175 plus the sign (-1, 0 or 1) of the scroll friction. The envelope
            // comes from the static factory in package e, not from this package's class.
            valueMap.put(decodeText(2 - ImageFormat.getBitsPerPixel(0), (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 175,
                   "", 5 - View.getDefaultSize(0, 0), false).intern(),
                    com.amazonaws.waf.mobilesdk.e.ChallengeInputEnvelope.ChallengeInputEnvelope(builder.internalSignalStatusCode, builder.message));
        }
        // Every path through the constructor assigns value, so it is never null afterwards, which
        // toString relies on.
        value = valueMap;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public final String toString() {
        // Converting 0 quarter-seconds gives 0.0, so the sign term is 0 and the format length is
        // 25.
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        final String text = String.format(decodeText(17 - View.getDefaultSize(0, 0), 147 - View.MeasureSpec.getMode(0),
               "", 25 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1), true).intern(),
                name, value.toString());
        return text;
    }

    // Shifts each char by the offset minus the key, rotates left by 'rotation' and optionally reverses.
    private static String decodeText(int rotation, int offset, String encoded, int length, boolean reverse) {
        // key is subtracted after the offset is added: a source char of 65 with offset 147 and key
        // 72 becomes 65+147-72 = 140. encoded must hold at least length chars, and rotation must
        // not exceed length.
        char[] source = encoded != null ? encoded.toCharArray() : null;
        // The index and scratch values live in static fields of getChallengeInputEnvelope, so this
        // lock keeps concurrent calls from overwriting each other's state.
        synchronized (getChallengeInputEnvelope.getHmac) {
            char[] decoded = new char[length];
            getChallengeInputEnvelope.valueOf = 0;
            while (getChallengeInputEnvelope.valueOf < length) {
                getChallengeInputEnvelope.ChallengeInputEnvelope = source[getChallengeInputEnvelope.valueOf];
                // The char cast wraps the sum modulo 65536.
                decoded[getChallengeInputEnvelope.valueOf] = (char) (getChallengeInputEnvelope.ChallengeInputEnvelope + offset);
                decoded[getChallengeInputEnvelope.valueOf] -= key;
                getChallengeInputEnvelope.valueOf++;
            }

            if (rotation > 0) {
                getChallengeInputEnvelope.values = rotation;

                char[] block = new char[length];
                System.arraycopy(decoded, 0, block, 0, length);
                // Left rotation: with length 5 and rotation 2, the first two chars move to the
                // end.
                System.arraycopy(block, 0, decoded, length - getChallengeInputEnvelope.values, getChallengeInputEnvelope.values);
                System.arraycopy(block, getChallengeInputEnvelope.values, decoded, 0, length - getChallengeInputEnvelope.values);
            }

            if (reverse) {
                char[] reversed = new char[length];
                for (getChallengeInputEnvelope.valueOf = 0; getChallengeInputEnvelope.valueOf < length; ++getChallengeInputEnvelope.valueOf)
                    reversed[getChallengeInputEnvelope.valueOf] = decoded[length - getChallengeInputEnvelope.valueOf - 1];
                // Reversal runs after rotation, so the result is the rotated text read backwards.
                return new String(reversed);
            }

            return new String(decoded);
        }
    }

    /**
     * Defaults to an empty message, an empty raw value and the status that stores rawValue; name
     * stays null unless set.
     */
    public static final class Builder {

        private String name;

        private String message = "";

        private getHmac.getInput internalSignalStatusCode = getHmac.getInput.getInput;

        private String rawValue = "";

        public final Builder name(final String name) {
            this.name = name;
            return this;
        }

        public final Builder rawValue(final String rawValue) {
            // null becomes "", so the stored map never holds a null raw value.
            this.rawValue = rawValue == null ? "" : rawValue;
            return this;
        }

        public final Builder statusCode(final getHmac.getInput statusCode) {
            this.internalSignalStatusCode = statusCode;
            return this;
        }

        public final Builder message(final String message) {
            this.message = message;
            return this;
        }

        /**
         * Reads the builder's current fields, so later setter calls do not change a Signal already
         * built.
         */
        public final Signal build() {
            return new Signal(this, (byte) 0);
        }
    }

    /**
     * Subtracted from every char in decodeText; it stays 0 until the static block below sets it to
     * 72.
     */
    private static int key;

    static void initKey() {
        key = 72;
    }

    static {
        // Runs at class initialization, before any Signal can be built or formatted.
        initKey();
    }
}
