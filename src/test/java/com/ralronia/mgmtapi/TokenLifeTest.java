/*
 * Takes tokens through their life in both APIs: importing key files, generating and checking OTPs,
 * clock deviation and resynchronisation, blocking, expiry and activation, family parameters in
 * memory and in the registry file, and the codes returned for bad input. Parameters are
 * process-wide state, shared across tests and, as the registry test shows, between the two APIs.
 * restoreDefaults therefore writes default Card200 parameters after each test, and several tests
 * write other defaults back themselves.
 */
package com.ralronia.mgmtapi;

import br.com.lanlenix.safecoreapi.SafeCOREAPI;
import br.com.lanlenix.safecoreapi.estruturas.safecardotp.SAFECARD_OTP_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safecardotp.SCOPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.ipt.SMIPTPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safesignature.SSPARMS;
import com.ralronia.mgmtapi.card100.CARD100PARMS;
import com.ralronia.mgmtapi.card200.CARD200PARMS;
import com.ralronia.mgmtapi.card200.CARD200_INFO;
import com.ralronia.mgmtapi.mobile200.MOBILE200PARMS;
import com.sun.jna.ptr.IntByReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Year;

import static com.ralronia.mgmtapi.TokenFiles.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Import, OTP, resynchronisation, token life, parameters, and their error paths. */
class TokenLifeTest {

    @AfterEach
    void restoreDefaults() {
        // JUnit runs this even when a test fails, so a narrowed window or lowered max_errors does
        // not carry into the next test.
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsCard200(new CARD200PARMS(), true));
    }

    private static String genOtp(RALRONIA_BLOB blob) {
        StringBuilder otp = new StringBuilder();
        assertEquals(0, RalroniaMgmtAPI.RalroniaGenOTP(blob, otp));
        return otp.toString();
    }

    private static CARD200_INFO info(RALRONIA_BLOB blob) {
        CARD200_INFO info = new CARD200_INFO();
        assertEquals(0, RalroniaMgmtAPI.RalroniaReadCard200Info(blob, info));
        return info;
    }

    @Test
    void importTokenFromKeyFile() {
        IntByReference model = new IntByReference();
        RALRONIA_BLOB blob = new RALRONIA_BLOB();
        assertEquals(0, RalroniaMgmtAPI.RalroniaDecryptKeyFile("M100-0001", keyFile(7, "M100-0001", TRANSPORT_KEY),
                TRANSPORT_KEY, ADDITIONAL_KEY, model, blob));
        // The model 7 key file is reported through the out parameter as TOKEN_RALRONIA_MOBILE100,
        // and the same 7 is read back from the blob.
        assertEquals(RalroniaMgmtAPI.TOKEN_RALRONIA_MOBILE100, model.getValue());
        assertEquals(RalroniaMgmtAPI.SIMPLE_BLOB_SIZE, blob.blob.length());
        IntByReference read = new IntByReference();
        assertEquals(0, RalroniaMgmtAPI.RalroniaTokenModel(blob, read));
        assertEquals(7, read.getValue());

        byte[] bytes = new byte[256];
        IntByReference size = new IntByReference();
        assertEquals(0, SafeCOREAPI.BRTDecriptaArquivoChaves("C200-0001", keyFile(5, "C200-0001", TRANSPORT_KEY),
                TRANSPORT_KEY, ADDITIONAL_KEY, model, bytes, size));
        // SafeCOREAPI reports 256 bytes written, and the model 5 blob reads back as
        // TOKEN_RALRONIA_CARD200.
        assertEquals(256, size.getValue());
        assertEquals(0, SafeCOREAPI.BRTModeloToken(bytes, read));
        assertEquals(RalroniaMgmtAPI.TOKEN_RALRONIA_CARD200, read.getValue());
    }

    @Test
    void generateAndCheckOtp() {
        RALRONIA_BLOB blob = importRalronia(5, "C200-0002");
        // The step is taken before generating, so the code is recomputed for the same step;
        // currentStep has already waited out the end of a step.
        long step = currentStep();
        String otp = genOtp(blob);
        assertEquals(otp(secret("C200-0002"), step), otp);
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckOTP(blob, otp));
        // Checking the same code a second time returns 5.
        assertEquals(5, RalroniaMgmtAPI.RalroniaCheckOTP(blob, otp));
        assertEquals(0, RalroniaMgmtAPI.RalroniaChangeOTPSize(blob, 8));
        assertEquals(8, genOtp(blob).length());
        // A length of 8 is accepted, while 11 is refused with 34.
        assertEquals(34, RalroniaMgmtAPI.RalroniaChangeOTPSize(blob, 11));

        byte[] bytes = importSafeCore(5, "C200-0003");
        byte[] generated = new byte[10];
        step = currentStep();
        assertEquals(0, SafeCOREAPI.BRTGeraOTP(bytes, generated));
        // trim removes the unused tail of the 10-byte buffer, whose NUL bytes count as whitespace
        // to trim, and leaves the six digits.
        String code = new String(generated, StandardCharsets.US_ASCII).trim();
        assertEquals(otp(secret("C200-0003"), step), code);
        assertEquals(0, SafeCOREAPI.BRTValidaOTP(bytes, code));
        assertEquals(0, SafeCOREAPI.BRTAlteraTamOTP(bytes, 4));
        SAFECARD_OTP_INFO info = new SAFECARD_OTP_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeCARD_OTP(bytes, info));
        assertEquals(4, info.tam_otp);
        assertEquals(0, info.erros_aut);
    }

    @Test
    void resynchroniseToken() {
        byte[] key = secret("C200-0004");
        RALRONIA_BLOB blob = importRalronia(5, "C200-0004");
        long step = currentStep();
        // Two consecutive codes five and six steps ahead record a deviation of 6 * 30 = 180
        // seconds. The next generated code is the one for step + 6, so generation applies the
        // deviation.
        assertEquals(0, RalroniaMgmtAPI.RalroniaSyncToken(blob, otp(key, step + 5), otp(key, step + 6)));
        assertEquals(6 * STEP, info(blob).deviation);
        assertEquals(otp(key, step + 6), genOtp(blob));
        assertEquals(0, RalroniaMgmtAPI.RalroniaResetTimeDrift(blob));
        assertEquals(0, info(blob).deviation);

        CARD200PARMS narrow = new CARD200PARMS();
        narrow.otp_window = 0;
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsCard200(narrow, true));
        step = currentStep();
        // With otp_window 0, a code 8 steps ahead is rejected with 1. Opening this token's window
        // by 8 * 30 = 240 seconds lets the same code pass.
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckOTP(blob, otp(key, step + 8)));
        assertEquals(0, RalroniaMgmtAPI.RalroniaOpenTokenWindow(blob, 8 * STEP));
        assertEquals(0, RalroniaMgmtAPI.RalroniaCheckOTP(blob, otp(key, step + 8)));
        // Puts the default window back now instead of waiting for the test to end.
        restoreDefaults();

        byte[] bytes = importSafeCore(5, "C200-0005");
        key = secret("C200-0005");
        step = currentStep();
        // A code 8 steps behind, checked with a 10 * 30 = 300-second window, passes and stores a
        // deviation of -8 * 30 = -240 seconds.
        assertEquals(0, SafeCOREAPI.BRTValidaOTPSinc(bytes, 10 * STEP, otp(key, step - 8)));
        SAFECARD_OTP_INFO info = new SAFECARD_OTP_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeCARD_OTP(bytes, info));
        assertEquals(-8 * STEP, info.desvio);
        assertEquals(0, SafeCOREAPI.BRTZeraDesvio(bytes));
        assertEquals(0, SafeCOREAPI.BRTAbreJanelaToken(bytes, 4 * STEP));
        // After the deviation is zeroed and a 120-second window opened, codes one and two steps
        // ahead resynchronise the token.
        assertEquals(0, SafeCOREAPI.BRTSincronizaToken(bytes, otp(key, step + 1), otp(key, step + 2)));
    }

    @Test
    void tokenLife() {
        RALRONIA_BLOB blob = importRalronia(5, "C200-0006");
        CARD200_INFO info = info(blob);
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_ACTIVE, info.status);
        // Dates use the form yyyyMMddTHHmmssZ.
        assertTrue(info.activation_date.matches("\\d{8}T\\d{6}Z"), info.activation_date);
        assertEquals(0, RalroniaMgmtAPI.RalroniaBlockToken(blob, true));
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_BLOCK_MANUAL, info(blob).status);
        // A manually blocked token refuses even the code it just generated, with 3.
        assertEquals(3, RalroniaMgmtAPI.RalroniaCheckOTP(blob, genOtp(blob)));
        assertEquals(0, RalroniaMgmtAPI.RalroniaBlockToken(blob, false));
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_ACTIVE, info(blob).status);
        // The date 31/12/2040 is stored as midnight, "20401231T000000Z".
        assertEquals(0, RalroniaMgmtAPI.RalroniaTokenExpiration(blob, 0, 31, 12, 2040));
        assertEquals("20401231T000000Z", info(blob).expiration_date);
        // The impossible date 31 February is refused with 11.
        assertEquals(11, RalroniaMgmtAPI.RalroniaTokenExpiration(blob, 0, 31, 2, 2040));
        // A first argument of 12 with a zero date gives an expiration date in the next calendar
        // year.
        assertEquals(0, RalroniaMgmtAPI.RalroniaTokenExpiration(blob, 12, 0, 0, 0));
        assertTrue(info(blob).expiration_date.startsWith(String.valueOf(Year.now().getValue() + 1)));
        assertEquals(0, RalroniaMgmtAPI.RalroniaActivateToken(blob, false));
        // A deactivated token refuses its own code with 2.
        assertEquals(2, RalroniaMgmtAPI.RalroniaCheckOTP(blob, genOtp(blob)));

        byte[] bytes = importSafeCore(5, "C200-0007");
        assertEquals(0, SafeCOREAPI.BRTBloqueioToken(bytes, true));
        SAFECARD_OTP_INFO sco = new SAFECARD_OTP_INFO();
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeCARD_OTP(bytes, sco));
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_BLOCK_MANUAL, sco.status);
        // Sets an expiration date that has already passed; the token is then activated again.
        assertEquals(0, SafeCOREAPI.BRTExpiracaoToken(bytes, 0, 1, 1, 2020));
        assertEquals(0, SafeCOREAPI.BRTAtivacaoToken(bytes, true));
        SCOPARMS expiring = new SCOPARMS();
        expiring.expira_token = true;
        assertEquals(0, SafeCOREAPI.BRTGravaParametrosSafeCARD_OTP(expiring, true));
        // With expira_token set, a check on this token returns 4 and its status reads
        // STATUS_TOKEN_EXPIRED.
        assertEquals(4, SafeCOREAPI.BRTValidaOTP(bytes, "000000"));
        assertEquals(0, SafeCOREAPI.BRTLeInfosSafeCARD_OTP(bytes, sco));
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_EXPIRED, sco.status);
    }

    @Test
    void familyParametersInMemoryAndRegistry() throws Exception {
        CARD100PARMS card = new CARD100PARMS();
        // Written values are read back, then the defaults are written again so other tests see
        // them.
        card.amb_letters = 5;
        card.unblock_aut_minutes = 300;
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsCard100(card, true));
        CARD100PARMS readCard = RalroniaMgmtAPI.RalroniaReadParmsCard100();
        assertEquals(5, readCard.amb_letters);
        assertEquals(300, readCard.unblock_aut_minutes);
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsCard100(new CARD100PARMS(), true));

        MOBILE200PARMS mobile = new MOBILE200PARMS();
        // A GMT_diff of -3 is accepted, while errorPaths shows 200 refused with 64.
        mobile.GMT_diff = -3;
        mobile.signature_window = 900;
        mobile.advanced_aut_window = 120;
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsMobile200(mobile, true));
        MOBILE200PARMS readMobile = RalroniaMgmtAPI.RalroniaReadParmsMobile200();
        assertEquals(-3, readMobile.GMT_diff);
        assertEquals(900, readMobile.signature_window);
        assertEquals(120, readMobile.advanced_aut_window);
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsMobile200(new MOBILE200PARMS(), true));

        SMIPTPARMS ipt = new SMIPTPARMS();
        ipt.janela_assinatura = 77;
        assertEquals(0, SafeCOREAPI.BRTGravaParametrosSafeMOBILE_IPT(ipt, true));
        assertEquals(77, SafeCOREAPI.BRTLeParametrosSafeMOBILE_IPT().janela_assinatura);

        SSPARMS signature = new SSPARMS();
        signature.maximo_erros = 9;
        // SafeSIGNATURE parameters written through SafeCOREAPI are read back through
        // RalroniaReadParmsDevice200, so both APIs hold one set.
        assertEquals(0, SafeCOREAPI.BRTGravaParametrosSafeSIGNATURE(signature, false));
        assertEquals(9, RalroniaMgmtAPI.RalroniaReadParmsDevice200().max_errors);
        // The registry file is named by the DATABLINKMGMTAPI_REGISTRY environment variable, and
        // the value 9 appears in it as "Device200 09".
        String registry = new String(Files.readAllBytes(Paths.get(System.getenv("DATABLINKMGMTAPI_REGISTRY"))), StandardCharsets.US_ASCII);
        assertTrue(registry.contains("Device200 09"), registry);
        assertEquals(0, SafeCOREAPI.BRTGravaParametrosSafeSIGNATURE(new SSPARMS(), false));
    }

    @Test
    void errorPaths() {
        IntByReference model = new IntByReference();
        RALRONIA_BLOB blob = new RALRONIA_BLOB();
        String file = keyFile(7, "M100-0002", TRANSPORT_KEY);
        // A wrong transport key and a serial that differs from the file's both fail with 6. The
        // blob stays empty after a failure.
        assertEquals(6, RalroniaMgmtAPI.RalroniaDecryptKeyFile("M100-0002", file, "wrong", ADDITIONAL_KEY, model, blob));
        assertEquals(6, RalroniaMgmtAPI.RalroniaDecryptKeyFile("M100-0003", file, TRANSPORT_KEY, ADDITIONAL_KEY, model, blob));
        assertEquals("", blob.blob);
        byte[] small = new byte[100];
        IntByReference size = new IntByReference();
        // A 100-byte buffer is refused with 53, and size reports the 256 bytes needed.
        assertEquals(53, SafeCOREAPI.BRTDecriptaArquivoChaves("M100-0002", file, TRANSPORT_KEY, ADDITIONAL_KEY, model, small, size));
        assertEquals(256, size.getValue());

        blob = importRalronia(5, "C200-0008");
        RALRONIA_BLOB corrupt = new RALRONIA_BLOB();
        // Changing the first character gives a blob that both calls refuse with 10, as they do a
        // null blob.
        corrupt.blob = (blob.blob.charAt(0) == 'A' ? "B" : "A") + blob.blob.substring(1);
        assertEquals(10, RalroniaMgmtAPI.RalroniaTokenModel(corrupt, model));
        assertEquals(10, RalroniaMgmtAPI.RalroniaCheckOTP(corrupt, "123456"));
        assertEquals(10, RalroniaMgmtAPI.RalroniaCheckOTP(null, "123456"));
        // A negative window is refused with 61 by both APIs.
        assertEquals(61, RalroniaMgmtAPI.RalroniaOpenTokenWindow(blob, -1));
        assertEquals(61, SafeCOREAPI.BRTValidaOTPSinc(importSafeCore(5, "C200-0009"), -5, "123456"));

        CARD200PARMS twoErrors = new CARD200PARMS();
        twoErrors.max_errors = 2;
        assertEquals(0, RalroniaMgmtAPI.RalroniaWriteParmsCard200(twoErrors, true));
        String good = otp(secret("C200-0008"), currentStep());
        // The wrong code is chosen to differ from the good one: 000000, or 111111 when the good
        // one is 000000.
        String wrong = good.equals("000000") ? "111111" : "000000";
        // With max_errors 2, the first wrong code counts one error with a timestamp. The second
        // one auto-blocks the token.
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckOTP(blob, wrong));
        assertEquals(1, info(blob).auth_errors);
        assertNotEquals("", info(blob).last_error_auth);
        assertEquals(1, RalroniaMgmtAPI.RalroniaCheckOTP(blob, wrong));
        assertEquals(RalroniaMgmtAPI.STATUS_TOKEN_BLOCK_AUTO, info(blob).status);
        // An auto-blocked token refuses even the correct code, with the same 3 as a manual block.
        assertEquals(3, RalroniaMgmtAPI.RalroniaCheckOTP(blob, good));

        CARD100PARMS card = new CARD100PARMS();
        card.otp_size = 300;
        // An otp_size of 300 is refused with 34 and one of 3 with 11. A GMT_diff of 200 is refused
        // with 64, and a janela_otp of -1 with 62.
        assertEquals(34, RalroniaMgmtAPI.RalroniaWriteParmsCard100(card, true));
        card.otp_size = 3;
        assertEquals(11, RalroniaMgmtAPI.RalroniaWriteParmsCard100(card, true));
        MOBILE200PARMS mobile = new MOBILE200PARMS();
        mobile.GMT_diff = 200;
        assertEquals(64, RalroniaMgmtAPI.RalroniaWriteParmsMobile200(mobile, true));
        SCOPARMS sco = new SCOPARMS();
        sco.janela_otp = -1;
        assertEquals(62, SafeCOREAPI.BRTGravaParametrosSafeCARD_OTP(sco, true));
    }
}
