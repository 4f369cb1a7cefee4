/*
 * Plays the signing device, the phone app, the challenge-response client and an MS-CHAP v2 client
 * against both APIs. Each test asks the library for a command frame, app blob or challenge,
 * decodes it, and computes from the serial-derived secret the reply the token would give. It then
 * checks the return codes for good, wrong and repeated replies. Command frames come as bit
 * strings; frame() turns them into bytes and verifies their trailing MAC before any field is read.
 * The MS-CHAP v2 test rebuilds the NT response and the authenticator response with JDK DES and
 * SHA-1 and BouncyCastle MD4.
 */
package com.ralronia.mgmtapi;

import br.com.lanlenix.safecoreapi.DESAFIO_AUT_AVANCADA;
import br.com.lanlenix.safecoreapi.SafeCOREAPI;
import br.com.lanlenix.safecoreapi.SafeCOREAPIImpl;
import br.com.lanlenix.safecoreapi.estruturas.safesignature.COMANDO_PISCAGEM;
import com.ralronia.mgmtapi.device200.COMMAND;
import com.ralronia.mgmtapi.device200.DEVICE200_INFO;
import com.sun.jna.ptr.IntByReference;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.ralronia.mgmtapi.TokenFiles.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Signing device, mobile token, challenge=response, MS-CHAP v2, and their error paths. */
class DeviceMobileTest {

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Gives a code of the same length that differs in its first digit: "12345678" becomes
     * "22345678", and "98765432" becomes "18765432".
     */
    private static String other(String digits) {
        return (digits.charAt(0) == '1' ? "2" : "1") + digits.substring(1);
    }

    /** Checks the frame's MAC and returns the frame. */
    private static byte[] frame(String bitsSequence, byte[] key) {
        byte[] frame = bits(bitsSequence);
        // The last four bytes are the MAC: the first four bytes of HMAC-SHA1, keyed with the token
        // secret, over every byte before them.
        int n = frame.length - 4;
        assertArrayEquals(Arrays.copyOf(hmac(key, Arrays.copyOf(frame, n)), 4), Arrays.copyOfRange(frame, n, frame.length));
        return frame;
    }

    @Test
    void signingDevice() {
        byte[] key = secret("D200-0010");
        RALRONIA_BLOB device = importRalronia(9, "D200-0010");
        COMMAND command = new COMMAND();
        assertEquals(0, RalroniaMgmtAPI.RalroniaGenSigningCmd(device, (byte) 7, (byte) 2, new long[] {1500, 42}, command));
        byte[] frame = frame(command.bits_sequence, key);
        // One command byte 0x10, two bytes starting with the 7 passed in, two 8-byte values and
        // the 4-byte MAC make 1 + 2 + 16 + 4 = 23. The first value, 1500, is read big-endian from
        // offset 3.
        assertEquals(1 + 2 + 16 + 4, frame.length);
        assertEquals(0x10, frame[0]);
        assertEquals(7, frame[1]);
        assertEquals(1500, ByteBuffer.wrap(frame, 3, 8).getLong());
        // The device's signature is eight digits of the dynamic truncation of HMAC-SHA1 over the
        // whole frame, MAC included.
        String signature = digits(key, frame, 8);
        // A wrong signature returns 1 and the right one 0. The same right signature a second time
        // returns 8.
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckSignature(device, other(signature)));
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckSignature(device, signature));
        assertEquals(8, RalroniaMgmtAPI.RalroniaCheckSignature(device, signature));
        DEVICE200_INFO info = new DEVICE200_INFO();
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadDevice200Info(device, info));
        // sign_errors is back to 0 after the success, while both the last-success and the
        // last-error timestamps stay set.
        assertEquals(0, info.sign_errors);
        assertNotEquals("", info.last_success_sign);
        assertNotEquals("", info.last_error_sign);

        assertEquals(0, RalroniaMgmtAPI.RalroniaGenMgmtCmd(device, RalroniaMgmtAPI.DEV200_CMD_UPDATE_GMT, command));
        frame = frame(command.bits_sequence, key);
        assertEquals(RalroniaMgmtAPI.DEV200_CMD_UPDATE_GMT, frame[0]);
        // The UPDATE_GMT frame carries the current Unix time in seconds as a big-endian int at
        // offsets 1 to 4. The 5-second tolerance absorbs the time between generation and this
        // check.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ByteBuffer.wrap(frame, 1, 4).getInt()) < 5);
        // Command code 9 is refused with 11, and a signing command for a mobile blob (model 3) is
        // refused with 7.
        assertEquals(11, RalroniaMgmtAPI.RalroniaGenMgmtCmd(device, (byte) 9, command));
        assertEquals(7, RalroniaMgmtAPI.RalroniaGenSigningCmd(importRalronia(3, "M200-0030"), (byte) 1, (byte) 0, null, command));

        byte[] bytes = importSafeCore(4, "D100-0010");
        key = secret("D100-0010");
        COMANDO_PISCAGEM piscagem = new COMANDO_PISCAGEM();
        assertEquals(0, SafeCOREAPI.BRTGeraComandoAssinatura(bytes, (byte) 1, (byte) 1, new long[] {99}, piscagem));
        assertEquals(0, SafeCOREAPI.BRTValidaAssinatura(bytes, digits(key, frame(piscagem.sequencia_bits_piscagem, key), 8)));
        assertEquals(0, SafeCOREAPI.BRTGeraComandoGerenciamento(bytes, RalroniaMgmtAPI.DEV200_CMD_SERIAL, piscagem));
        // The SERIAL management frame is 5 bytes: one byte before the 4-byte MAC.
        assertEquals(5, frame(piscagem.sequencia_bits_piscagem, key).length);
    }

    @Test
    void mobileToken() {
        byte[] secret = secret("M200-0031");
        RALRONIA_BLOB mobile = importRalronia(3, "M200-0031");
        StringBuilder appBlob = new StringBuilder();
        assertEquals(0, RalroniaMgmtAPI.RalroniaGenMobileMgmtAPIBlob(mobile, "phone-key", RalroniaMgmtAPI.AppMOBILE200_GEN_2, appBlob));
        // The app blob is the hex of the same 40-byte layout keyFile builds, XORed with a
        // keystream seeded by the phone key alone. It holds the generation byte at 0, the serial
        // from 1, the secret at 13 to 32, and at 36 a 4-byte SHA-256 check over the first 36
        // bytes.
        byte[] plain = xorStream(unhex(appBlob.toString()), ascii("phone-key"));
        assertEquals(RalroniaMgmtAPI.AppMOBILE200_GEN_2, plain[0]);
        assertEquals("M200-0031", new String(plain, 1, 9, StandardCharsets.US_ASCII));
        assertArrayEquals(secret, Arrays.copyOfRange(plain, 13, 33));
        assertArrayEquals(Arrays.copyOf(sha256(Arrays.copyOf(plain, 36)), 4), Arrays.copyOfRange(plain, 36, 40));

        assertEquals(0, RalroniaMgmtAPI.RalroniaDefineMobileDNA(mobile, "0A1B2C3D4E5F"));
        // Once a DNA is set, the key is HMAC-SHA1 of the secret over the DNA bytes. A signature is
        // the first 8 bytes of HMAC-SHA1 with that key over the message, as 16 lowercase hex
        // characters.
        byte[] key = hmac(secret, unhex("0A1B2C3D4E5F"));
        String signature = hex(Arrays.copyOf(hmac(key, ascii("PAY 100.00")), 8)).toLowerCase();
        // Non-hex DNA is refused with 11, and the earlier DNA stays in force, since a signature
        // made with it still checks next.
        assertEquals(11, RalroniaMgmtAPI.RalroniaDefineMobileDNA(mobile, "FFZZ"));
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckMobileSignature(mobile, "PAY 100.00", signature));
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckMobileSignature(mobile, "PAY 900.00", signature));
        StringBuilder otp = new StringBuilder();
        long step = currentStep();
        assertEquals(0, RalroniaMgmtAPI.RalroniaGenOTP(mobile, otp));
        // The OTP is also derived from the DNA key, not from the bare secret.
        assertEquals(otp(key, step), otp.toString());

        byte[] bytes = importSafeCore(3, "M200-0032");
        IntByReference size = new IntByReference();
        // A 10-byte output is refused with 53, and size reports the 80 characters needed, 40 bytes
        // in hex. The retry with 80 bytes succeeds.
        assertEquals(53, SafeCOREAPI.BRTGeraBlobSafeMOBILEServerAPI(bytes, "phone-key", 0, new byte[10], size));
        assertEquals(80, size.getValue());
        assertEquals(0, SafeCOREAPI.BRTGeraBlobSafeMOBILEServerAPI(bytes, "phone-key", 0, new byte[80], size));
        assertEquals(11, SafeCOREAPI.BRTDefineDNASafeMOBILE(bytes, "XYZ"));
        // With no DNA set, the signature key is the secret itself, and this uppercase hex
        // signature is accepted.
        assertEquals(0, SafeCOREAPI.BRTValidaAssinaturaSafeMOBILE(bytes, "OK",
                hex(Arrays.copyOf(hmac(secret("M200-0032"), ascii("OK")), 8))));
    }

    @Test
    void challengeResponse() {
        byte[] key = secret("M200-0033");
        RALRONIA_BLOB mobile = importRalronia(3, "M200-0033");
        CHALLENGE_ADVANCED_AUT challenge = new CHALLENGE_ADVANCED_AUT();
        assertEquals(0, RalroniaMgmtAPI.RalroniaChallengeGen(mobile, challenge));
        String digits = challenge.challenge_advanced_aut;
        assertTrue(digits.matches("\\d{8}"), digits);
        // The response is eight digits of the dynamic truncation of HMAC-SHA1 over the challenge's
        // ASCII digits. Answering the same challenge again returns 8.
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckResponse(mobile, digits(key, ascii(digits), 8)));
        assertEquals(8, RalroniaMgmtAPI.RalroniaCheckResponse(mobile, digits(key, ascii(digits), 8)));

        // Trailing NUL characters are dropped when the challenge is set: the response for 31415926
        // passes, and one for another number returns 1.
        challenge.challenge_advanced_aut = "31415926\0\0\0\0";
        assertEquals(0, RalroniaMgmtAPI.RalroniaSetChallenge(mobile, challenge));
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckResponse(mobile, digits(key, ascii("27182818"), 8)));
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckResponse(mobile, digits(key, ascii("31415926"), 8)));
        // A four-character challenge with letters is refused with 11.
        challenge.challenge_advanced_aut = "12ab";
        assertEquals(11, RalroniaMgmtAPI.RalroniaSetChallenge(mobile, challenge));

        COMMAND command = new COMMAND();
        // The command frame starts with 0x20, and its bytes 1 to 8 must equal the challenge text
        // the object holds after the call.
        assertEquals(0, RalroniaMgmtAPI.RalroniaChallengeResponseCmdGen(mobile, command, challenge));
        byte[] frame = frame(command.bits_sequence, key);
        assertEquals(0x20, frame[0]);
        assertEquals(challenge.challenge_advanced_aut, new String(frame, 1, 8, StandardCharsets.US_ASCII));

        byte[] bytes = importSafeCore(9, "D200-0011");
        key = secret("D200-0011");
        DESAFIO_AUT_AVANCADA desafio = new DESAFIO_AUT_AVANCADA();
        assertEquals(0, SafeCOREAPI.BRTGeraDesafio(bytes, desafio));
        assertEquals(0, SafeCOREAPI.BRTValidaDesafioResposta(bytes, digits(key, ascii(desafio.desafio_aut_avancada), 8)));
        // SafeCOREAPI accepts a three-digit challenge, and the response is computed over just
        // those three ASCII digits.
        assertEquals(0, SafeCOREAPI.BRTDefineDesafio(bytes, "777"));
        assertEquals(0, SafeCOREAPI.BRTValidaDesafioResposta(bytes, digits(key, ascii("777"), 8)));
        COMANDO_PISCAGEM piscagem = new COMANDO_PISCAGEM();
        // Generating the command also puts a new challenge in desafio, which the following
        // response answers.
        assertEquals(0, SafeCOREAPI.BRTGeraComandoDesafioResposta(bytes, piscagem, desafio));
        assertEquals(0, SafeCOREAPI.BRTValidaDesafioResposta(bytes, digits(key, ascii(desafio.desafio_aut_avancada), 8)));
    }

    /**
     * Builds the 24-byte NT response. The 16-byte password hash is zero-padded to 21 bytes and cut
     * into three 7-byte pieces. Each piece is spread into an 8-byte DES key, and each key encrypts
     * the 8-byte challenge hash with DES-ECB into its own 8-byte slot.
     */
    private static byte[] ntResponse(byte[] passwordHash, byte[] challengeHash) throws Exception {
        byte[] z = Arrays.copyOf(passwordHash, 21);
        byte[] out = new byte[24];
        for (int i = 0; i < 3; i++) {
            byte[] k7 = Arrays.copyOfRange(z, 7 * i, 7 * i + 7);
            byte[] k = new byte[8];
            // Spreads 56 key bits over 8 bytes: byte j takes the low j bits of piece byte j-1
            // followed by the high 8-j bits of piece byte j. Only the high 7 bits of each byte
            // count, because DES ignores the low parity bit.
            k[0] = k7[0];
            for (int j = 1; j < 7; j++) {
                k[j] = (byte) ((k7[j - 1] << (8 - j)) | ((k7[j] & 0xff) >>> j));
            }
            // The last key byte is the low 7 bits of the final piece byte, shifted up past the
            // parity bit.
            k[7] = (byte) (k7[6] << 1);
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
            System.arraycopy(des.doFinal(challengeHash), 0, out, 8 * i, 8);
        }
        return out;
    }

    private static byte[] md4(byte[] data) {
        MD4Digest md4 = new MD4Digest();
        md4.update(data, 0, data.length);
        byte[] out = new byte[16];
        md4.doFinal(out, 0);
        return out;
    }

    private static byte[] sha1(byte[]... parts) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (byte[] part : parts) {
            sha1.update(part);
        }
        return sha1.digest();
    }

    @Test
    void msChapV2WithOtpAsPassword() throws Exception {
        byte[] auth = new byte[16];
        byte[] peer = new byte[16];
        for (int i = 0; i < 16; i++) {
            auth[i] = (byte) i;
            peer[i] = (byte) (100 + i);
        }
        // The challenge hash is the first 8 bytes of SHA-1 over the peer challenge, the
        // authenticator challenge and the user name, in that order.
        byte[] challengeHash = Arrays.copyOf(sha1(peer, auth, ascii("alice")), 8);
        RALRONIA_BLOB token = importRalronia(7, "M100-0030");
        // The client's password is the PIN followed by the current OTP, encoded as UTF-16LE. Its
        // MD4 is the NT password hash.
        byte[] passwordHash = md4(("pin" + otp(secret("M100-0030"), currentStep())).getBytes(StandardCharsets.UTF_16LE));
        byte[] nt = ntResponse(passwordHash, challengeHash);
        byte[] response = new byte[42];
        // "PIN" is rejected with 1 while "pin" passes, so the PIN enters the password exactly as
        // given.
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckOTPMSChapV2(token, nt, auth, peer, "alice", "PIN", response));
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckOTPMSChapV2(token, nt, auth, peer, "alice", "pin", response));
        // The expected authenticator response is SHA-1 over the MD4 of the password hash, the NT
        // response and the first constant, then SHA-1 over that digest, the challenge hash and the
        // second constant. The library writes "S=" plus 40 uppercase hex digits, 42 bytes in all.
        byte[] digest = sha1(sha1(md4(passwordHash), nt, ascii("Magic server to client signing constant")),
                challengeHash, ascii("Pad to make it do more than one iteration"));
        assertEquals("S=" + hex(digest), new String(response, StandardCharsets.US_ASCII));
        // The same NT response a second time returns 5.
        assertEquals(5, RalroniaMgmtAPI.RalroniaCheckOTPMSChapV2(token, nt, auth, peer, "alice", "pin", response));

        // For the Mobile50 model the password is the OTP alone, and an empty PIN is passed.
        byte[] bytes = importSafeCore(8, "M50-0030");
        passwordHash = md4(otp(secret("M50-0030"), currentStep()).getBytes(StandardCharsets.UTF_16LE));
        nt = ntResponse(passwordHash, challengeHash);
        assertEquals(0, SafeCOREAPI.BRTValidaOTPMSChapV2(bytes, nt, auth, peer, "alice", "", response));

        // With no response array, the response is dropped and the placeholder for null arguments stays empty.
        assertEquals(0, SafeCOREAPI.BRTValidaOTPMSChapV2(importSafeCore(8, "M50-0030"), nt, auth, peer, "alice", "", null));
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckOTPMSChapV2(importRalronia(8, "M50-0030"), nt, auth, peer, "alice", "", null));
        assertArrayEquals(new byte[1], staticBytes(SafeCOREAPIImpl.class, "ARRAY_BYTES_VAZIO"));
        assertArrayEquals(new byte[1], staticBytes(RalroniaMgmtAPIImpl.class, "KEY_NULL_BYTE_ARRAY"));
    }

    /**
     * Reads a private static field by reflection; null serves as the instance because the field is
     * static.
     */
    private static byte[] staticBytes(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (byte[]) field.get(null);
    }
}
