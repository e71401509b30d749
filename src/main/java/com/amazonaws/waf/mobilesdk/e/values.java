/*
 * Collects one Signal per challenge value type. Four providers built from the context and
 * configuration each return a map, and these maps are merged into one keyed by type. buildSignal
 * then turns each type's entry into a Signal, falling back to a status code and message when the
 * type is absent or reading its value throws. A static char table filled at class load feeds
 * decryptString, which reshapes a slice of chars under a shared lock.
 */
package com.amazonaws.waf.mobilesdk.e;

import android.content.Context;

import com.amazonaws.waf.mobilesdk.publicmodel.Signal;
import com.amazonaws.waf.mobilesdk.token.WAFConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class for collecting a List of Signals.
 *
 */
public final class values {

    /**
     * Source table for decryptString, which copies params[1] chars from it starting at params[0];
     * only initEc assigns it.
     */
    private static char[] encodedChars;

    static {
        // Runs at class initialization so encodedChars is set before any decode reads it.
        initEc();
    }

    /**
     * Collect Signals and put them in a list.
     *
     * @param context Application context.
     * @param configuration WAFConfiguration.
     * @return List of Signal objects.
     */
    public static List<Signal> getHmac(final Context context, final WAFConfiguration configuration) {
        final List<Signal> signals = new ArrayList<>();
        // Raw map because the providers' values are cast only when read. On duplicate keys, putAll
        // lets a later provider in createProviders' order overwrite an earlier one.
        final Map valueProviders1 = new HashMap<>();
        List<toString> providers = null;

        try {
            providers = createProviders(context, configuration);

            for (toString provider : providers) {
                valueProviders1.putAll(provider.getChallengeInputEnvelope());
            }

            // Walking every enum constant, rather than the map's keys, gives exactly one Signal
            // per type in declaration order, even for types no provider supplied.
            for (com.amazonaws.waf.mobilesdk.d.getHmac.values type : Arrays.asList(com.amazonaws.waf.mobilesdk.d.getHmac.values.values())) {
                // A type no provider covered yields null here, which buildSignal turns into a
                // status signal instead of a value.
                signals.add(buildSignal(type, (getInput) valueProviders1.get(type)));
            }
        } finally {
            // providers stays null when createProviders throws, so this check keeps the finally
            // block itself from failing.
            if (providers != null) {
                Iterator<toString> iterator = providers.iterator();
                while (iterator.hasNext()) {
                    iterator.next();
                }
            }
        }
        return signals;
    }

    /**
     * The name is set before anything can throw, so every returned Signal carries its type's name.
     * c.getInput and SecurityException map to values, which Signal turns into its access-denied
     * value. c.values maps to getHmac, which becomes not-available-in-OS-version. c.getHmac and
     * anything else map to valueOf. Each keeps the exception's message.
     */
    private static Signal buildSignal(final com.amazonaws.waf.mobilesdk.d.getHmac.values challengeValueType,
            final getInput<com.amazonaws.waf.mobilesdk.d.values> valueProvider) {
        final Signal.Builder signalBuilder = Signal.builder().name(challengeValueType.getInput());

        try {
            if (valueProvider != null) {
                // get() may throw; the catch blocks below turn that into a status signal rather
                // than letting it escape the loop in getHmac.
                signalBuilder.rawValue(valueProvider.get().values());
            } else {
                signalBuilder.statusCode(com.amazonaws.waf.mobilesdk.d.getHmac.getInput.valueOf).message(decryptString(true, new int[]{}, "").intern() + challengeValueType.getInput());
            }
            return signalBuilder.build();
        } catch (final com.amazonaws.waf.mobilesdk.c.getInput e) {
            return signalBuilder.statusCode(com.amazonaws.waf.mobilesdk.d.getHmac.getInput.values).message(e.getMessage()).build();
        } catch (final SecurityException e) {
            return signalBuilder.statusCode(com.amazonaws.waf.mobilesdk.d.getHmac.getInput.values).message(e.getMessage()).build();
        } catch (final com.amazonaws.waf.mobilesdk.c.values e) {
            return signalBuilder.statusCode(com.amazonaws.waf.mobilesdk.d.getHmac.getInput.getHmac).message(e.getMessage()).build();
        } catch (final com.amazonaws.waf.mobilesdk.c.getHmac e) {
            return signalBuilder.statusCode(com.amazonaws.waf.mobilesdk.d.getHmac.getInput.valueOf).message(e.getMessage()).build();
        } catch (Exception e) {
            return signalBuilder.statusCode(com.amazonaws.waf.mobilesdk.d.getHmac.getInput.valueOf).message(e.getMessage()).build();
        }
    }

    private static List<toString> createProviders(final Context context, final WAFConfiguration configuration) {
        final List<toString> signalProviders = new ArrayList<>();
        signalProviders.add(new equals(context, configuration));
        signalProviders.add(new hashCode());
        signalProviders.add(new valueOf());
        signalProviders.add(new getHmac());
        return signalProviders;
    }

    /**
     * params holds offset, length, shift and rotation in that order. The steps run in a fixed
     * order: copy the slice, undo the mask, rotate left, optionally reverse, then subtract shift
     * from each char.
     */
    private static String decryptString(boolean reverse, int[] params, String mask) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char to one byte, so maskBytes[i] lines up with chars[i]; the mask
        // must be at least length long.
        byte[] maskBytes = mask != null ? mask.getBytes("ISO-8859-1") : null;
        // The loop index lives in a static field shared by all code locking on this object, so
        // holding the lock keeps concurrent calls from moving it.
        synchronized (com.b.a.equals.valueOf) {
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            if (maskBytes != null) {
                char[] decoded = new char[length];
                com.b.a.equals.getInput = 0;
                char previous = '\0';
                while (com.b.a.equals.getInput < length) {
                    if (maskBytes[com.b.a.equals.getInput] == 1) {
                        // Each output char is twice the input char plus the mask bit, minus the
                        // previous output char; e.g. input 3, bit 1 and previous 2 give 3*2+1-2 =
                        // 5.
                        decoded[com.b.a.equals.getInput] = (char) ((chars[com.b.a.equals.getInput] << 1) + 1 - previous);
                    } else {
                        decoded[com.b.a.equals.getInput] = (char) ((chars[com.b.a.equals.getInput] << 1) - previous);
                    }
                    previous = decoded[com.b.a.equals.getInput];
                    com.b.a.equals.getInput++;
                }
                chars = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // Rotates left by rotation: with "abcde" and rotation 2 the first two chars move
                // to the end, giving "cdeab".
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                com.b.a.equals.getInput = 0;
                while (com.b.a.equals.getInput < length) {
                    reversed[com.b.a.equals.getInput] = chars[length - com.b.a.equals.getInput - 1];
                    com.b.a.equals.getInput++;
                }
                chars = reversed;
            }
            if (shift > 0) {
                com.b.a.equals.getInput = 0;
                while (com.b.a.equals.getInput < length) {
                    // Subtracts params[2], the same value held in shift.
                    chars[com.b.a.equals.getInput] = (char) (chars[com.b.a.equals.getInput] - params[2]);
                    com.b.a.equals.getInput++;
                }
            }
            return new String(chars);
        }
    }

    /**
     * Called from the static initializer; every slice decryptString reads must lie within this
     * array.
     */
    static void initEc() {
        encodedChars = new char[]{};
    }
}
