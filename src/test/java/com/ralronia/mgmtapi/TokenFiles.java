/*
 * Supplies the shared fixtures. It builds a 40-byte key file per serial, encrypted with a SHA-256
 * keystream and hex-encoded, and provides importers that decrypt and activate it through either
 * API. It also computes the HMAC-SHA1 codes a token would show. Tests import a blob from a serial
 * and compare the library's output with otp or digits computed here from secret(serial).
 */
package com.ralronia.mgmtapi;

import br.com.lanlenix.safecoreapi.SafeCOREAPI;
import com.sun.jna.ptr.IntByReference;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Makes key files in the format of the native library (see README) and computes what a token
 * computes from its secret, so the tests can play the token, the device or the phone.
 */
final class TokenFiles {

    static final String TRANSPORT_KEY = "transport";
    static final String ADDITIONAL_KEY = "additional";
    static final int STEP = 30;
    static final int SIZE = 6;

    private TokenFiles() {
    }

    /**
     * Every test token's 20-byte secret is the first 20 bytes of SHA-256 of its ASCII serial, so a
     * test can recompute it from the serial alone.
     */
    static byte[] secret(String serial) {
        return Arrays.copyOf(sha256(serial.getBytes(StandardCharsets.US_ASCII)), 20);
    }

    static String keyFile(int model, String serial, String transportKey) {
        // Layout: byte 0 is the model, the serial starts at byte 1, bytes 13 to 32 hold the
        // secret, byte 33 is zero, byte 34 the step and byte 35 the code length. Bytes 36 to 39
        // are the first four bytes of SHA-256 over bytes 0 to 35. A serial must be at most 12
        // characters to end before the secret.
        byte[] plain = new byte[40];
        plain[0] = (byte) model;
        System.arraycopy(serial.getBytes(StandardCharsets.US_ASCII), 0, plain, 1, serial.length());
        System.arraycopy(secret(serial), 0, plain, 13, 20);
        plain[34] = (byte) STEP;
        plain[35] = (byte) SIZE;
        System.arraycopy(sha256(Arrays.copyOf(plain, 36)), 0, plain, 36, 4);
        // The keystream prefix is the transport key followed by ADDITIONAL_KEY, and the result is
        // 80 uppercase hex characters.
        return hex(xorStream(plain, (transportKey + ADDITIONAL_KEY).getBytes(StandardCharsets.US_ASCII)));
    }

    /** XORs data with the keystream whose block i is SHA-256(prefix || i). */
    static byte[] xorStream(byte[] data, byte[] prefix) {
        byte[] out = data.clone();
        byte[] block = null;
        for (int i = 0; i < out.length; i++) {
            if (i % 32 == 0) {
                // The block index is appended as four bytes with only the last one set, so indices
                // 0 to 255 are encoded. A 40-byte file uses blocks 0 and 1.
                byte[] in = Arrays.copyOf(prefix, prefix.length + 4);
                in[prefix.length + 3] = (byte) (i / 32);
                block = sha256(in);
            }
            out[i] ^= block[i % 32];
        }
        return out;
    }

    static RALRONIA_BLOB importRalronia(int model, String serial) {
        RALRONIA_BLOB blob = new RALRONIA_BLOB();
        assertEquals(0, RalroniaMgmtAPI.RalroniaDecryptKeyFile(serial, keyFile(model, serial, TRANSPORT_KEY),
                TRANSPORT_KEY, ADDITIONAL_KEY, new IntByReference(), blob));
        // Also activates the token, so callers start from an active blob.
        assertEquals(0, RalroniaMgmtAPI.RalroniaActivateToken(blob, true));
        return blob;
    }

    static byte[] importSafeCore(int model, String serial) {
        byte[] blob = new byte[256];
        assertEquals(0, SafeCOREAPI.BRTDecriptaArquivoChaves(serial, keyFile(model, serial, TRANSPORT_KEY),
                TRANSPORT_KEY, ADDITIONAL_KEY, new IntByReference(), blob, new IntByReference()));
        assertEquals(0, SafeCOREAPI.BRTAtivacaoToken(blob, true));
        return blob;
    }

    /** The current time step, waiting first when it is about to end. */
    static long currentStep() {
        // With STEP 30, this waits through seconds 27 to 29 of each step. A code computed here is
        // then still current when the library checks it.
        while (System.currentTimeMillis() / 1000 % STEP > STEP - 4) {
            sleep();
        }
        return System.currentTimeMillis() / 1000 / STEP;
    }

    static String otp(byte[] key, long step) {
        byte[] counter = new byte[8];
        // The counter is the step as an 8-byte big-endian number.
        for (int i = 7; i >= 0; i--, step >>= 8) {
            counter[i] = (byte) step;
        }
        return digits(key, counter, SIZE);
    }

    /** n digits of the dynamic truncation of HMAC-SHA1(key, message). */
    static String digits(byte[] key, byte[] message, int n) {
        byte[] h = hmac(key, message);
        // The low 4 bits of byte 19 give an offset from 0 to 15. The four bytes there form a
        // 31-bit value, because the top bit is masked.
        int o = h[19] & 15;
        long v = ((h[o] & 0x7fL) << 24) | ((h[o + 1] & 0xffL) << 16) | ((h[o + 2] & 0xffL) << 8) | (h[o + 3] & 0xffL);
        // Keeps the last n decimal digits and left-pads with zeros. With n = 6, v = 1234567 gives
        // "234567" and v = 42 gives "000042".
        String s = Long.toString(v % (long) Math.pow(10, n));
        while (s.length() < n) {
            s = "0" + s;
        }
        return s;
    }

    static byte[] hmac(byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Expects an even number of hex digits; any odd last character is ignored.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Turns a blink command's bit string back into its bytes. */
    static byte[] bits(String sequence) {
        // Each 8 characters of 0s and 1s make one byte; a tail shorter than 8 is ignored.
        byte[] out = new byte[sequence.length() / 8];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(sequence.substring(8 * i, 8 * i + 8), 2);
        }
        return out;
    }

    static void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
