/*
 * Drives the token-information readers, the grid-card blob life cycle and HSM blob wrapping
 * through both RalroniaMgmtAPI and SafeCOREAPI, and checks the numeric return codes and the fields
 * each call fills. Blobs come from the TokenFiles helpers. These build a key file from a serial
 * and recompute the token's expected answers from the same serial-derived secret, so each
 * assertion compares the library's result with a value derived independently. The HSM test shows
 * that settings written through one API are seen by the other, and it switches the HSM off again
 * at its end.
 */
package com.ralronia.mgmtapi;

import br.com.lanlenix.safecoreapi.SafeCOREAPI;
import br.com.lanlenix.safecoreapi.estruturas.safecard.DESAFIO_SAFECARD;
import br.com.lanlenix.safecoreapi.estruturas.safecard.SAFECARD_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.SAFEMOBILE_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.ipt.SAFEMOBILE_IPT_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.smsvoice.SAFEMOBILE_SMSVOICE_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.virtual.SAFEMOBILE_VIRTUAL_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safesignature.SAFESIGNATURE_INFO;
import com.ralronia.mgmtapi.card100.CARD100_INFO;
import com.ralronia.mgmtapi.card100.CHALLENGE_CARD100;
import com.ralronia.mgmtapi.card200.CARD200_INFO;
import com.ralronia.mgmtapi.device200.DEVICE200_INFO;
import com.ralronia.mgmtapi.mobile100.MOBILE100_INFO;
import com.ralronia.mgmtapi.mobile200.MOBILE200_INFO;
import com.ralronia.mgmtapi.mobile50.MOBILE50_INFO;
import com.sun.jna.ptr.IntByReference;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static com.ralronia.mgmtapi.TokenFiles.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Token information, Card100 grid card, HSM, and their error paths. */
class CardInfoHsmTest {

    /**
     * Decrypts a key file into a blob without activating it, unlike importRalronia, and requires
     * the blob length to equal CARD_BLOB_SIZE. The grid-card test uses it for both the card and
     * its envelope before combining them.
     */
    private static RALRONIA_BLOB transport(int model, String serial) {
        RALRONIA_BLOB blob = new RALRONIA_BLOB();
        assertEquals(0, RalroniaMgmtAPI.RalroniaDecryptKeyFile(serial, keyFile(model, serial, TRANSPORT_KEY),
                TRANSPORT_KEY, ADDITIONAL_KEY, new IntByReference(), blob));
        assertEquals(RalroniaMgmtAPI.CARD_BLOB_SIZE, blob.blob.length());
        return blob;
    }

    /**
     * The expected grid answer is four digits of the dynamic truncation of HMAC-SHA1, keyed with
     * the card's serial-derived secret, over the column letter followed by the three letters, for
     * example the ASCII bytes of "B" + "QRS".
     */
    private static String cardAnswer(String serial, String column, String letters) {
        return digits(secret(serial), (column + letters).getBytes(StandardCharsets.US_ASCII), 4);
    }

    @Test
    void tokenInformationPerFamily() {
        RALRONIA_BLOB mobile = importRalronia(3, "M200-0001");
        // A deliberately wrong signature "00" returns 1 and records one signature error. The
        // Mobile200 reader then reports sign_errors as 1 and last_error_sign as a timestamp of the
        // form yyyyMMddTHHmmssZ.
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckMobileSignature(mobile, "values", "00"));
        MOBILE200_INFO m200 = new MOBILE200_INFO();
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadMobile200Info(mobile, m200));
        assertEquals("M200-0001", m200.serial);
        assertEquals(1, m200.sign_errors);
        assertTrue(m200.last_error_sign.matches("\\d{8}T\\d{6}Z"));
        // otp_timestep and otp_size echo what keyFile stored in bytes 34 and 35 of the key file,
        // 30 and 6.
        assertEquals(STEP, m200.otp_timestep);
        assertEquals(SIZE, m200.otp_size);
        assertEquals(8, m200.challenge_size);

        // Each reader gets a blob from the key-file model of its family: 9 for Device200, 7 for
        // Mobile100, 8 for Mobile50, and on the SafeCOREAPI side 3, 4, 6, 7 and 8.
        DEVICE200_INFO d200 = new DEVICE200_INFO();
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadDevice200Info(importRalronia(9, "D200-0001"), d200));
        assertEquals("D200-0001", d200.serial);
        assertEquals(8, d200.response_size);
        MOBILE100_INFO m100 = new MOBILE100_INFO();
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadMobile100Info(importRalronia(7, "M100-0010"), m100));
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_ACTIVE, m100.status);
        MOBILE50_INFO m50 = new MOBILE50_INFO();
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadMobile50Info(importRalronia(8, "M50-0001"), m50));
        assertEquals("M50-0001", m50.serial);

        SAFEMOBILE_INFO sm = new SAFEMOBILE_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeMOBILE(importSafeCore(3, "M200-0002"), sm));
        assertEquals("M200-0002", sm.serie);
        SAFESIGNATURE_INFO ss = new SAFESIGNATURE_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeSIGNATURE(importSafeCore(4, "D100-0001"), ss));
        assertEquals(8, ss.tam_desafio);
        SAFEMOBILE_IPT_INFO ipt = new SAFEMOBILE_IPT_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeMOBILE_IPT(importSafeCore(6, "D110-0001"), ipt));
        assertEquals(8, ipt.tam_assinatura);
        SAFEMOBILE_SMSVOICE_INFO sms = new SAFEMOBILE_SMSVOICE_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeMOBILE_SMSVOICE(importSafeCore(7, "M100-0011"), sms));
        assertEquals(SIZE, sms.tam_otp);
        SAFEMOBILE_VIRTUAL_INFO virtual = new SAFEMOBILE_VIRTUAL_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeMOBILE_VIRTUAL(importSafeCore(8, "M50-0002"), virtual));
        assertEquals(STEP, virtual.timestep_otp);

        // Both APIs refuse with 7 when the info structure belongs to another family than the blob:
        // a model 3 blob through the Card200 reader and a model 3 blob through the SafeSIGNATURE
        // reader.
        assertEquals(7, RalroniaMgmtAPI.RalroniaReadCard200Info(mobile, new CARD200_INFO()));
        assertEquals(7, SafeCOREAPI.BRTLeInfosSafeSIGNATURE(importSafeCore(3, "M200-0003"), ss));
    }

    @Test
    void gridCard() {
        // The card (model 2) and the envelope (model 1) stay inactive; their decrypted blobs are
        // only inputs to the grid-card generators.
        RALRONIA_BLOB card = transport(2, "CARD-0001");
        RALRONIA_BLOB envelope = transport(1, "ENV-0001");
        RALRONIA_BLOB simple = new RALRONIA_BLOB();
        RALRONIA_BLOB extended = new RALRONIA_BLOB();
        // The same card and envelope yield a simple and an extended blob, and each conversion must
        // turn one exactly into the other in both directions.
        assertEquals(0, RalroniaMgmtAPI.RalroniaGenCard100Blob("CARD-0001", card, "ENV-0001", envelope, simple));
        assertEquals(0, RalroniaMgmtAPI.RalroniaGenCARD100BlobExt("CARD-0001", card, "ENV-0001", envelope, extended));
        assertEquals(RalroniaMgmtAPI.EXTENDED_BLOB_SIZE, extended.blob.length());
        RALRONIA_BLOB converted = new RALRONIA_BLOB();
        assertEquals(0, RalroniaMgmtAPI.RalroniaSimpleToExtBlobConversion(simple, converted));
        assertEquals(extended.blob, converted.blob);
        assertEquals(0, RalroniaMgmtAPI.RalroniaExtToSimpleBlobConversion(extended, converted));
        assertEquals(simple.blob, converted.blob);

        CARD100_INFO info = new CARD100_INFO();
        // The simple blob was never activated, so its status reads STATUS_TOKEN_INACTIVE, while
        // the envelope serial is already recorded in it.
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadCard100Info(simple, info));
        assertEquals("ENV-0001", info.envelope_sn);
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_INACTIVE, info.status);

        assertEquals(0, RalroniaMgmtAPI.RalroniaActivateToken(extended, true));
        CHALLENGE_CARD100 challenge = new CHALLENGE_CARD100();
        assertEquals(0, RalroniaMgmtAPI.RalroniaGenerateCard100Challenge(extended, challenge));
        // A challenge names one column from A to C and three capital letters. The keyboard must be
        // a shuffle of the ten digits, so sorting its characters has to give 0123456789.
        assertTrue(challenge.column.matches("[ABC]"), challenge.column);
        assertTrue(challenge.letter.matches("[A-Z]{3}"), challenge.letter);
        assertEquals("0123456789", challenge.keyboard.chars().sorted()
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString());
        // Picks an answer that cannot be right: 9999, or 0000 when the correct answer happens to
        // be 9999. The check must return 1.
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckOTP(extended, "9999".equals(cardAnswer("CARD-0001", challenge.column, challenge.letter)) ? "0000" : "9999"));
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckOTP(extended, cardAnswer("CARD-0001", challenge.column, challenge.letter)));
        // Once the challenge has been answered correctly, any further answer returns 8 instead of
        // being checked again.
        assertEquals(8, RalroniaMgmtAPI.RalroniaCheckOTP(extended, "1234"));
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadCard100Info(extended, info));
        assertEquals("CARD-0001", info.card_sn);
        assertEquals("ENV-0001", info.envelope_sn);
        // A capacity of 100, minus the one challenge used, leaves 99. errors reads 0 because the
        // wrong answer was followed by a right one, while last_error_auth still holds the time of
        // the failure.
        assertEquals(100, info.challenges_capacity);
        assertEquals(99, info.remaining_challenges);
        assertEquals(0, info.errors);
        assertNotEquals("", info.last_error_auth);

        byte[] cardBytes = new byte[128];
        byte[] envelopeBytes = new byte[128];
        // SafeCOREAPI decrypts the card and envelope key files into plain 128-byte arrays rather
        // than into a blob object.
        assertEquals(0, SafeCOREAPI.BRTDecriptaArquivoChaves("CARD-0002", keyFile(2, "CARD-0002", TRANSPORT_KEY),
                TRANSPORT_KEY, ADDITIONAL_KEY, new IntByReference(), cardBytes, new IntByReference()));
        assertEquals(0, SafeCOREAPI.BRTDecriptaArquivoChaves("ENV-0002", keyFile(1, "ENV-0002", TRANSPORT_KEY),
                TRANSPORT_KEY, ADDITIONAL_KEY, new IntByReference(), envelopeBytes, new IntByReference()));
        // Giving the envelope bytes in the card position and the card bytes in the envelope
        // position is refused with 6.
        assertEquals(6, SafeCOREAPI.BRTGeraBlobSafeCARD("CARD-0002", envelopeBytes, "ENV-0002", cardBytes, new byte[256]));
        byte[] safeCard = new byte[256];
        // On the SafeCOREAPI side a simple blob fills 256 bytes and an extended one 448.
        byte[] safeCardExt = new byte[448];
        assertEquals(0, SafeCOREAPI.BRTGeraBlobSafeCARD("CARD-0002", cardBytes, "ENV-0002", envelopeBytes, safeCard));
        assertEquals(0, SafeCOREAPI.BRTGeraBlobSafeCARDExt("CARD-0002", cardBytes, "ENV-0002", envelopeBytes, safeCardExt));
        byte[] back = new byte[256];
        assertEquals(0, SafeCOREAPI.BRTConverteBlobExtParaSimples(safeCardExt, back));
        // The extended blob converted back to simple form must match, as ASCII text, the simple
        // blob generated directly.
        assertEquals(new String(safeCard, StandardCharsets.US_ASCII), new String(back, StandardCharsets.US_ASCII));
        byte[] ext = new byte[448];
        assertEquals(0, SafeCOREAPI.BRTConverteBlobSimplesParaExt(safeCard, ext));
        // Both conversion directions reject a null output array with 10.
        assertEquals(10, SafeCOREAPI.BRTConverteBlobSimplesParaExt(safeCard, null));
        assertEquals(10, SafeCOREAPI.BRTConverteBlobExtParaSimples(safeCardExt, null));
        assertEquals(0, SafeCOREAPI.BRTAtivacaoToken(ext, true));
        DESAFIO_SAFECARD desafio = new DESAFIO_SAFECARD();
        assertEquals(0, SafeCOREAPI.BRTGeraDesafioSafeCARD(ext, desafio));
        assertEquals(0, SafeCOREAPI.BRTValidaOTP(ext, cardAnswer("CARD-0002", desafio.coluna, desafio.letra)));
        SAFECARD_INFO safeCardInfo = new SAFECARD_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeCARD(ext, safeCardInfo));
        assertEquals("ENV-0002", safeCardInfo.serie_gabarito);
        assertEquals(99, safeCardInfo.desafios_restantes);

        // One challenge was already generated and answered, leaving 99. The loop allows at most 99
        // more successful generations and expects 12 from the first call that fails.
        int rc;
        for (int i = 0; (rc = SafeCOREAPI.BRTGeraDesafioSafeCARD(ext, desafio)) == 0; i++) {
            assertTrue(i < 99);
        }
        assertEquals(12, rc);
    }

    @Test
    void hsm() {
        RALRONIA_BLOB blob = importRalronia(5, "C200-0100");
        String plain = blob.blob;
        // Before any HSM parameters are written or the HSM is enabled, conversion fails with 9 and
        // leaves the blob text unchanged.
        assertEquals(9, RalroniaMgmtAPI.RalroniaBlobConversionHSM(blob));
        assertEquals(plain, blob.blob);

        // The path is written with backslashes and reads back with forward slashes. The slot and
        // key name read back as written, and the reader has no output for the password.
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsHSM("C:\\hsm\\cryptoki.dll", 3, "otp-key", "secret", true));
        IntByReference slot = new IntByReference();
        StringBuffer path = new StringBuffer();
        StringBuffer keyName = new StringBuffer();
        assertTrue(RalroniaMgmtAPI.RalroniaReadParmsHSM(slot, path, keyName));
        assertEquals(3, slot.getValue());
        assertEquals("C:/hsm/cryptoki.dll", path.toString());
        assertEquals("otp-key", keyName.toString());
        assertEquals(0, RalroniaMgmtAPI.RalroniaEnableHSM(true));
        // With the HSM enabled, conversion rewrites the blob. Converting the wrapped blob again
        // leaves it unchanged, and OTP checks still pass on the wrapped form.
        assertEquals(0, RalroniaMgmtAPI.RalroniaBlobConversionHSM(blob));
        assertNotEquals(plain, blob.blob);
        String wrapped = blob.blob;
        assertEquals(0, RalroniaMgmtAPI.RalroniaBlobConversionHSM(blob));
        assertEquals(wrapped, blob.blob);
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckOTP(blob, otp(secret("C200-0100"), currentStep())));

        byte[] bytes = importSafeCore(5, "C200-0101");
        // SafeCOREAPI enables the HSM before writing its parameters, the reverse of the order
        // above, and its reader fills the same slot and buffers.
        assertEquals(0, SafeCOREAPI.BRTHabilitaHSM(true));
        assertEquals(0, SafeCOREAPI.BRTGravaParametrosHSM("/opt/hsm/libcryptoki.so", 1, "other-key", "pw", true));
        assertTrue(SafeCOREAPI.BRTLeParametrosHSM(slot, path, keyName));
        assertEquals(0, SafeCOREAPI.BRTConverteBlobHSM(bytes));
        assertEquals(0, SafeCOREAPI.BRTValidaOTP(bytes, otp(secret("C200-0101"), currentStep())));

        // An empty key name and password written through SafeCOREAPI make the SafeCOREAPI blob
        // wrapped above fail with 9. A RalroniaMgmtAPI conversion also fails with 9, so both APIs
        // read one HSM configuration.
        assertEquals(0, SafeCOREAPI.BRTGravaParametrosHSM("/opt/hsm/libcryptoki.so", 1, "", "", true));
        assertEquals(9, SafeCOREAPI.BRTValidaOTP(bytes, "000000"));
        assertEquals(9, RalroniaMgmtAPI.RalroniaBlobConversionHSM(importRalronia(5, "C200-0102")));
        // Turns the HSM off, since the setting is shared process state that other tests would
        // otherwise see.
        assertEquals(0, RalroniaMgmtAPI.RalroniaEnableHSM(false));
    }
}
