/*
 * Gives callers one static entry point per token operation, each making a single call into
 * SafeCOREAPIImpl with its arguments in the same order and adding no checks, conversion or state
 * of its own. Data moves through caller-owned objects. Byte arrays, IntByReference and
 * StringBuffer holders, and parameter or info objects all go across by reference, so whatever the
 * implementation writes into them is what the caller sees after the return. No state lives here,
 * so call order and threading rules are whatever SafeCOREAPIImpl imposes.
 */
package br.com.lanlenix.safecoreapi;

import br.com.lanlenix.safecoreapi.estruturas.safecard.DESAFIO_SAFECARD;
import br.com.lanlenix.safecoreapi.estruturas.safecard.SAFECARD_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safecard.SCPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safecardotp.SAFECARD_OTP_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safecardotp.SCOPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.SAFEMOBILE_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.SMPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.ipt.SAFEMOBILE_IPT_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.ipt.SMIPTPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.smsvoice.SAFEMOBILE_SMSVOICE_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.smsvoice.SMSMSVOICEPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.virtual.SAFEMOBILE_VIRTUAL_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safemobile.virtual.SMVIRTUALPARMS;
import br.com.lanlenix.safecoreapi.estruturas.safesignature.COMANDO_PISCAGEM;
import br.com.lanlenix.safecoreapi.estruturas.safesignature.SAFESIGNATURE_INFO;
import br.com.lanlenix.safecoreapi.estruturas.safesignature.SSPARMS;
import com.sun.jna.ptr.IntByReference;

/**
 * Static facade over SafeCOREAPIImpl: every method forwards its arguments unchanged and returns the
 * implementation's result.
 */
public class SafeCOREAPI {

	static {
		// Runs once, the first time a static method of this class is called, and loads the native
		// library.
		SafeCOREAPIImpl.init();
	}

	/**
	 * oModeloToken and oTamanho are JNA IntByReference holders that the caller reads with
	 * getValue() after the call. oBlob is the caller's own array: nothing here allocates it or
	 * checks its length against the size reported in oTamanho.
	 */
	public static int BRTDecriptaArquivoChaves(String iSerie, String iBlobArquivo, String iChaveTransporte, String iChaveAdicTransp, IntByReference oModeloToken, byte[] oBlob, IntByReference oTamanho) {
		return SafeCOREAPIImpl.BRTDecriptaArquivoChaves(iSerie, iBlobArquivo, iChaveTransporte, iChaveAdicTransp, oModeloToken, oBlob, oTamanho);
	}

	/**
	 * ioBlob is the same array object the caller holds. If the implementation rewrites bytes in
	 * it, those changes remain in the caller's array after the return.
	 */
	public static int BRTValidaOTP(byte[] ioBlob, String iOTP) {
		return SafeCOREAPIImpl.BRTValidaOTP(ioBlob, iOTP);
	}

	/**
	 * The three challenge and response arrays are inputs, and oAuthenticatorSuccessResponse is an
	 * output array forwarded as is. Its size is whatever the caller allocated, since no array is
	 * created here.
	 */
	public static int BRTValidaOTPMSChapV2(byte[] ioBlob, byte[] iNTResponse, byte[] iAuthenticatorChallenge, byte[] iPeerChallenge, String iUser, String iFixedPassword, byte[] oAuthenticatorSuccessResponse) {
		return SafeCOREAPIImpl.BRTValidaOTPMSChapV2(ioBlob, iNTResponse, iAuthenticatorChallenge, iPeerChallenge, iUser, iFixedPassword, oAuthenticatorSuccessResponse);
	}

	/**
	 * oDesafio is a caller-created object passed by reference, so fields the implementation sets
	 * on it are visible to the caller afterwards.
	 */
	public static int BRTGeraDesafioSafeCARD(byte[] ioBlob, DESAFIO_SAFECARD oDesafio) {
		return SafeCOREAPIImpl.BRTGeraDesafioSafeCARD(ioBlob, oDesafio);
	}

	/**
	 * iNumValores and iValores are forwarded separately, and nothing here compares iNumValores
	 * with iValores.length, so keeping them consistent is up to the caller.
	 */
	public static int BRTGeraComandoAssinatura(byte[] ioBlob, byte iNumTransacao, byte iNumValores, long[] iValores, COMANDO_PISCAGEM oBitsComandoPiscagem) {
		return SafeCOREAPIImpl.BRTGeraComandoAssinatura(ioBlob, iNumTransacao, iNumValores, iValores, oBitsComandoPiscagem);
	}

	/**
	 * The Le methods take no arguments and return a parameter object of the same type that the
	 * matching Grava method accepts, so a read, edit and write round trip needs no conversion.
	 */
	public static SCPARMS BRTLeParametrosSafeCARD() {
		return SafeCOREAPIImpl.BRTLeParametrosSafeCARD();
	}

	/**
	 * iMem is a plain boolean forwarded unchanged; its effect is decided only in SafeCOREAPIImpl.
	 */
	public static int BRTGravaParametrosSafeCARD(SCPARMS scp, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosSafeCARD(scp, iMem);
	}

	public static SMPARMS BRTLeParametrosSafeMOBILE() {
		return SafeCOREAPIImpl.BRTLeParametrosSafeMOBILE();
	}

	public static int BRTGravaParametrosSafeMOBILE(SMPARMS smp, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosSafeMOBILE(smp, iMem);
	}

	public static SSPARMS BRTLeParametrosSafeSIGNATURE() {
		return SafeCOREAPIImpl.BRTLeParametrosSafeSIGNATURE();
	}

	public static int BRTGravaParametrosSafeSIGNATURE(SSPARMS ssp, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosSafeSIGNATURE(ssp, iMem);
	}

	/**
	 * There are two ways to get error text: this one takes only the code, while BRTErrorMessage
	 * also takes a language int. Both return the implementation's String directly.
	 */
	public static String BRTMensagemErro(int iErro) {
		return SafeCOREAPIImpl.BRTMensagemErro(iErro);
	}

	public static String BRTErrorMessage(int iErro, int iLanguage) {
		return SafeCOREAPIImpl.BRTErrorMessage(iErro, iLanguage);
	}

	public static String BRTVersaoSafeCORE() {
		return SafeCOREAPIImpl.BRTVersaoSafeCORE();
	}

	public static String BRTSafeCOREVersion() {
		return SafeCOREAPIImpl.BRTSafeCOREVersion();
	}

	public static int BRTAbreJanelaToken(byte[] ioBlob, int iJanela) {
		return SafeCOREAPIImpl.BRTAbreJanelaToken(ioBlob, iJanela);
	}

	public static int BRTGeraOTP(byte[] ioBlob, byte[] oOTP) {
		return SafeCOREAPIImpl.BRTGeraOTP(ioBlob, oOTP);
	}

	public static int BRTSincronizaToken(byte[] ioBlob, String iOTP1, String iOTP2) {
		return SafeCOREAPIImpl.BRTSincronizaToken(ioBlob, iOTP1, iOTP2);
	}

	public static int BRTValidaOTPSinc(byte[] ioBlob, int iJanela, String iOTP) {
		return SafeCOREAPIImpl.BRTValidaOTPSinc(ioBlob, iJanela, iOTP);
	}

	public static int BRTZeraDesvio(byte[] ioBlob) {
		return SafeCOREAPIImpl.BRTZeraDesvio(ioBlob);
	}

	public static int BRTAtivacaoToken(byte[] ioBlob, boolean iAtiva) {
		return SafeCOREAPIImpl.BRTAtivacaoToken(ioBlob, iAtiva);
	}

	public static int BRTBloqueioToken(byte[] ioBlob, boolean iBloqueio) {
		return SafeCOREAPIImpl.BRTBloqueioToken(ioBlob, iBloqueio);
	}

	/**
	 * The month count, day, month and year are forwarded as ints with no range or calendar check
	 * here, so a value such as month 13 reaches the implementation exactly as given.
	 */
	public static int BRTExpiracaoToken(byte[] ioBlob, int iNumMeses, int iDia, int iMes, int iAno) {
		return SafeCOREAPIImpl.BRTExpiracaoToken(ioBlob, iNumMeses, iDia, iMes, iAno);
	}

	/**
	 * iComando is a signed Java byte, so a cast such as (byte) 200 holds -56 when forwarded. How
	 * that value is read afterwards is up to SafeCOREAPIImpl.
	 */
	public static int BRTGeraComandoGerenciamento(byte[] ioBlob, byte iComando, COMANDO_PISCAGEM oComandoPiscagem) {
		return SafeCOREAPIImpl.BRTGeraComandoGerenciamento(ioBlob, iComando, oComandoPiscagem);
	}

	public static SCOPARMS BRTLeParametrosSafeCARD_OTP() {
		return SafeCOREAPIImpl.BRTLeParametrosSafeCARD_OTP();
	}

	public static int BRTGravaParametrosSafeCARD_OTP(SCOPARMS scop, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosSafeCARD_OTP(scop, iMem);
	}

	/**
	 * Serials and input blobs go in, and the result is written into the caller's oBlobSafeCARD
	 * array. The Ext variant below differs only in the implementation method it calls.
	 */
	public static int BRTGeraBlobSafeCARD(String iSerieCartao, byte[] iBlobCartao, String iSerieGabarito, byte[] iBlobGabarito, byte[] oBlobSafeCARD) {
		return SafeCOREAPIImpl.BRTGeraBlobSafeCARD(iSerieCartao, iBlobCartao, iSerieGabarito, iBlobGabarito, oBlobSafeCARD);
	}

	public static int BRTGeraBlobSafeCARDExt(String iSerieCartao, byte[] iBlobCartao, String iSerieGabarito, byte[] iBlobGabarito, byte[] oBlobSafeCARDExt) {
		return SafeCOREAPIImpl.BRTGeraBlobSafeCARDExt(iSerieCartao, iBlobCartao, iSerieGabarito, iBlobGabarito, oBlobSafeCARDExt);
	}

	/**
	 * Both conversion methods read one caller array and write into another. Neither allocates, so
	 * the output array has to exist before the call.
	 */
	public static int BRTConverteBlobSimplesParaExt(byte[] iBlobSimples, byte[] oBlobExt) {
		return SafeCOREAPIImpl.BRTConverteBlobSimplesParaExt(iBlobSimples, oBlobExt);
	}

	public static int BRTConverteBlobExtParaSimples(byte[] iBlobExt, byte[] oBlobSimples) {
		return SafeCOREAPIImpl.BRTConverteBlobExtParaSimples(iBlobExt, oBlobSimples);
	}

	/**
	 * The LeInfos methods fill an info object supplied by the caller instead of returning one, and
	 * return an int status.
	 */
	public static int BRTLeInfosSafeCARD(byte[] ioBlob, SAFECARD_INFO scinfo) {
		return SafeCOREAPIImpl.BRTLeInfosSafeCARD(ioBlob, scinfo);
	}

	public static int BRTLeInfosSafeMOBILE(byte[] ioBlob, SAFEMOBILE_INFO sminfo) {
		return SafeCOREAPIImpl.BRTLeInfosSafeMOBILE(ioBlob, sminfo);
	}

	public static int BRTLeInfosSafeSIGNATURE(byte[] ioBlob, SAFESIGNATURE_INFO ss_info) {
		return SafeCOREAPIImpl.BRTLeInfosSafeSIGNATURE(ioBlob, ss_info);
	}

	public static int BRTLeInfosSafeCARD_OTP(byte[] ioBlob, SAFECARD_OTP_INFO sco_info) {
		return SafeCOREAPIImpl.BRTLeInfosSafeCARD_OTP(ioBlob, sco_info);
	}

	public static int BRTModeloToken(byte[] iBlob, IntByReference oModeloToken) {
		return SafeCOREAPIImpl.BRTModeloToken(iBlob, oModeloToken);
	}

	/**
	 * Returns a boolean rather than the int used by most operations. oCaminhoCryptoki and oChave
	 * are mutable StringBuffer holders, and the caller reads oSlot with getValue().
	 */
	public static boolean BRTLeParametrosHSM(IntByReference oSlot, StringBuffer oCaminhoCryptoki, StringBuffer oChave) {
		return SafeCOREAPIImpl.BRTLeParametrosHSM(oSlot, oCaminhoCryptoki, oChave);
	}

	/**
	 * iPassword is a plain String forwarded as is; this class keeps no reference to it.
	 */
	public static int BRTGravaParametrosHSM(String iCaminho, int iSlot, String iKeyName, String iPassword, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosHSM(iCaminho, iSlot, iKeyName, iPassword, iMem);
	}

	public static int BRTHabilitaHSM(boolean iHabilita) {
		return SafeCOREAPIImpl.BRTHabilitaHSM(iHabilita);
	}

	public static int BRTConverteBlobHSM(byte[] ioBlob) {
		return SafeCOREAPIImpl.BRTConverteBlobHSM(ioBlob);
	}

	/**
	 * The length returned through oTamanhoBlob is separate from the length of the
	 * oBlobSafeMOBILEServer array, which the caller allocates.
	 */
	public static int BRTGeraBlobSafeMOBILEServerAPI(byte[] iBlob, String iChaveCliente, int iConstanteGeracaoAppSafeMOBILE, byte[] oBlobSafeMOBILEServer, IntByReference oTamanhoBlob) {
		return SafeCOREAPIImpl.BRTGeraBlobSafeMOBILEServerAPI(iBlob, iChaveCliente, iConstanteGeracaoAppSafeMOBILE, oBlobSafeMOBILEServer, oTamanhoBlob);
	}

	public static int BRTValidaAssinaturaSafeMOBILE(byte[] ioBlob, String iValores, String iAssinatura) {
		return SafeCOREAPIImpl.BRTValidaAssinaturaSafeMOBILE(ioBlob, iValores, iAssinatura);
	}

	public static int BRTValidaAssinatura(byte[] ioBlob, String iAssinatura) {
		return SafeCOREAPIImpl.BRTValidaAssinatura(ioBlob, iAssinatura);
	}

	public static int BRTDefineDNASafeMOBILE(byte[] ioBlob, String iDNA) {
		return SafeCOREAPIImpl.BRTDefineDNASafeMOBILE(ioBlob, iDNA);
	}

	/**
	 * The three variant Le methods mirror BRTLeParametrosSafeMOBILE. Each returns its own
	 * parameter type, which the matching Grava method below accepts.
	 */
	public static SMIPTPARMS BRTLeParametrosSafeMOBILE_IPT() {
		return SafeCOREAPIImpl.BRTLeParametrosSafeMOBILE_IPT();
	}

	public static SMSMSVOICEPARMS BRTLeParametrosSafeMOBILE_SMSVOICE() {
		return SafeCOREAPIImpl.BRTLeParametrosSafeMOBILE_SMSVOICE();
	}

	public static SMVIRTUALPARMS BRTLeParametrosSafeMOBILE_VIRTUAL() {
		return SafeCOREAPIImpl.BRTLeParametrosSafeMOBILE_VIRTUAL();
	}

	public static int BRTGravaParametrosSafeMOBILE_IPT(SMIPTPARMS smip, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosSafeMOBILE_IPT(smip, iMem);
	}

	public static int BRTGravaParametrosSafeMOBILE_SMSVOICE(SMSMSVOICEPARMS smsp, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosSafeMOBILE_SMSVOICE(smsp, iMem);
	}

	public static int BRTGravaParametrosSafeMOBILE_VIRTUAL(SMVIRTUALPARMS smvp, boolean iMem) {
		return SafeCOREAPIImpl.BRTGravaParametrosSafeMOBILE_VIRTUAL(smvp, iMem);
	}

	public static int BRTLeInfosSafeMOBILE_IPT(byte[] ioBlob, SAFEMOBILE_IPT_INFO smiinfo) {
		return SafeCOREAPIImpl.BRTLeInfosSafeMOBILE_IPT(ioBlob, smiinfo);
	}

	public static int BRTLeInfosSafeMOBILE_SMSVOICE(byte[] ioBlob, SAFEMOBILE_SMSVOICE_INFO smsinfo) {
		return SafeCOREAPIImpl.BRTLeInfosSafeMOBILE_SMSVOICE(ioBlob, smsinfo);
	}

	public static int BRTLeInfosSafeMOBILE_VIRTUAL(byte[] ioBlob, SAFEMOBILE_VIRTUAL_INFO smvinfo) {
		return SafeCOREAPIImpl.BRTLeInfosSafeMOBILE_VIRTUAL(ioBlob, smvinfo);
	}

	public static int BRTAlteraTamOTP(byte[] ioBlob, int iTamOTP) {
		return SafeCOREAPIImpl.BRTAlteraTamOTP(ioBlob, iTamOTP);
	}

	/**
	 * DESAFIO_AUT_AVANCADA has no import, so it resolves to a type in this class's own package.
	 * BRTGeraComandoDesafioResposta takes the same type.
	 */
	public static int BRTGeraDesafio(byte[] ioBlob, DESAFIO_AUT_AVANCADA desafio_aut_avancada) {
		return SafeCOREAPIImpl.BRTGeraDesafio(ioBlob, desafio_aut_avancada);
	}

	public static int BRTDefineDesafio(byte[] ioBlob, String iDesafio) {
		return SafeCOREAPIImpl.BRTDefineDesafio(ioBlob, iDesafio);
	}

	public static int BRTGeraComandoDesafioResposta(byte[] ioBlob, COMANDO_PISCAGEM oBitsComandoPiscagem, DESAFIO_AUT_AVANCADA desafio_aut_avancada) {
		return SafeCOREAPIImpl.BRTGeraComandoDesafioResposta(ioBlob, oBitsComandoPiscagem, desafio_aut_avancada);
	}

	/**
	 * iResposta is forwarded without trimming or a length check.
	 */
	public static int BRTValidaDesafioResposta(byte[] ioBlob, String iResposta) {
		return SafeCOREAPIImpl.BRTValidaDesafioResposta(ioBlob, iResposta);
	}
}
