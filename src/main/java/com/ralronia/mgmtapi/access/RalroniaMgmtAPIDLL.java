/*
 * Declares JNA bindings for a native management library, so Java code can call its exported C
 * functions directly. When the library is loaded, JNA builds a proxy that implements this
 * interface and binds each method to the exported symbol with the same name. A method whose name
 * or parameter types match no export fails only when it is called, not at load time. Most
 * functions are declared two or three times under different names with identical parameter lists.
 * Data moves through caller-allocated byte arrays and IntByReference cells that native code fills
 * in, and most functions return an int.
 */
package com.ralronia.mgmtapi.access;

import com.sun.jna.Library;
import com.sun.jna.ptr.IntByReference;

/**
 * This interface contains all functions defined in the native Ralronia Management API library.
 *
 * <p>
 * The methods declared in this Interface must have the same names and signatures of those
 * containing in the native Ralronia Management API library.
 */
public interface RalroniaMgmtAPIDLL extends Library {

	/**
	 * Each byte[] argument is passed as a pointer to a temporary native copy of the array, and JNA
	 * copies that memory back into the Java array after the call. Output arrays such as
	 * pairIssueResult must therefore be allocated large enough before the call. An IntByReference
	 * passes a pointer to one int that native code may read and overwrite; read it with getValue()
	 * after the call returns.
	 */
	int BRTGeraComandoGerenciamento(byte[] operation, byte mode, byte[] pairIssueResult, IntByReference pairIssueResultLen);

	int BRTGenerateManagementCmd(byte[] operation, byte mode, byte[] pairIssueResult, IntByReference pairIssueResultLen);

	int RalroniaGenMgmtCmd(byte[] operation, byte mode, byte[] pairIssueResult, IntByReference pairIssueResultLen);

	/**
	 * The long[] argument is passed as a pointer to consecutive 64-bit Java long values. The byte
	 * parameters modoAssinatura and mudarSenha are passed by value as single 8-bit integers.
	 */
	int BRTGeraComandoAssinatura(byte[] mensagem, byte modoAssinatura, byte mudarSenha, long[] dadosCartao, byte[] retorno, IntByReference tamanhoSaida);

	int BRTGenerateSigningCmd(byte[] mensagem, byte modoAssinatura, byte mudarSenha, long[] dadosCartao, byte[] retorno, IntByReference tamanhoSaida);

	int RalroniaGenSigningCmd(byte[] mensagem, byte modoAssinatura, byte mudarSenha, long[] dadosCartao, byte[] retorno, IntByReference tamanhoSaida);

	/**
	 * JNA converts each String argument to a NUL-terminated native string, using the platform
	 * default encoding or the one set in the jna.encoding property. That native string exists only
	 * for the duration of the call.
	 */
	int BRTValidaAssinatura(byte[] resposta, String mensagem);

	int BRTCheckSignature(byte[] resposta, String mensagem);

	int RalroniaCheckSignature(byte[] resposta, String mensagem);

	int BRTValidaAssinaturaSafeMOBILE(byte[] resposta, String mensagem, String secret);

	int BRTCheckSignatureSafeMOBILE(byte[] resposta, String mensagem, String secret);

	int RalroniaCheckMobileSignature(byte[] resposta, String mensagem, String secret);

	/**
	 * Only the array address reaches native code, not its length. origBlob and protectedBlob must
	 * therefore be sized for whatever the native function reads or writes, because the Java side
	 * does not check this.
	 */
	int BRTConverteBlobHSM(byte[] origBlob, byte[] protectedBlob);

	int BRTBlobConversionHSM(byte[] origBlob, byte[] protectedBlob);

	int RalroniaBlobConversionHSM(byte[] origBlob, byte[] protectedBlob);

	int BRTGeraBlobSafeCARD(String serialNum, byte[] key, String secret_in, byte[] blob, byte[] hsm_blob);

	int BRTGenSafeCARDBlob(String serialNum, byte[] key, String secret_in, byte[] blob, byte[] hsm_blob);

	int RalroniaGenCard100Blob(String serialNum, byte[] key, String secret_in, byte[] blob, byte[] hsm_blob);

	int BRTConverteBlobSimplesParaExt(byte[] origBlob, byte[] extBlob);

	int BRTSimpleToExtBlobConversion(byte[] origBlob, byte[] extBlob);

	int RalroniaSimpleToExtBlobConversion(byte[] origBlob, byte[] extBlob);

	int BRTConverteBlobExtParaSimples(byte[] origExtBlob, byte[] newBlob);

	int BRTExtToSimpleBlobConversion(byte[] origExtBlob, byte[] newBlob);

	int RalroniaExtToSimpleBlobConversion(byte[] origExtBlob, byte[] newBlob);

	int BRTGeraBlobSafeCARDExt(String serialNum, byte[] key, String secret_in, byte[] newBlob, byte[] protectedBlob);

	int BRTGenSafeCARDBlobExt(String serialNum, byte[] key, String secret_in, byte[] newBlob, byte[] protectedBlob);

	int RalroniaGenCARD100BlobExt(String serialNum, byte[] key, String secret_in, byte[] newBlob, byte[] protectedBlob);

	/**
	 * maxAttempts is passed by value. newBlobLen is the only channel through which the native side
	 * can hand back an int alongside the filled newBlob array.
	 */
	int BRTGeraBlobSafeMOBILEServerAPI(byte[] blob, String secret, int maxAttempts, byte[] newBlob, IntByReference newBlobLen);

	int BRTGenSafeMOBILEServerAPIBlob(byte[] blob, String secret, int maxAttempts, byte[] newBlob, IntByReference newBlobLen);

	int RalroniaGenMobileMgmtAPIBlob(byte[] blob, String secret, int maxAttempts, byte[] newBlob, IntByReference newBlobLen);

	int BRTGeraCredenciaisSafeMOBILE(byte[] fileCont, byte[] newFileCont);

	int BRTGenSafeMOBILECredentials(byte[] fileCont, byte[] newFileCont);

	int RalroniaGenMobileCredentials(byte[] fileCont, byte[] newFileCont);

	int BRTGeraDesafio(byte[] msgIn, byte[] challengeStr, IntByReference challengeStrLen);

	int BRTGenerateChallenge(byte[] msgIn, byte[] challengeStr, IntByReference challengeStrLen);

	int RalroniaChallengeGen(byte[] msgIn, byte[] challengeStr, IntByReference challengeStrLen);

	int BRTDefineDesafio(byte[] challengeStr, byte[] challengeEncrypted, IntByReference challengeLen);

	int BRTSetChallenge(byte[] challengeStr, byte[] challengeEncrypted, IntByReference challengeLen);

	int RalroniaSetChallenge(byte[] challengeStr, byte[] challengeEncrypted, IntByReference challengeLen);

	/**
	 * serverChallengeType is an IntByReference rather than a plain int, so native code can write
	 * an int back through it as well as through challengeResponseLen.
	 */
	int BRTGeraComandoDesafioResposta(byte[] udrk, byte[] challengeBytes, IntByReference serverChallengeType, byte[] challengeResponse, IntByReference challengeResponseLen);

	int BRTGenerateChallengeResponseCmd(byte[] udrk, byte[] challengeBytes, IntByReference serverChallengeType);

	int RalroniaChallengeResponseCmdGen(byte[] udrk, byte[] challengeBytes, IntByReference serverChallengeType, byte[] challengeResponse, IntByReference challengeResponseLen);

	int BRTValidaDesafioResposta(byte[] challengeResponse, String udrk);

	int BRTCheckChallengeResponse(byte[] challengeResponse, String udrk);

	int RalroniaCheckResponse(byte[] challengeResponse, String udrk);

	int BRTValidaOTPMSChapV2(byte[] authChallenge, byte[] peerChallenge, byte[] rxNtResponse, byte[] rxLmResponse, String userName, String udrk, byte[] authenticatorResponse);

	int BRTCheckOTPMSChapV2(byte[] authChallenge, byte[] peerChallenge, byte[] rxNtResponse, byte[] rxLmResponse, String userName, String udrk, byte[] authenticatorResponse);

	int RalroniaCheckOTPMSChapV2(byte[] authChallenge, byte[] peerChallenge, byte[] rxNtResponse, byte[] rxLmResponse, String userName, String udrk, byte[] authenticatorResponse);

	/**
	 * The Jv-prefixed functions come in pairs rather than in the three-name groups used above.
	 */
	int JvBRTGeraDesafioSafeCARD(byte[] msgIn, byte[] challengeStr);

	int JvRalroniaGenCard100Challenge(byte[] msgIn, byte[] challengeStr);

	/**
	 * This function returns nothing; its result is written into version. versionLen is a separate
	 * int passed by value because JNA sends only the array address, so it is the only size
	 * information native code receives.
	 */
	void BRTVersaoSafeCORE(byte[] version, int versionLen);

	void BRTSafeCOREVersion(byte[] version, int versionLen);

	void RalroniaMgmtAPIVersion(byte[] version, int versionLen);

	int BRTModeloToken(String serialNumber, IntByReference model);

	int BRTTokenModel(String serialNumber, IntByReference model);

	int RalroniaTokenModel(String serialNumber, IntByReference model);

	int BRTDecriptaArquivoChaves(String keyContent, String secret_in, String hsmURI, String keyLabel, IntByReference keySize, byte[] key, IntByReference keyLen);

	int BRTDecryptKeyFile(String keyContent, String secret_in, String hsmURI, String keyLabel, IntByReference keySize, byte[] key, IntByReference keyLen);

	int RalroniaDecryptKeyFile(String keyContent, String secret_in, String hsmURI, String keyLabel, IntByReference keySize, byte[] key, IntByReference keyLen);

	/**
	 * JNA passes a Java boolean as a native int, 1 for true and 0 for false.
	 */
	int BRTAtivacaoToken(byte[] cmd, boolean mode);

	int BRTActivateToken(byte[] cmd, boolean mode);

	int RalroniaActivateToken(byte[] cmd, boolean mode);

	int BRTBloqueioToken(byte[] cmd, boolean mode);

	int BRTBlockToken(byte[] cmd, boolean mode);

	int RalroniaBlockToken(byte[] cmd, boolean mode);

	int BRTZeraDesvio(byte[] cmd);

	int BRTResetTimeDrift(byte[] cmd);

	int RalroniaResetTimeDrift(byte[] cmd);

	/**
	 * The date parts are separate ints passed by value, and the Java side does no range checking.
	 * For example, month 13 reaches native code unchanged.
	 */
	int BRTExpiracaoToken(byte[] cmd, int year, int month, int day, int hour);

	int BRTTokenExpiration(byte[] cmd, int year, int month, int day, int hour);

	int RalroniaTokenExpiration(byte[] cmd, int year, int month, int day, int hour);

	int BRTAbreJanelaToken(byte[] cmd, int range);

	int BRTOpenTokenWindow(byte[] cmd, int range);

	int RalroniaOpenTokenWindow(byte[] cmd, int range);

	int BRTAlteraTamOTP(byte[] cmd, int size);

	int BRTChangeOTPSize(byte[] cmd, int size);

	int RalroniaChangeOTPSize(byte[] cmd, int size);

	int BRTSincronizaToken(byte[] cmd, String otp1, String otp2);

	int BRTSyncToken(byte[] cmd, String otp1, String otp2);

	int RalroniaSyncToken(byte[] cmd, String otp1, String otp2);

	int BRTValidaOTP(byte[] cmd, String otp);

	int BRTCheckOTP(byte[] cmd, String otp);

	int RalroniaCheckOTP(byte[] cmd, String otp);

	int BRTGeraOTP(byte[] cmd, byte[] otp);

	int BRTGenerateOTP(byte[] cmd, byte[] otp);

	int RalroniaGenOTP(byte[] cmd, byte[] otp);

	int BRTValidaOTPSinc(byte[] cmd, int tamResyncSize, String otp);

	int BRTSyncCheckOTP(byte[] cmd, int tamResyncSize, String otp);

	int RalroniaSyncCheckOTP(byte[] cmd, int tamResyncSize, String otp);

	/**
	 * errorMessage is a caller-allocated output array. Keep size no larger than
	 * errorMessage.length, because native code sees only the address and relies on size alone.
	 */
	void BRTErrorMessage(int errorNumber, byte[] errorMessage, int size, int language);

	void RalroniaErrorMessage(int errorNumber, byte[] errorMessage, int size, int language);

	/**
	 * Unlike the two declarations above it, this one has no language parameter, so it must match
	 * an export that takes exactly three arguments.
	 */
	void BRTMensagemErro(int errorNumber, byte[] errorMessage, int size);

	/**
	 * fipsFlag is passed as a native int, 0 or 1, and the three String arguments become native
	 * strings that last only for this call.
	 */
	int BRTGravaParametrosHSM(String URL_in, int sockPoelNum, String IP_string_in, String PW_in, boolean fipsFlag);

	int BRTWriteParmsHSM(String URL_in, int sockPoelNum, String IP_string_in, String PW_in, boolean fipsFlag);

	int RalroniaWriteParmsHSM(String URL_in, int sockPoelNum, String IP_string_in, String PW_in, boolean fipsFlag);

	int BRTHabilitaHSM(boolean flag);

	int BRTEnableHSM(boolean flag);

	int RalroniaEnableHSM(boolean flag);

	/**
	 * Each of these writers takes one parameter array plus a boolean, which JNA passes as a native
	 * int.
	 */
	int JvBRTGravaParametrosSafeCARD(byte[] SafeCARDParam, boolean flag);

	int JvRalroniaWriteParmsCard100(byte[] SafeCARDParam, boolean flag);

	int JvBRTGravaParametrosSafeCARD_OTP(byte[] SafeCARD_OTP_Param, boolean flag);

	int JvRalroniaWriteParmsCard200(byte[] SafeCARD_OTP_Param, boolean flag);

	int JvBRTGravaParametrosSafeMOBILE(byte[] SafeMOBILEParam, boolean flag);

	int JvRalroniaWriteParmsMobile200(byte[] SafeMOBILEParam, boolean flag);

	int JvBRTGravaParametrosSafeMOBILE_IPT(byte[] SafeMOBILE_IPT_Param, boolean flag);

    int JvRalroniaWriteParmsDesk110(byte[] SafeMOBILE_IPT_Param, boolean flag);

    int JvBRTGravaParametrosSafeMOBILE_SMSVOICE(byte[] SafeMOBILE_SMSVOICE_Param, boolean flag);

	int JvRalroniaWriteParmsMobile100(byte[] SafeMOBILE_SMSVOICE_Param, boolean flag);

	int JvBRTGravaParametrosSafeMOBILE_VIRTUAL(byte[] SafeMOBILE_VIRTUAL_Param, boolean flag);

	int JvRalroniaWriteParmsMobile50(byte[] SafeMOBILE_VIRTUAL_Param, boolean flag);

	int JvBRTGravaParametrosSafeSIGNATURE(byte[] SafeSIGNATURE_Param, boolean flag);

	int JvRalroniaWriteParmsDevice200(byte[] SafeSIGNATURE_Param, boolean flag);

    /**
     * JNA reads a boolean return value from a native int, and any nonzero value becomes true.
     * sockPoelNum and the two arrays carry the remaining results back to the caller.
     */
    boolean BRTLeParametrosHSM(IntByReference sockPoelNum, byte[] URL_in, int URL_in_size, byte[] IP_string_in, int IP_string_in_size);

    boolean BRTReadParmsHSM(IntByReference sockPoelNum, byte[] URL_in, int URL_in_size, byte[] IP_string_in, int IP_string_in_size);

    boolean RalroniaReadParmsHSM(IntByReference sockPoelNum, byte[] URL_in, int URL_in_size, byte[] IP_string_in, int IP_string_in_size);

    /**
     * These readers return void, so their only output is what native code writes into the caller's
     * array. That data is copied back after the call, and the array must be big enough to hold all
     * of it.
     */
    void JvBRTLeParametrosSafeCARD(byte[] SafeCARDParam);

	void JvRalroniaReadParmsCard100(byte[] SafeCARDParam);

	void JvBRTLeParametrosSafeCARD_OTP(byte[] SafeCARD_OTP_Param);

	void JvRalroniaReadParmsCard200(byte[] SafeCARD_OTP_Param);

	void JvBRTLeParametrosSafeMOBILE(byte[] SafeMOBILEParam);

	void JvRalroniaReadParmsMobile200(byte[] SafeMOBILEParam);

	void JvBRTLeParametrosSafeMOBILE_IPT(byte[] SafeMOBILE_IPT_Param);

    void JvRalroniaReadParmsDesk110(byte[] SafeMOBILE_IPT_Param);

	void JvBRTLeParametrosSafeMOBILE_SMSVOICE(byte[] SafeMOBILE_SMSVOICE_Param);

	void JvRalroniaReadParmsMobile100(byte[] SafeMOBILE_SMSVOICE_Param);

	void JvBRTLeParametrosSafeMOBILE_VIRTUAL(byte[] SafeMOBILE_VIRTUAL_Param);

	void JvRalroniaReadParmsMobile50(byte[] SafeMOBILE_VIRTUAL_Param);

	void JvBRTLeParametrosSafeSIGNATURE(byte[] SafeSIGNATURE_Param);

	void JvRalroniaReadParmsDevice200(byte[] SafeSIGNATURE_Param);

	/**
	 * cmd is an array that native code can write into, while serialNum_in is converted to a
	 * read-only native string.
	 */
	int BRTDefineDNASafeMOBILE(byte[] cmd, String serialNum_in);

	int BRTDefineSafeMOBILEDNA(byte[] cmd, String serialNum_in);

	int RalroniaDefineMobileDNA(byte[] cmd, String serialNum_in);

	/**
	 * infoString_in is passed as a byte array rather than a String. The caller therefore controls
	 * its encoding and must include any terminating zero byte the native side expects.
	 */
	int JvBRTLeInfosSafeCARD(byte[] infoString_in, byte[] retInfo);

	int JvRalroniaReadInfosCard100(byte[] infoString_in, byte[] retInfo);

	int JvBRTLeInfosSafeCARD_OTP(byte[] infoString_in, byte[] retInfo);

	int JvRalroniaReadInfosCard200(byte[] infoString_in, byte[] retInfo);

	int JvBRTLeInfosSafeMOBILE(byte[] infoString_in, byte[] retInfo);

	int JvRalroniaReadInfosMobile200(byte[] infoString_in, byte[] retInfo);

	int JvBRTLeInfosSafeMOBILE_IPT(byte[] infoString_in, byte[] retInfo);

    int JvRalroniaReadInfosDesk110(byte[] infoString_in, byte[] retInfo);

	int JvBRTLeInfosSafeMOBILE_SMSVOICE(byte[] infoString_in, byte[] retInfo);

	int JvRalroniaReadInfosMobile100(byte[] infoString_in, byte[] retInfo);

	int JvBRTLeInfosSafeMOBILE_VIRTUAL(byte[] infoString_in, byte[] retInfo);

	int JvRalroniaReadInfosMobile50(byte[] infoString_in, byte[] retInfo);

	/**
	 * The Ext variants take the same two-array shape as the plain info readers, so output buffers
	 * are sized and read back the same way.
	 */
	int JvBRTLeInfosSafeCARDExt(byte[] infoString_in, byte[] retInfo);

	int JvRalroniaReadInfosCard100Ext(byte[] infoString_in, byte[] retInfo);

	/**
	 * retInfo, like the other info outputs, is copied back into the Java array only after the
	 * native call returns. Code on another thread that reads the array during the call sees its
	 * old content.
	 */
	int JvBRTLeInfosSafeSIGNATURE(byte[] infoString_in, byte[] retInfo);

	int JvRalroniaReadInfosDevice200(byte[] infoString_in, byte[] retInfo);
}
