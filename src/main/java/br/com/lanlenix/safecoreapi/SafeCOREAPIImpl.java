package br.com.lanlenix.safecoreapi;

import br.com.lanlenix.safecoreapi.debug.LogDebug;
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

import com.DLL_FORLDER;
import com.ralronia.mgmtapi.access.RalroniaMgmtAPIDLL;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.net.URI;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Bridges Java callers to the native library through JNA. Most wrappers follow the same pattern. A
 * null string becomes an empty string, and a null optional array becomes ARRAY_BYTES_VAZIO. The
 * blob is copied with one extra zero byte and passed to the DLL. The first ioBlob.length bytes are
 * then copied back, so the caller's own array carries the updated blob.
 */
public class SafeCOREAPIImpl {

        // =========================
        // LOG
        // =========================
    boolean logDebug = true;

    // Erro de blob invalido
    private static final int ERRO_BLOB				        = 10;

    // Erro de constantes invalidas para o SafeMOBILE.
    private static final int ERRO_CONST_SAFEMOBILE          = 56;

    // Le Janela de Sincronismo invalida.
    private static final int ERRO_JANELA_SINC				= 61;


    // Erro nos parametros para ambiguidade por colunas.
    private static final int ERRO_PARM_AMBCOL				= 31;

    // Erro nos parametros para ambiguidade por letras.
    private static final int ERRO_PARM_AMBLET				= 32;

    // Erro nos parametros para modo de autenticação.
    private static final int ERRO_PARM_MODO_AUT				= 33;

    // Erro nos parametros para tamanho do OTP.
    private static final int ERRO_PARM_TAM_OTP				= 34;

    // Erro nos parametros quando tempo para autenticação inválido.
    private static final int ERRO_PARM_HORAS				= 36;

    // Erro nos parametros quando tempo para autenticação inválido.
    private static final int ERRO_PARM_MINUTOS				= 37;

    // Erro nos parametros da janela para o OTP.
    private static final int ERRO_PARM_JANELA_OTP			= 62;

    // Erro nos parametros da janela para a assinatura.
    private static final int ERRO_PARM_JANELA_ASSINATURA	= 63;

    // Erro nos parametros quando fuso para autenticação inválido.
    private static final int ERRO_PARM_FUSO				    = 64;

    // Erro nos parametros quando erro para autenticação inválido.
    private static final int ERRO_PARM_ERROS				= 65;

    // Les janela para a autenticação avançada - inválida.
    private static final int ERRO_PARM_JANELA_AUT_AV	     = 66;

    // String vazia
    private static final String STRING_VAZIO                = "";

    // Array de bytes vazio
    private static final byte[] ARRAY_BYTES_VAZIO = {0};

    /**
     * Blob length that makes BRTLeInfosSafeCARD use the extended native reader. Only an exact
     * match counts; any other length uses the simple reader.
     */
    private static final int TAMANHO_BLOB_ESTENDIDO = 448;

    /**
     * Either empty or a directory ending in File.separator, so it can be put straight in front of
     * nomeDLL.
     */
    private static String caminho_dll = null;
    /**
     * Set only by loadLibrary. Every wrapper below calls through it without a null check, so init
     * must have loaded the library first, or the call throws NullPointerException.
     */
    private static RalroniaMgmtAPIDLL scDll = null;
    /**
     * Base library name, with no extension, used both in the file check and for the JNA load.
     */
    private static String nomeDLL = "datablinkmgmtapi";

    /**
     * Loads the library. A failure is only reported on standard output by isLoaded; init itself
     * returns normally either way.
     */
    static void init() {

        // =========================
        // Chamada de funções da DLL, utilizando o JNA
        // Faz a carga em tempo de execução
        // =========================

        loadLibrary();

        if (isLoaded() == false) {
            return;
        }

    }

    private static boolean isActivLogDebogLoadLibrary = false;
    private static boolean isActivLogDebogBRTDecriptaArquivoChaves = false;

    private static boolean isActivLogDebogBRTValidaOTP = true;

	/*
	Pre: Nenhum
	Pos: Carrega a DLL, buscando primeiro na pasta acima da classe DLL_FORLDER,
	 e depois pelo nome padrão da biblioteca.
	*/
    static void loadLibrary() {
        // This local LogDebug object is what the anonymous actions below write to; its switch is
        // isActivLogDebogLoadLibrary.
        LogDebug logDebug = new LogDebug(isActivLogDebogLoadLibrary);

        logDebug.setMsg("loadLibrary [in]");

        caminho_dll = STRING_VAZIO;

        logDebug.setMsg("loadLibrary  - AccessController.doPrivileged");

        try{
            // First pass only works out caminho_dll. Every failure, including Errors, is caught
            // and resets caminho_dll to empty, so the load steps below always see a usable prefix.
            AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run() {
                            logDebug.setMsg("loadLibrary  - File");
                            // getResource gives the URL of the DLL_FORLDER class file, and getFile
                            // takes its path part, which URI decodes (%20 becomes a space). For
                            // /app/classes/com/DLL_FORLDER.class the two
                            // parent steps lead to /app/classes/datablinkmgmtapi.dll, and
                            // caminho_dll becomes /app/classes/ with a trailing separator.
                            // caminho_dll is set only if that file exists; otherwise it stays
                            // empty and loading falls back to the bare name. A null resource
                            // throws here and is caught below, with the same result.
                            File pasta = new File(URI.create(DLL_FORLDER.class.getResource(DLL_FORLDER.class.getSimpleName()+".class").getFile()).getPath());

                            logDebug.setMsg("loadLibrary  - "+pasta.getAbsolutePath());

                            if (pasta.exists()) {
                                pasta = new File(pasta.getParent());

                                if (pasta.exists()) {
                                    pasta = new File(pasta.getParent()+File.separator+nomeDLL+".dll");

                                    logDebug.setMsg("loadLibrary  - "+pasta.getAbsolutePath());

                                    if (pasta.exists()) {
                                        caminho_dll = pasta.getParent()+File.separator;
                                    }
                                }
                            }

                            logDebug.setMsg("loadLibrary [out] return null");
                            return null;
                        }
                    }
            );
        }catch(java.lang.RuntimeException e) {
            logDebug.setMsg("loadLibrary  - RuntimeException");
            e.printStackTrace();
            // Any failure while locating the file leaves caminho_dll empty, so the next step tries
            // the bare library name.
            caminho_dll = STRING_VAZIO;
        }catch(java.lang.Exception e) {
            logDebug.setMsg("loadLibrary  - Exception");
            e.printStackTrace();
            caminho_dll = STRING_VAZIO;
        }catch(java.lang.Throwable e) {
            logDebug.setMsg("loadLibrary  - Throwable");
            e.printStackTrace();
            caminho_dll = STRING_VAZIO;
        }

        logDebug.setMsg("loadLibrary  - AccessController.doPrivileged");

        try {
            AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run() {
                            logDebug.setMsg("loadLibrary  - loadLibrary");
                            logDebug.setMsg("loadLibrary  - "+caminho_dll+nomeDLL);

                            // The library name is passed without an extension, although the
                            // existence check above looked for the .dll file. An empty caminho_dll
                            // makes this the bare library name.
                            scDll = Native.loadLibrary(caminho_dll+nomeDLL, RalroniaMgmtAPIDLL.class);

                            logDebug.setMsg("loadLibrary [out] return null");
                            return null;
                        }
                    }
            );
        }catch(java.lang.RuntimeException e) {
            logDebug.setMsg("loadLibrary  - RuntimeException");
            scDll = null;
        }catch(java.lang.Throwable e) {
            logDebug.setMsg("loadLibrary  - Exception");
            scDll = null;
        }

        // Second attempt: the same name loaded outside doPrivileged. It runs only if the
        // privileged load left scDll null.
        try {
            if (scDll==null) {
                logDebug.setMsg("loadLibrary  - loadLibrary");
                logDebug.setMsg("loadLibrary  - "+caminho_dll+nomeDLL);

                scDll = Native.loadLibrary(caminho_dll+nomeDLL, RalroniaMgmtAPIDLL.class);
            }
        }catch(java.lang.RuntimeException e) {
            logDebug.setMsg("loadLibrary  - RuntimeException");
            scDll = null;
        }catch(java.lang.Throwable e) {
            logDebug.setMsg("loadLibrary  - Exception");
            scDll = null;
        }

        // Last attempt: the bare name, with no directory prefix. When caminho_dll was empty, this
        // repeats the name already tried. Every failure only leaves scDll null; nothing here
        // throws to the caller.
        try {
            if (scDll==null) {
                logDebug.setMsg("loadLibrary  - loadLibrary");
                logDebug.setMsg("loadLibrary  - "+nomeDLL);

                scDll = Native.loadLibrary(nomeDLL, RalroniaMgmtAPIDLL.class);
            }
        }catch(java.lang.RuntimeException e) {
            logDebug.setMsg("loadLibrary  - RuntimeException");
            scDll = null;
        }catch(java.lang.Throwable e) {
            logDebug.setMsg("loadLibrary  - Exception");
            scDll = null;
        }

        logDebug.setMsg("loadLibrary [out]");
    }

    /*
    Pre: Nenhum
    Pos: Se a dll foi carregada, retorna verdadeiro, caso contrrio mostra a mensagem de erro, e
     retorna falso.
   */
    private static boolean isLoaded() {
        // The "at (...)" part of the message appears only when a directory was found for the
        // library.
        if (scDll != null) {
            return true;
        }else {
            System.out.println("Library '"+nomeDLL+"' not found "+
                    (caminho_dll.equals(STRING_VAZIO)?STRING_VAZIO:(" at ("+caminho_dll+")"))+".");
            return false;
        }
    }

	/*
	Pre: Nenhuma.
	Pos: Verifica se o valor passado pode ser enviado como 2 bytes sem bit de sinal.
	*/
    private static boolean isUnsigned_2bytes(int valor) {
        // Accepts 0 to 65535, the range that writeIntTo2Bytes stores without loss.
        if (valor < 0) {
            return false;
        }
        if (valor > 0xFFFF) {
            return false;
        }
        return true;
    }

	/*
	Pre: Nenhuma.
	Pos: Verifica se o valor passado pode ser enviado como 4bytes sem bit de sinal.
	*/
    private static boolean isUnsigned_4bytes(int valor) {
        // An int cannot be above Integer.MAX_VALUE, so in effect this accepts exactly the
        // non-negative values.
        if (valor < 0) {
            return false;
        }
        if (valor > Integer.MAX_VALUE) {
            return false;
        }
        return true;
    }

	/*
	Pre: Nenhuma.
	Pos: Verifica se um valor pode ser armazenado em 1 byte com bit de sinal.
	*/
    private static boolean isSigned_1byte(int valor) {
        // Accepts -128 to 127, the values a Java byte holds exactly.
        if (valor < -128) { // -128
            return false;
        }
        if (valor > 127) { // 0x7F
            return false;
        }
        return true;
    }

	/*
	Pre: Nenhuma.
	Pos: Verifica se um valor pode ser armazenado em 1 byte sem bit de sinal.
	*/
    private static boolean isUnsigned_1byte(int valor) {
        // Accepts 0 to 255; a byte cast of any of these is read back unchanged by uInt.
        if (valor < 0) {
            return false;
        }
        if (valor > 0xFF) { // 255
            return false;
        }
        return true;
    }

	/*
	Pre: ioBlob não nulo e blob_temporario com pelo menos o mesmo tamanho.
			 Útil para atualizar o blob após passar pela DLL.
	Pos: Atualiza o blob com o valor de blob_temporario.
	*/
    private static void copiarArray(byte[] ioBlob, byte[] blob_temporario) {

        // Copies exactly ioBlob.length bytes and drops the trailing zero that acrescentaBarraZero
        // added. blob_temporario must be at least as long as ioBlob, or this throws
        // ArrayIndexOutOfBoundsException partway through the copy.
        for (int i = 0; i < ioBlob.length; i++) {
            ioBlob[i] = blob_temporario[i];

        }
    }

	/*
	Pre: Nenhuma.
	Pos: Acrescenta uma barra zero ao blob passado.
		 Útil para enviar o blob e a DLL que está vindo base 64.
	*/
    private static byte[] acrescentaBarraZero(byte[] ioBlob) {
        int i;
        // Result is one byte longer than the input and ends in 0, so the native side can treat the
        // blob as a NUL-terminated string. Example: a 448-byte blob goes to the DLL as 449 bytes.
        // Always a new array; the input is never changed.
        byte[] blob = new byte[ioBlob.length+1];

        for (i = 0; i < ioBlob.length; i++) {
            blob[i] = ioBlob[i];
        }

        blob[i]=0;

        return blob;
    }


    /*
	Pre: array já criado com espaço a partir de index.
	Pos: Escreve value em 2 bytes (big-endian) a partir de index.
	*/
    private static void writeIntTo2Bytes(int value, byte [] array, int index)
    {
        // Keeps only the low 16 bits. Example: 300 is written as 0x01, 0x2C. Callers check the
        // range first with isUnsigned_2bytes.
        array[index] = (byte) ((value >> 8) & 0xff);
        array[index + 1] = (byte) (value & 0xff);
    }

    /*
	Pre: array já criado com espaço a partir de index.
	Pos: Escreve value em 4 bytes (big-endian) a partir de index.
	*/
    private static void writeIntTo4Bytes(int value, byte [] array, int index)
    {
        // Example: 0x0102012C is written as 01 02 01 2C. leInt4bytes reverses this exactly.
        array[index] = (byte) ((value >> 24) & 0xff);
        array[index + 1] = (byte) ((value >> 16) & 0xff);
        array[index + 2] = (byte) ((value >> 8) & 0xff);
        array[index + 3] = (byte) (value & 0xff);
    }

	/*
	Pre: Nenhum
	Pos: Lê 32 bits (4 bytes) começando na posição pos.
	*/
    private static int leInt4bytes(byte [] bytes, int pos) {
        // Big-endian: bytes 00 00 01 2C give 300. A first byte of 0x80 or above gives a negative
        // int. Reads pos to pos+3, so the array needs at least pos+4 bytes.
        return (0xff & bytes[pos + 3]) | ((0xff & bytes[pos + 2]) << 8) | ((0xff & bytes[pos + 1]) << 16)
                | ((0xff & bytes[pos]) << 24);
    }

	/*
	Pre: Nenhum
	Pos: Lê 16 bits (2 bytes) começando na posição pos, de um array de bytes.
	*/
    private static int leInt2bytes(byte [] bytes, int pos) {
        // Big-endian and always 0 to 65535. Example: 01 2C gives 300.
        return (0xff & bytes[pos + 1]) | ((0xff & bytes[pos]) << 8);
    }

	/*
	Pre: Nenhum.
	Pos: Lê a representação não com bit de sinal de um valor de byte declarado como signed.
	*/
    private static int uInt(byte valor) {
        // Example: byte -1 (0xFF) gives 255.
        return valor & 0xff;
    }

	/*
	Pre: Nenhum.
	Pos: Lê a representação em Int de um valor de byte declarado como signed.
	*/
    private static int Int(byte valor) {
        // Keeps the sign: byte 0xFF gives -1.
        return valor;
    }

    // =========================
    // Funções de uso Geral
    // =========================



	/*
	Pre: Nenhuma.
	Pos: Decripta um arquivo de chaves e retorna o conteúdo e seu tamanho
	*/
    static int BRTDecriptaArquivoChaves(String iSerie, String iBlobArquivo, String iChaveTransporte,
                                                 String iChaveAdicTransp, IntByReference oModeloToken, byte[] oBlob,
                                                 IntByReference oTamanho)
    {
        // Every null input is replaced, so the native call always gets non-null arguments. A null
        // output reference or blob is replaced by a local object, and its result is lost to the
        // caller.
        LogDebug logDebug = new LogDebug(isActivLogDebogBRTDecriptaArquivoChaves);

        logDebug.setMsg("BRTDecriptaArquivoChaves [in]");

        if (iSerie == null) {
            iSerie = STRING_VAZIO;
        }

        if (iBlobArquivo == null) {
            iBlobArquivo = STRING_VAZIO;
        }

        if (iChaveTransporte == null) {
            iChaveTransporte = STRING_VAZIO;
        }

        if (iChaveAdicTransp == null) {
            iChaveAdicTransp = STRING_VAZIO;
        }

        if (oModeloToken == null) {
            oModeloToken = new IntByReference();
        }

        if (oTamanho == null) {
            oTamanho = new IntByReference();
        }

        if (oBlob == null) {
            oBlob = ARRAY_BYTES_VAZIO;
        }

        // Tells the DLL the capacity, which is the caller's array length without the added zero
        // byte.
        oTamanho.setValue(oBlob.length);

        byte[] blob=acrescentaBarraZero(oBlob);

        // As chaves de transporte não são registradas no log.
        logDebug.setMsg("BRTDecriptaArquivoChaves -  iSerie "+iSerie+
                " iBlobArquivo "+iBlobArquivo+
                " iChaveTransporte ***"+
                " iChaveAdicTransp ***"+
                " oModeloToken "+oModeloToken+
                " blob "+blob+
                " oTamanho "+oTamanho);


        int retorno =  scDll.BRTDecriptaArquivoChaves(iSerie, iBlobArquivo,
                iChaveTransporte,
                iChaveAdicTransp,
                oModeloToken, blob, oTamanho);

        logDebug.setMsg("BRTDecriptaArquivoChaves -  retorno "+retorno);

        if (retorno == 0) {
            // On failure oBlob is left as it was; only a zero return copies the result back.
            copiarArray(oBlob, blob);
        }

        logDebug.setMsg("BRTDecriptaArquivoChaves [out]");

        return retorno;
    }

	/*
	Pre: ioBlob e campos Token já devem estar aprovisionados.
	Pos: A função é responsável por válidar um código de segurança.
	*/
    static int BRTValidaOTP(byte[] ioBlob, String iOTP) {

        // A null blob cannot be updated in place, so it is refused before any native call.
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iOTP == null) {
            iOTP = STRING_VAZIO;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTValidaOTP(blob, iOTP);

        // Copied back whatever the return code, so any change the DLL made to the blob, even on a
        // failed validation, reaches the caller.
        copiarArray(ioBlob, blob);

        return retorno;
    }

    /*
	Pre: ioBlob e iNTResponse.
	Pos: Valida um OTP utilizando MSChapv2.
	*/
    static int BRTValidaOTPMSChapV2(byte[] ioBlob, byte[] iNTResponse,
                                             byte[] iAuthenticatorChallenge,
                                             byte[] iPeerChallenge,
                                             String iUser,
                                             String iFixedPassword,
                                             byte[] oAuthenticatorSuccessResponse) {

        if (ioBlob == null) {
            return ERRO_BLOB;
        }

        if (iNTResponse == null) {
            iNTResponse = ARRAY_BYTES_VAZIO;
        }

        if (iAuthenticatorChallenge == null) {
            iAuthenticatorChallenge = ARRAY_BYTES_VAZIO;
        }

        if (iUser == null) {
            iUser = STRING_VAZIO;
        }

        if (iFixedPassword == null) {
            iFixedPassword = STRING_VAZIO;
        }

        if (oAuthenticatorSuccessResponse == null) {
            oAuthenticatorSuccessResponse = ARRAY_BYTES_VAZIO.clone();
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // 42 bytes of response plus a terminating zero.
        byte[] authenticatorSuccessResponse = new byte[42+1];
        authenticatorSuccessResponse[42] = 0;

        // Chama o JNA
        int retorno = scDll.BRTValidaOTPMSChapV2(blob, iNTResponse, iAuthenticatorChallenge, iPeerChallenge, iUser,
                iFixedPassword, authenticatorSuccessResponse);

        copiarArray(ioBlob, blob);

        if (retorno == 0) {
            // Copies oAuthenticatorSuccessResponse.length bytes from a 43-byte buffer, so the
            // caller's array must be at most 43 bytes long. A null output becomes a 1-byte copy
            // of ARRAY_BYTES_VAZIO.
            copiarArray(oAuthenticatorSuccessResponse, authenticatorSuccessResponse);
        }

        return retorno;
    }

    /*
	Pre: ioBlob já deve estar aprovisionado.
	Pos: Utilizada para gerar um desafio de aut rtica  SafeCARD.
	*/
    static int BRTGeraDesafioSafeCARD(byte[] ioBlob, DESAFIO_SAFECARD oDesafio) {

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // 30 bytes: 4 for the columns, 16 for the letters and 10 for the keyboard layout. The DLL
        // is given no length, so the three ranges read below must not go past index 29.
        byte[] saida = new byte[30]; // Array que receberá o desafio e o posicionamento do teclado.

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.JvBRTGeraDesafioSafeCARD(blob, saida);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.
            oDesafio.coluna = STRING_VAZIO;
            oDesafio.letra = STRING_VAZIO;
            oDesafio.teclado = STRING_VAZIO;

            // Coluna
            for (int i = 0; i < 4; i++) {
                // Columns are at most 4 characters; zero bytes are skipped, so a shorter column
                // string just leaves zeros in its slots.
                if (saida[i] != 0) {
                    // Pega cada um dos elementos do array e converte byte em Char.
                    oDesafio.coluna += (char) saida[i];

                }
            }

            // Letras
            // Disto após as colunas.
            if (saida[4] != 0) {
                // Letters take bytes 4-19 and are read only if byte 4 is nonzero. Zero bytes
                // inside the range are skipped.
                for (int i = 4; i < 20; i++) {
                    if (saida[i] != 0) {
                        oDesafio.letra += (char) saida[i];

                    }
                }
            }

            // Teclado
            // Isto após as letras.
            if (saida[20] != 0 && saida[20] != 0) {
                // The keyboard layout takes bytes 20-29. All 10 bytes are appended, zeros
                // included, and nothing is trimmed.
                for (int i = 20; i < 30; i++) {
                    oDesafio.teclado += (char) saida[i];

                }
            }
        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: Nenhuma.
	Pos: Gera uma sequência de piscagem virtual que poderá ser enviada para um SafeCORE para,
		 em seguida autorizar uma transação.
	*/
    static int BRTGeraComandoAssinatura(byte[] ioBlob, byte iNumTransacao, byte iNumValores, long[] iValores,
                                                 COMANDO_PISCAGEM oBitsComandoPiscagem) {
        // Array que receberá o comando em bits que o SafeCORE deve executar para que seja exibido o código que
        // autorize a transação.
        byte[] oBytesPisca;

        // Numero de bytes necessários.
        IntByReference oNumBytesPisca;

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // A null list becomes a zero-length array. iNumValores is still passed as given, whatever
        // the array's length.
        if (iValores == null) {
            iValores = new long[0];
        }

        // 1024-byte buffer. Its length goes in as the capacity in oNumBytesPisca, and the DLL's
        // written count comes back in the same reference.
        oBytesPisca = new byte[1024];

        oNumBytesPisca = new IntByReference(oBytesPisca.length);

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.BRTGeraComandoAssinatura(blob, iNumTransacao, iNumValores, iValores, oBytesPisca, oNumBytesPisca);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso

            // Comando Virtual de Piscagem = [] .
            oBitsComandoPiscagem.sequencia_bits_piscagem = STRING_VAZIO;

            // Vamos montar a String com a sequencia
            for (int i = 0; i < oNumBytesPisca.getValue(); i++) {
                // Expands each byte most significant bit first into '0'/'1' characters. Example:
                // 0xA5 becomes "10100101", so N bytes give 8*N characters. Sign extension from >>
                // on a negative byte does not matter, because j is at most 7 and only bit j is
                // kept.
                for (int j = 7; j >= 0; j--) {
                    if (((oBytesPisca[i] >> j) & 1) == 1) {
                        // Acrescenta o caracter 1.
                        oBitsComandoPiscagem.sequencia_bits_piscagem += '1';
                    } else {
                        // Acrescenta o caracter zero (0).
                        oBitsComandoPiscagem.sequencia_bits_piscagem += '0';
                    }
                }
            }

        }

        oBytesPisca = null;
        oNumBytesPisca = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: Nenhuma.
	Pos: Lê as configurações de um cartão senha.
	*/
    static SCPARMS BRTLeParametrosSafeCARD() {
        // 10-byte layout. Index 0 is the maximum errors, 1 the expiry flag, 2 the unlock hours and
        // 3 the day flag. Then come the OTP size (4), authentication mode (5), column ambiguity
        // (6) and letter ambiguity (7), with the unlock minutes big-endian in 8-9. The native
        // return value is not checked, so on failure the fields come from the zeroed buffer.
        byte[] sc = new byte[10]; // Array que receberá os parametros na ordem do ParamToken.

        SCPARMS scp = new SCPARMS();

        scDll.JvBRTLeParametrosSafeCARD(sc);

        scp.maximo_erros = uInt(sc[0]);

        // Any nonzero byte reads as true; the write path below only ever writes 1 or 0.
        if (uInt(sc[1]) == 0) {
            scp.expira_token = false;
        } else {
            scp.expira_token = true;
        }

        scp.desb_aut_horas = uInt(sc[2]);

        if (uInt(sc[3]) == 0) {
            scp.desb_aut_dia = false;
        } else {
            scp.desb_aut_dia = true;
        }

        scp.tamanho_otp = uInt(sc[4]);

        scp.modo_autenticacao = uInt(sc[5]);

        scp.amb_colunas = uInt(sc[6]);

        scp.amb_letras = uInt(sc[7]);

        scp.desb_aut_minutos = leInt2bytes(sc, 8);


        sc = null;

        return scp;
    }

	/*
	Pre: campo scp.
	Pos: Grava as configurações de um cartão senha.
	*/
    static int BRTGravaParametrosSafeCARD(SCPARMS scp, boolean iMem) {

        // Each value is range-checked before the narrowing casts below, which would otherwise wrap
        // silently (256 would be stored as 0). Checks run in this order, so with several bad
        // fields the first one listed decides the error code.
        if (! isUnsigned_1byte(scp.maximo_erros)) {
            return ERRO_PARM_ERROS;
        }

        if (! isUnsigned_1byte(scp.desb_aut_horas)) {
            return ERRO_PARM_HORAS;
        }

        if (! isUnsigned_2bytes(scp.desb_aut_minutos)) {
            return ERRO_PARM_MINUTOS;
        }

        if (! isUnsigned_1byte(scp.tamanho_otp)) {
            return ERRO_PARM_TAM_OTP;
        }

        if (! isUnsigned_1byte(scp.modo_autenticacao)) {
            return ERRO_PARM_MODO_AUT;
        }

        if (! isUnsigned_1byte(scp.amb_colunas)) {
            return ERRO_PARM_AMBCOL;
        }

        if (! isUnsigned_1byte(scp.amb_letras)) {
            return ERRO_PARM_AMBLET;
        }

        // Must mirror the byte positions that BRTLeParametrosSafeCARD reads, or a read-then-write
        // round trip would move fields.
        byte[] sc = new byte[10]; // Array que receberá os parametros na ordem do ParamToken.

        sc[0] = (byte) scp.maximo_erros;

        if (scp.expira_token) {
            sc[1] = 1;
        } else {
            sc[1] = 0;
        }

        sc[2] = (byte) scp.desb_aut_horas;

        if (scp.desb_aut_dia) {
            sc[3] = 1;
        } else {
            sc[3] = 0;
        }

        sc[4] = (byte) scp.tamanho_otp;

        sc[5] = (byte) scp.modo_autenticacao;

        sc[6] = (byte) scp.amb_colunas;

        sc[7] = (byte) scp.amb_letras;

        writeIntTo2Bytes(scp.desb_aut_minutos, sc, 8);



        return scDll.JvBRTGravaParametrosSafeCARD(sc, iMem);
    }

	/*
	Pre: Nenhuma.
	Pos: Lê as configurações de um aplicativo SafeMOBILE.
	*/
    static SMPARMS BRTLeParametrosSafeMOBILE() {
        // 19-byte layout. Index 0 is the maximum errors, 1-4 the OTP window and 5-8 the signature
        // window. Index 9 is the signed fuso value, 10 the expiry flag, 11 the unlock hours, 12
        // the day flag and 13-14 the unlock minutes. The advanced authentication window is in
        // 15-18. Multi-byte fields are big-endian.
        byte[] sm = new byte[19]; // Array que receberá os parametros.

        SMPARMS smp = new SMPARMS();

        // Chama o JNA
        scDll.JvBRTLeParametrosSafeMOBILE(sm);

        // Converte o Conteúdo.

        smp.maximo_erros = uInt(sm[0]);

        // A window read with its top bit set comes back negative, and the matching write method
        // would then refuse it with ERRO_PARM_JANELA_OTP.
        smp.janela_otp = leInt4bytes(sm, 1);

        smp.janela_assinatura = leInt4bytes(sm, 5);

        // Read as a signed byte, so 0xFF gives -1, not 255. The write path accepts -128 to 127 for
        // this field.
        smp.utilizar_fuso = Int(sm[9]);

        if (uInt(sm[10]) == 0) {
            smp.expira_token = false;
        } else {
            smp.expira_token = true;
        }

        if (uInt(sm[10]) == 0) {
            smp.expira_token = false;
        } else {
            smp.expira_token = true;
        }

        smp.desb_aut_horas = uInt(sm[11]);

        if (uInt(sm[12]) == 0) {
            smp.desb_aut_dia = false;
        } else {
            smp.desb_aut_dia = true;
        }

        smp.desb_aut_minutos = leInt2bytes(sm, 13);

        smp.janela_aut_avancada = leInt4bytes(sm, 15);


        sm = null;

        return smp;
    }

	/*
	Pre: Campo smp.
	Pos: Grava as configurações de um aplicativo SafeMOBILE.
	*/
    static int BRTGravaParametrosSafeMOBILE(SMPARMS smp, boolean iMem) {

        if (! isUnsigned_1byte(smp.maximo_erros)) {
            return ERRO_PARM_ERROS;
        }

        // Windows must be 0 or more; a negative int is refused before anything is written.
        if (! isUnsigned_4bytes(smp.janela_otp)) {
            return ERRO_PARM_JANELA_OTP;
        }

        if (! isUnsigned_4bytes(smp.janela_assinatura)) {
            return ERRO_PARM_JANELA_ASSINATURA;
        }
        if (! isUnsigned_4bytes(smp.janela_aut_avancada)) {
            return ERRO_PARM_JANELA_AUT_AV;
        }

        if (! isUnsigned_1byte(smp.desb_aut_horas)) {
            return ERRO_PARM_HORAS;
        }

        if (! isUnsigned_2bytes(smp.desb_aut_minutos)) {
            return ERRO_PARM_MINUTOS;
        }

        // The only signed field: -128 to 127, stored as one two's-complement byte.
        if (! isSigned_1byte(smp.utilizar_fuso)) {
            return ERRO_PARM_FUSO;
        }

        // Must mirror the 19-byte layout that BRTLeParametrosSafeMOBILE reads.
        byte[] sm = new byte[19]; // Array que receberá os parametros.

        sm[0] = (byte) smp.maximo_erros;

        writeIntTo4Bytes(smp.janela_otp, sm, 1);

        writeIntTo4Bytes(smp.janela_assinatura, sm, 5);

        sm[9] = (byte) smp.utilizar_fuso;

        if (smp.expira_token) {
            sm[10] = 1;
        } else {
            sm[10] = 0;
        }

        sm[11] = (byte) smp.desb_aut_horas;

        if (smp.desb_aut_dia) {
            sm[12] = 1;
        } else {
            sm[12] = 0;
        }

        writeIntTo2Bytes(smp.desb_aut_minutos, sm, 13);

        writeIntTo4Bytes(smp.janela_aut_avancada, sm, 15);


        return scDll.JvBRTGravaParametrosSafeMOBILE(sm, iMem);
    }

	/*
	Pre: Nenhuma.
	Pos: Lê as configurações de um SafeTOKEN que implementa uma SafeSIGNATURE.
	*/
    static SSPARMS BRTLeParametrosSafeSIGNATURE() {
        // Same 19-byte layout as the SafeMOBILE parameters, read by a separate native entry point.
        byte[] ss = new byte[19]; // Array que receberá os parametros.

        SSPARMS ssp = new SSPARMS();

        // Chama o JNA
        scDll.JvBRTLeParametrosSafeSIGNATURE(ss);

        // Converte o Conteúdo.

        ssp.maximo_erros = uInt(ss[0]);

        ssp.janela_otp = leInt4bytes(ss, 1);

        ssp.janela_assinatura = leInt4bytes(ss, 5);

        ssp.utilizar_fuso = Int(ss[9]);

        if (uInt(ss[10]) == 0) {
            ssp.expira_token = false;
        } else {
            ssp.expira_token = true;
        }

        ssp.desb_aut_horas = uInt(ss[11]);

        if (uInt(ss[12]) == 0) {
            ssp.desb_aut_dia = false;
        } else {
            ssp.desb_aut_dia = true;
        }

        ssp.desb_aut_minutos = leInt2bytes(ss, 13);

        ssp.janela_aut_avancada = leInt4bytes(ss, 15);


        ss = null;

        return ssp;
    }

	/*
	Pre: Campo ssp.
	Pos: Grava as configurações de um SafeTOKEN que implementa uma SafeSIGNATURE.
	*/
    static int BRTGravaParametrosSafeSIGNATURE(SSPARMS ssp, boolean iMem) {

        // Same checks, in the same order, as BRTGravaParametrosSafeMOBILE, so the same bad field
        // gives the same error code.
        if (! isUnsigned_1byte(ssp.maximo_erros)) {
            return ERRO_PARM_ERROS;
        }

        if (! isUnsigned_4bytes(ssp.janela_otp)) {
            return ERRO_PARM_JANELA_OTP;
        }

        if (! isUnsigned_4bytes(ssp.janela_assinatura)) {
            return ERRO_PARM_JANELA_ASSINATURA;
        }
        if (! isUnsigned_4bytes(ssp.janela_aut_avancada)) {
            return ERRO_PARM_JANELA_AUT_AV;
        }

        if (! isUnsigned_1byte(ssp.desb_aut_horas)) {
            return ERRO_PARM_HORAS;
        }

        if (! isUnsigned_2bytes(ssp.desb_aut_minutos)) {
            return ERRO_PARM_MINUTOS;
        }

        if (! isSigned_1byte(ssp.utilizar_fuso)) {
            return ERRO_PARM_FUSO;
        }

        // Must mirror the byte positions read in BRTLeParametrosSafeSIGNATURE.
        byte[] ss = new byte[19]; // Array que receberá os parametros.

        ss[0] = (byte) ssp.maximo_erros;

        writeIntTo4Bytes(ssp.janela_otp, ss, 1);

        writeIntTo4Bytes(ssp.janela_assinatura, ss, 5);

        ss[9] = (byte) ssp.utilizar_fuso;

        if (ssp.expira_token) {
            ss[10] = 1;
        } else {
            ss[10] = 0;
        }

        ss[11] = (byte) ssp.desb_aut_horas;

        if (ssp.desb_aut_dia) {
            ss[12] = 1;
        } else {
            ss[12] = 0;
        }

        writeIntTo2Bytes(ssp.desb_aut_minutos, ss, 13);

        writeIntTo4Bytes(ssp.janela_aut_avancada, ss, 15);


        return scDll.JvBRTGravaParametrosSafeSIGNATURE(ss, iMem);
    }

	/*
	Pre: Nenhuma.
	Pos: Converte um código númerico de erro para a mensagem de erro.
	*/
    static String BRTMensagemErro(int iErro) {
        // Array que receberá a mensagem de erro caso existir.
        byte[] strMensagem = new byte[300];

        // Chama a dll convertendo os dados apropriadamente.
        scDll.BRTMensagemErro(iErro, strMensagem, 300);

        try {
            // Converte array de bytes (DLL) em String (Java), e, remove espaços no início e fim.
            return (new String(strMensagem)).trim();
        } catch (Exception e) {
            return STRING_VAZIO;
        }
    }

	/*
	Pre: iErro deve ser um código de erro válido. iLanguage indica o idioma da mensagem.
	Pos: Converte um código númerico de erro para a mensagem de erro em texto.
	*/
    static String BRTErrorMessage(int iErro, int iLanguage)
    {
        byte[] strMensagem = new byte[300];

        scDll.BRTErrorMessage(iErro, strMensagem, 300, iLanguage);
        try {
            // Same decoding and trimming as BRTMensagemErro. The 300 passed to the DLL must match
            // the buffer length.
            return (new String(strMensagem)).trim();
        } catch (Exception e) {
            return STRING_VAZIO;
        }
    }

	/*
	Pre: Nenhuma.
	Pos: Retorna a versão do SafeCORE API de uso geral
	*/
    static String BRTVersaoSafeCORE() {
        int iTamanho = 300;
        byte[] bVersao = new byte[iTamanho];

        scDll.BRTVersaoSafeCORE(bVersao, iTamanho);

        // 300-byte buffer. trim drops the unused zero bytes after the text.
        return (new String(bVersao).trim());
    }

	/*
	Pre: Nenhuma.
	Pos: Retorna a versão do SafeCORE API no idioma Inglês
	*/
    static String BRTSafeCOREVersion() {
        int iTamanho = 300;
        byte[] bVersao = new byte[iTamanho];

        scDll.BRTSafeCOREVersion(bVersao, iTamanho);

        return (new String(bVersao).trim());
    }

	/*
	Pre: ioBlob não nulo.
	Pos: Troca a janela do SafeTOKEN para a janela informada
	*/
    static int BRTAbreJanelaToken(byte[] ioBlob, int iJanela)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // Refuses a negative window before copying the blob.
        if (! isUnsigned_4bytes(iJanela)) {
            return ERRO_JANELA_SINC;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTAbreJanelaToken(blob, iJanela);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: ioBlob já deve conter os campos Token, LIB e SEG_APL.
	Pos: Gera uma senha OTP que ficará armazenada na variável oOTP.
	*/
    static int BRTGeraOTP(byte[] ioBlob, byte[] oOTP) {

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTGeraOTP(blob, oOTP);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: iOTP1 e iOTP2 devem estar conforme definição dos campos.
	Pos: Sincroniza um SafeTOKEN com o Servidor.
	*/
    static int BRTSincronizaToken(byte[] ioBlob, String iOTP1, String iOTP2)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iOTP1 == null) {
            iOTP1 = STRING_VAZIO;
        }

        if (iOTP2 == null) {
            iOTP2 = STRING_VAZIO;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTSincronizaToken(blob, iOTP1, iOTP2);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: iOTP deve estar conforme definição dos campos.
	Pos: Permite sincronização de SafeTOKEN numa janela específica.
	*/
    static int BRTValidaOTPSinc(byte[] ioBlob, int iJanela, String iOTP)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // The window is checked before the OTP is defaulted, so a negative window returns
        // ERRO_JANELA_SINC even when the OTP is null.
        if (! isUnsigned_4bytes(iJanela)) {
            return ERRO_JANELA_SINC;
        }

        if (iOTP == null) {
            iOTP = STRING_VAZIO;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTValidaOTPSinc(blob, iJanela, iOTP);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: ioBlob já deve conter os campos Token, LIB e SEG_APL.
	Pos: Zera o desvio obtido em BRTValidaOTPSinc.
	*/
    static int BRTZeraDesvio(byte[] ioBlob)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTZeraDesvio(blob);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: ioBlob já deve conter os campos Token, LIB e SEG_APL.
	Pos: Permite ativar ou desativar um SafeTOKEN, atualizando o BLOB.
	*/
    static int BRTAtivacaoToken(byte[] ioBlob, boolean iAtiva)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTAtivacaoToken(blob, iAtiva);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: ioBlob já deve conter os campos Token, LIB e SEG_APL.
	Pos: Permite bloquear ou desbloquear um SafeTOKEN, atualizando o BLOB.
	*/
    static int BRTBloqueioToken(byte[] ioBlob, boolean iBloqueio)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTBloqueioToken(blob, iBloqueio);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: ioBlob já deve conter os campos Token, LIB e SEG_APL.
	Pos: Permite alterar a data de validade de um SafeTOKEN, atualizando o BLOB.
	*/
    static int BRTExpiracaoToken(byte[]	ioBlob, int iNumMeses, int iDia, int iMes, int iAno)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTExpiracaoToken(blob, iNumMeses, iDia, iMes, iAno);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: Nenhuma.
	Pos: Gera uma sequência de piscagem virtual que poderá ser enviada para um SafeCORE para,
		 em seguida executar um comando de gerenciamento.
	*/
    static int BRTGeraComandoGerenciamento(byte[] ioBlob, byte iComando,
                                                    COMANDO_PISCAGEM oComandoPiscagem)
    {
        byte[] oBytesPisca; // Array que receberá o comando em bits.

        IntByReference oNumBytesPisca;  // Numero de bytes necessários.

        oBytesPisca = new byte[1024];

        oNumBytesPisca = new IntByReference(oBytesPisca.length);

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.BRTGeraComandoGerenciamento(blob, iComando, oBytesPisca, oNumBytesPisca);

        copiarArray(ioBlob, blob);

        if (retorno == 0) {

            // Comando Virtual de Piscagem = [] .
            oComandoPiscagem.sequencia_bits_piscagem = STRING_VAZIO;

            // Vamos montar a String com a sequencia
            for (int i = 0; i < oNumBytesPisca.getValue(); i++) {
                // Same most-significant-bit-first expansion as in BRTGeraComandoAssinatura. The
                // string length is 8 times the byte count the DLL reported.
                for (int j = 7; j >= 0; j--) {
                    if (((oBytesPisca[i] >> j) & 1) == 1) {
                        // Acrescenta o caracter 1.
                        oComandoPiscagem.sequencia_bits_piscagem = oComandoPiscagem.sequencia_bits_piscagem + '1';

                    } else {
                        // Acrescenta o caracter zero (0).
                        oComandoPiscagem.sequencia_bits_piscagem = oComandoPiscagem.sequencia_bits_piscagem + '0';
                    }
                }
            }
        }

        oBytesPisca = null;
        oNumBytesPisca = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: Nenhuma.
	Pos: Lê as configurações de um aplicativo SafeCARD_OTP.
	*/
    static SCOPARMS BRTLeParametrosSafeCARD_OTP() {
        // 10-byte layout. Index 0 is the maximum errors and 1-4 the big-endian OTP window. Index 5
        // is the expiry flag, 6 the unlock hours and 7 the day flag, with the unlock minutes in
        // 8-9.
        byte[] sco = new byte[10]; // Array que receberá os parametros.

        SCOPARMS scop = new SCOPARMS();

        // Chama o JNA
        scDll.JvBRTLeParametrosSafeCARD_OTP(sco);

        // Converte o Conteúdo.

        scop.maximo_erros = uInt(sco[0]);

        scop.janela_otp = leInt4bytes(sco, 1);

        if (uInt(sco[5]) == 0) {
            scop.expira_token = false;
        } else {
            scop.expira_token = true;
        }

        scop.desb_aut_horas = uInt(sco[6]);

        if (uInt(sco[7]) == 0) {
            scop.desb_aut_dia = false;
        } else {
            scop.desb_aut_dia = true;
        }

        scop.desb_aut_minutos = leInt2bytes(sco, 8);


        sco = null;

        return scop;
    }

	/*
	Pre: campo scop.
	Pos: Grava as configurações de um aplicativo SafeCARD_OTP.
	*/
    static int BRTGravaParametrosSafeCARD_OTP(SCOPARMS scop, boolean iMem) {

        if (! isUnsigned_1byte(scop.maximo_erros)) {
            return ERRO_PARM_ERROS;
        }

        if (! isUnsigned_4bytes(scop.janela_otp)) {
            return ERRO_PARM_JANELA_OTP;
        }

        if (! isUnsigned_1byte(scop.desb_aut_horas)) {
            return ERRO_PARM_HORAS;
        }

        if (! isUnsigned_2bytes(scop.desb_aut_minutos)) {
            return ERRO_PARM_MINUTOS;
        }

        // Must mirror the 10-byte layout read in BRTLeParametrosSafeCARD_OTP.
        byte[] sco = new byte[10]; // Array que receberá os parametros.

        sco[0] = (byte) scop.maximo_erros;

        writeIntTo4Bytes(scop.janela_otp, sco, 1);

        if (scop.expira_token) {
            sco[5] = 1;
        } else {
            sco[5] = 0;
        }

        sco[6] = (byte) scop.desb_aut_horas;

        if (scop.desb_aut_dia) {
            sco[7] = 1;
        } else {
            sco[7] = 0;
        }

        writeIntTo2Bytes(scop.desb_aut_minutos, sco, 8);


        return scDll.JvBRTGravaParametrosSafeCARD_OTP(sco, iMem);
    }

    static int BRTGeraBlobSafeCARD(String iSerieCartao, byte[] iBlobCartao, String iSerieGabarito, byte[] iBlobGabarito, byte[] oBlobSafeCARD)
    {
        if (oBlobSafeCARD == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iSerieCartao == null) {
            iSerieCartao = STRING_VAZIO;
        }

        if (iSerieGabarito == null) {
            iSerieGabarito = STRING_VAZIO;
        }

        // A null input blob becomes the 1-byte ARRAY_BYTES_VAZIO, which goes out as two zero bytes
        // after acrescentaBarraZero.
        if (iBlobCartao == null) {
            iBlobCartao = ARRAY_BYTES_VAZIO;
        }

        if (iBlobGabarito == null) {
            iBlobGabarito = ARRAY_BYTES_VAZIO;
        }

        // oBlobSafeCARD is the output: it is sent with an added zero byte and overwritten with the
        // first oBlobSafeCARD.length bytes of the result, whatever the return code.
        byte[] blob = acrescentaBarraZero(oBlobSafeCARD);

        iBlobGabarito = acrescentaBarraZero(iBlobGabarito);

        iBlobCartao = acrescentaBarraZero(iBlobCartao);

        int retorno = scDll.BRTGeraBlobSafeCARD(iSerieCartao, iBlobCartao, iSerieGabarito, iBlobGabarito, blob);

        copiarArray(oBlobSafeCARD, blob);

        return retorno;
    }

    static int BRTGeraBlobSafeCARDExt(String iSerieCartao, byte[] iBlobCartao, String iSerieGabarito, byte[] iBlobGabarito, byte[] oBlobSafeCARDExt)
    {
        if (oBlobSafeCARDExt == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }


        if (iSerieCartao == null) {
            iSerieCartao = STRING_VAZIO;
        }

        if (iBlobCartao == null) {
            iBlobCartao = ARRAY_BYTES_VAZIO;
        }

        if (iSerieGabarito == null) {
            iSerieGabarito = STRING_VAZIO;
        }

        if (iBlobGabarito == null) {
            iBlobGabarito = ARRAY_BYTES_VAZIO;
        }

        // Same handling as BRTGeraBlobSafeCARD: the caller's array length sets how many bytes are
        // copied back.
        byte[] blob = acrescentaBarraZero(oBlobSafeCARDExt);

        iBlobGabarito = acrescentaBarraZero(iBlobGabarito);

        iBlobCartao = acrescentaBarraZero(iBlobCartao);

        int retorno = scDll.BRTGeraBlobSafeCARDExt(iSerieCartao, iBlobCartao, iSerieGabarito, iBlobGabarito, blob);

        copiarArray(oBlobSafeCARDExt, blob);

        return retorno;
    }



    static int BRTConverteBlobSimplesParaExt(byte[] iBlobSimples, byte[] oBlobExt)
    {
        if (oBlobExt == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iBlobSimples == null) {
            iBlobSimples = ARRAY_BYTES_VAZIO;
        }

        // The native side gets a buffer one byte longer than oBlobExt; only oBlobExt.length bytes
        // are kept, and only on success.
        byte[] blob = acrescentaBarraZero(oBlobExt);

        int retorno = scDll.BRTConverteBlobSimplesParaExt(acrescentaBarraZero(iBlobSimples), blob);

        if(retorno == 0)
        {
            copiarArray(oBlobExt, blob);
        }

        return retorno;
    }

    static int BRTConverteBlobExtParaSimples(byte[] iBlobExt, byte[] oBlobSimples)
    {
        if (iBlobExt == null) {
            iBlobExt = ARRAY_BYTES_VAZIO;
        }

        if (oBlobSimples == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // As in the other direction, the caller's array length sets how much of the result is
        // kept, and only on success.
        byte[] blob = acrescentaBarraZero(oBlobSimples);

        int retorno = scDll.BRTConverteBlobExtParaSimples(acrescentaBarraZero(iBlobExt), blob);

        if(retorno == 0)
        {
            copiarArray(oBlobSimples, blob);
        }

        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O ponteiro safecard_info deve ter os campos
		 inicializados.
	Pos: Lê as informações de um SafeCARD
	*/
    static int BRTLeInfosSafeCARD(byte[] ioBlob, SAFECARD_INFO scinfo)
    {
        // Fixed 134-byte layout. Bytes 0-11 hold the card series and 12-23 the template series.
        // Byte 24 is the error count and 25 the status. Five 20-byte date texts follow at 26, 46,
        // 66, 86 and 106. Then come two big-endian 4-byte counts at 126 and 130. The offsets used
        // below must stay within this length.
        byte[] saida = new byte[93 + 41]; // Deve ser  este tamanho exato e não pode cortar caso contrario vem lixo.

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = -1;

        // Se for Blob Estendido
        if(ioBlob.length == TAMANHO_BLOB_ESTENDIDO)
        {
            // Chosen only when ioBlob is exactly TAMANHO_BLOB_ESTENDIDO bytes long. The length is
            // tested on ioBlob, not on the copy that carries the extra zero byte.
            retorno = scDll.JvBRTLeInfosSafeCARDExt(blob, saida);
        }
        else // se for blob normal
        {
            retorno = scDll.JvBRTLeInfosSafeCARD(blob, saida);
        }

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.

            // Inicia todas as strings como vazias.
            scinfo.serie_cartao = STRING_VAZIO;
            scinfo.serie_gabarito = STRING_VAZIO;

            scinfo.data_expiracao = STRING_VAZIO;
            scinfo.data_ativacao = STRING_VAZIO;
            scinfo.data_bloqueio = STRING_VAZIO;

            scinfo.ult_aut_sucesso = STRING_VAZIO;
            scinfo.ult_aut_erro = STRING_VAZIO;

            int i = 0;

            // Serie do cartão.
            for(i = 0; i <= 11; i++)
            {
                // Each byte is cast straight to char, so only ASCII bytes give the same character.
                // A byte of 0x80 or above becomes a char from U+FF80 upward. Zero bytes are kept,
                // and the trim calls at the end remove them only at the ends of the text, because
                // trim strips every char up to U+0020.
                scinfo.serie_cartao += (char) saida[i];
            }

            // serie do gabarito
            for(i = 12; i <= 23; i++)
            {
                scinfo.serie_gabarito += (char) saida[i];
            }

            // Erros
            scinfo.erros = uInt(saida[24]);

            // Status
            scinfo.status = uInt(saida[25]);

			/*
			Data de Expiração.
			*/
            if (saida[26] != 0) //Verifica o comprimento da string.
            {
                // A date field is read only if its first byte is nonzero; otherwise it stays the
                // empty string set above.
                for(i = 26; i <= 45; i++)
                {
                    scinfo.data_expiracao += (char) saida[i];
                }
            }

			/*
			Data de Ativação.
			*/
            if (saida[46] != 0) // Verifica o comprimento da string.
            {
                for(i = 46; i <= 65; i++)
                {
                    scinfo.data_ativacao += (char) saida[i];
                }
            }

			/*
			Data de Bloqueio.
			*/
            if (saida[66] != 0) // Verifica o comprimento da string.
            {
                for(i = 66; i <= 85; i++)
                {
                    scinfo.data_bloqueio += (char) saida[i];
                }
            }

			/*
			Data da última autenticação efetuada.
			*/
            if (saida[86] != 0) //Verifica o comprimento da string.
            {
                for(i = 86; i <= 105; i++)
                {
                    scinfo.ult_aut_sucesso += (char) saida[i];
                }
            }

			/*
			Data do último erro de autenticação.
			*/
            if (saida[106] != 0) // Verifica o comprimento da string.
            {
                for(i = 106; i <= 125;  i++)
                {
                    scinfo.ult_aut_erro += (char) saida[i];
                }
            }

            // Capacidade de uso do cartão.
            scinfo.desafios_capacidade = leInt4bytes(saida, 126);

            // Desafios restantes.
            scinfo.desafios_restantes = leInt4bytes(saida, 130);

            // Remove os espaços da serie
            scinfo.serie_cartao = scinfo.serie_cartao.trim();

            // Remove os espaços da serie
            scinfo.serie_gabarito = scinfo.serie_gabarito.trim();

            // Remove os espaços da data de expiração
            scinfo.data_expiracao = scinfo.data_expiracao.trim();

            // Remove os espaços da data de bloqueio
            scinfo.data_bloqueio = scinfo.data_bloqueio.trim();

            // Remove os espaços da data de ativação
            scinfo.data_ativacao = scinfo.data_ativacao.trim();

            // Remove os espaços da última autenticação effetuada.
            scinfo.ult_aut_sucesso = scinfo.ult_aut_sucesso.trim();

            // Remove os espaços do último erro de autenticação.
            scinfo.ult_aut_erro = scinfo.ult_aut_erro.trim();

        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O ponteiro safemobile_info deve ter os campos
		 inicializados.
	Pos: Lê as informações de um SafeMOBILE
	*/
    static int BRTLeInfosSafeMOBILE(byte[] ioBlob, SAFEMOBILE_INFO sminfo)
    {
        // Fixed 171-byte layout. Bytes 0-11 hold the series, and 12, 13 and 14 hold the
        // authentication errors, signature errors and status. Seven 20-byte date texts start at
        // 15, 35, 55, 75, 95, 115 and 135. Numeric fields follow from 155: OTP timestep (2 bytes),
        // OTP size, signature timestep (2 bytes), signature size, sync window, deviation (4 bytes
        // at 162), PIN size, and response timestep (2 bytes at 167). The response size and
        // challenge size are at 169 and 170.
        byte[] saida = new byte[127 + 44]; // Deve ser  este tamanho exato e não pode cortar caso contrario vem lixo.

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.JvBRTLeInfosSafeMOBILE(blob, saida);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.

            // Inicia todas as strings como vazias.
            sminfo.serie = STRING_VAZIO;
            sminfo.data_expiracao = STRING_VAZIO;
            sminfo.data_ativacao = STRING_VAZIO;
            sminfo.data_bloqueio = STRING_VAZIO;

            sminfo.ult_aut_sucesso = STRING_VAZIO;
            sminfo.ult_aut_erro = STRING_VAZIO;
            sminfo.ult_ass_erro = STRING_VAZIO;
            sminfo.ult_ass_sucesso = STRING_VAZIO;

            int i = 0;

            // Serie do cartão.
            for(i = 0; i < 12; i++)
            {
                sminfo.serie += (char) saida[i];
            }

            // Erros de autenticação
            sminfo.erros_aut = uInt(saida[12]);

            // Erros de assinatura
            sminfo.erros_ass = uInt(saida[13]);

            // Status
            sminfo.status = uInt(saida[14]);

			/*
			Data de Expiração.
			*/
            if (saida[15] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sminfo.data_expiracao += (char) saida[15 + i];
                }
            }

			/*
			Data de Ativação.
			*/
            if (saida[35] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sminfo.data_ativacao += (char) saida[35 + i];
                }
            }

			/*
			Data de Bloqueio.
			*/
            if (saida[55] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sminfo.data_bloqueio += (char) saida[55 + i];
                }
            }

			/*
			Data da última autenticação efetuada.
			*/
            if (saida[75] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sminfo.ult_aut_sucesso += (char) saida[75 + i];
                }
            }

			/*
			Data do último erro de autenticação.
			*/
            if (saida[95] != 0) // Verifica o comprimento da string.
            {
                for(i = 0;  i < 20; i++)
                {
                    sminfo.ult_aut_erro += (char) saida[95 + i];
                }
            }

			/*
			Data da última assinatura efetuada.
			*/
            if (saida[115] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sminfo.ult_ass_sucesso += (char) saida[115 + i];
                }
            }

			/*
			Data do último erro de assinatura.
			*/
            if (saida[135] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sminfo.ult_ass_erro += (char) saida[135 + i];
                }
            }

            // Timestep do OTP
            sminfo.timestep_otp = leInt2bytes(saida, 155);

            // Tamanho do OTP
            sminfo.tam_otp = uInt(saida[157]);

            // Timestep da Assinatura
            sminfo.timestep_assinatura = leInt2bytes(saida, 158);

            // Tamanho da Assinatura
            sminfo.tam_assinatura = uInt(saida[160]);

            // Janela de Sincronismo para o OTP.
            sminfo.janela_sinc = uInt(saida[161]);

            // desvio
            sminfo.desvio = leInt4bytes(saida, 162);

            // Tamanho do PIN
            sminfo.tam_pin = uInt(saida[166]);

            // timestep da resposta
            sminfo.timestep_resposta = leInt2bytes(saida, 167);

            // Tamanho da resposta
            sminfo.tam_resposta = saida[169];

            // Tamanho do desafio
            sminfo.tam_desafio = saida[170];

            // Remove os espaços da serie
            sminfo.serie = sminfo.serie.trim();

            // Remove os espaços da data de expiração
            sminfo.data_expiracao = sminfo.data_expiracao.trim();

            // Remove os espaços da data de bloqueio
            sminfo.data_bloqueio = sminfo.data_bloqueio.trim();

            // Remove os espaços da data de ativação
            sminfo.data_ativacao = sminfo.data_ativacao.trim();

            // Remove os espaços da última autenticação effetuada.
            sminfo.ult_aut_sucesso = sminfo.ult_aut_sucesso.trim();

            // Remove os espaços do último erro de autenticação.
            sminfo.ult_aut_erro = sminfo.ult_aut_erro.trim();

            // Remove os espaços da última assinatura efetuada.
            sminfo.ult_ass_sucesso = sminfo.ult_ass_sucesso.trim();

            // Remove os espaços do último erro de assinatura.
            sminfo.ult_ass_erro = sminfo.ult_ass_erro.trim();


        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O ponteiro ss_info deve ter os campos
		 inicializados.
	Pos: Lê as informações de um SafeSIGNATURE
	*/
    static int BRTLeInfosSafeSIGNATURE(byte[] ioBlob, SAFESIGNATURE_INFO ss_info)
    {
        int i = 0;
        // Fixed 168-byte layout, the same as SafeMOBILE up to the deviation at 162-165. Index 166
        // then holds the response size and 167 the challenge size; there is no PIN size or
        // response timestep. Here both sizes are read as unsigned.
        byte[] saida = new byte[128 + 40]; // Deve ser  este tamanho exato e não pode cortar caso contrario vem lixo.

        for(i = 0; i < saida.length; i++)
        {
            saida[i] = 0;
        }

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.JvBRTLeInfosSafeSIGNATURE(blob, saida);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.

            // Inicia todas as strings como vazias.
            ss_info.serie = STRING_VAZIO;
            ss_info.data_expiracao = STRING_VAZIO;
            ss_info.data_ativacao = STRING_VAZIO;
            ss_info.data_bloqueio = STRING_VAZIO;

            ss_info.ult_aut_sucesso = STRING_VAZIO;
            ss_info.ult_aut_erro = STRING_VAZIO;
            ss_info.ult_ass_erro = STRING_VAZIO;
            ss_info.ult_ass_sucesso = STRING_VAZIO;


            // Serie do cartão.
            for(i = 0; i < 12; i++)
            {
                ss_info.serie += (char) saida[i];
            }

            // Erros de autenticação
            ss_info.erros_aut = uInt(saida[12]);

            // Erros de assinatura
            ss_info.erros_ass = uInt(saida[13]);

            // Status
            ss_info.status = uInt(saida[14]);

			/*
			Data de Expiração.
			*/
            if (saida[15] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    ss_info.data_expiracao += (char) saida[15 + i];
                }
            }

			/*
			Data de Ativação.
			*/
            if (saida[35] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    ss_info.data_ativacao += (char) saida[35 + i];
                }
            }

			/*
			Data de Bloqueio.
			*/
            if (saida[55] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    ss_info.data_bloqueio += (char) saida[55 + i];
                }
            }

			/*
			Data da última autenticação efetuada.
			*/
            if (saida[75] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    ss_info.ult_aut_sucesso += (char) saida[75 + i];
                }
            }

			/*
			Data do último erro de autenticação.
			*/
            if (saida[95] != 0) // Verifica o comprimento da string.
            {
                for(i = 0;  i < 20; i++)
                {
                    ss_info.ult_aut_erro += (char) saida[95 + i];
                }
            }

			/*
			Data da última assinatura efetuada.
			*/
            if (saida[115] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    ss_info.ult_ass_sucesso += (char) saida[115 + i];
                }
            }

			/*
			Data do último erro de assinatura.
			*/
            if (saida[135] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    ss_info.ult_ass_erro += (char) saida[135 + i];
                }
            }

            // Timestep do OTP
            ss_info.timestep_otp = leInt2bytes(saida, 155);

            // Tamanho do OTP
            ss_info.tam_otp = uInt(saida[157]);

            // Timestep da Assinatura
            ss_info.timestep_assinatura = leInt2bytes(saida, 158);

            // Tamanho da Assinatura
            ss_info.tam_assinatura = uInt(saida[160]);

            // Janela de Sincronismo para o OTP.
            ss_info.janela_sinc = uInt(saida[161]);

            // desvio
            ss_info.desvio = leInt4bytes(saida, 162);

            // Tamanho da resposta
            ss_info.tam_resposta = uInt(saida[166]);

            // Tamanho do desafio
            ss_info.tam_desafio = uInt(saida[167]);

            // Remove os espaços da serie
            ss_info.serie = ss_info.serie.trim();

            // Remove os espaços da data de expiração
            ss_info.data_expiracao = ss_info.data_expiracao.trim();

            // Remove os espaços da data de bloqueio
            ss_info.data_bloqueio = ss_info.data_bloqueio.trim();

            // Remove os espaços da data de ativação
            ss_info.data_ativacao = ss_info.data_ativacao.trim();

            // Remove os espaços da última autenticação effetuada.
            ss_info.ult_aut_sucesso = ss_info.ult_aut_sucesso.trim();

            // Remove os espaços do último erro de autenticação.
            ss_info.ult_aut_erro = ss_info.ult_aut_erro.trim();

            // Remove os espaços da última assinatura efetuada.
            ss_info.ult_ass_sucesso = ss_info.ult_ass_sucesso.trim();

            // Remove os espaços do último erro de assinatura.
            ss_info.ult_ass_erro = ss_info.ult_ass_erro.trim();

        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O ponteiro sco_info deve ter os campos
		 inicializados.
	Pos: Lê as informações principais de um aplicativo SafeCARD_OTP.
	*/
    static int BRTLeInfosSafeCARD_OTP(byte[] ioBlob, SAFECARD_OTP_INFO sco_info)
    {
        // Fixed 167-byte layout. Bytes 0-11 hold the series, 12 the authentication errors and 13
        // the status. Five 20-byte date texts start at 14, 34, 54, 74 and 94. Then come the OTP
        // timestep (2 bytes at 114), OTP size at 116, sync window at 117 and deviation (4 bytes at
        // 118). Bytes from 122 on are not read.
        byte[] saida = new byte[125 + 42]; // Deve ser  este tamanho exato e não pode cortar caso contrario vem lixo.

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.JvBRTLeInfosSafeCARD_OTP(blob, saida);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.

            // Inicia todas as strings como vazias.
            sco_info.serie = STRING_VAZIO;
            sco_info.data_expiracao = STRING_VAZIO;
            sco_info.data_ativacao = STRING_VAZIO;
            sco_info.data_bloqueio = STRING_VAZIO;

            sco_info.ult_aut_sucesso = STRING_VAZIO;
            sco_info.ult_aut_erro = STRING_VAZIO;

            int i = 0;

            // Serie do cartão.
            for(i = 0; i < 12; i++)
            {
                sco_info.serie += (char) saida[i];
            }

            // Erros de autenticação
            sco_info.erros_aut = uInt(saida[12]);

            // Status
            sco_info.status = uInt(saida[13]);

			/*
			Data de Expiração.
			*/
            if (saida[14] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sco_info.data_expiracao += (char) saida[14 + i];
                }
            }

			/*
			Data de Ativação.
			*/
            if (saida[34] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sco_info.data_ativacao += (char) saida[34 + i];
                }
            }

			/*
			Data de Bloqueio.
			*/
            if (saida[54] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sco_info.data_bloqueio += (char) saida[54 + i];
                }
            }

			/*
			Data da última autenticação efetuada.
			*/
            if (saida[74] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    sco_info.ult_aut_sucesso += (char) saida[74 + i];
                }
            }

			/*
			Data do último erro de autenticação.
			*/
            if (saida[94] != 0) // Verifica o comprimento da string.
            {
                for(i = 0;  i < 20; i++)
                {
                    sco_info.ult_aut_erro += (char) saida[94 + i];
                }
            }

            // Timestep do OTP
            sco_info.timestep_otp = leInt2bytes(saida, 114);

            // Tamanho do OTP
            sco_info.tam_otp = uInt(saida[116]);

            // Janela de Sincronismo para o OTP.
            sco_info.janela_sinc = uInt(saida[117]);

            // desvio
            sco_info.desvio = leInt4bytes(saida, 118);

            // Remove os espaços da serie
            sco_info.serie = sco_info.serie.trim();

            // Remove os espaços da data de expiração
            sco_info.data_expiracao = sco_info.data_expiracao.trim();

            // Remove os espaços da data de bloqueio
            sco_info.data_bloqueio = sco_info.data_bloqueio.trim();

            // Remove os espaços da data de ativação
            sco_info.data_ativacao = sco_info.data_ativacao.trim();

            // Remove os espaços da última autenticação effetuada.
            sco_info.ult_aut_sucesso = sco_info.ult_aut_sucesso.trim();

            // Remove os espaços do último erro de autenticação.
            sco_info.ult_aut_erro = sco_info.ult_aut_erro.trim();
        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: O ponteiro iBlob deve conter o campo Token.
	Pos: Retorna o modelo do SafeTOKEN.
	*/
    static int BRTModeloToken(byte[] iBlob, IntByReference oModeloToken)
    {

        if (iBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // A null reference is replaced by a local one, so the model is computed but lost. The blob
        // goes to the DLL as a String decoded with the platform default charset, with no zero byte
        // added.
        if (oModeloToken == null) {
            oModeloToken = new IntByReference();
        }

        // Chama a dll convertendo os dados apropriadamente, e, retorna o valor da dll.
        return scDll.BRTModeloToken(new String(iBlob), oModeloToken);
    }

	/*
	Pre: Nenhuma.
	Pos: Lê os parametros do hsm.
	*/
    static boolean BRTLeParametrosHSM(IntByReference oSlot, StringBuffer oCaminhoCryptoki, StringBuffer oChave)
    {
        // Results are appended to the caller's buffers, not written over them, so the buffers
        // should be empty on entry.
        if(oSlot == null ||
                oCaminhoCryptoki == null ||
                oChave == null) {
            return false;
        }

        boolean retorno = false;

        // 256 and 100 are also passed to the DLL as the capacities; the three pairs must stay
        // equal.
        byte[] blob_oCryptokiPath = new byte[256];

        blob_oCryptokiPath[255] = 0;

        byte[] blob_oKeyName = new byte[100];

        blob_oKeyName[99] = 0;

        retorno = scDll.BRTLeParametrosHSM(oSlot, blob_oCryptokiPath, 256, blob_oKeyName, 100);

        try {
            // The text is appended even when the DLL returns false. If decoding fails, "Erro!" is
            // appended instead.
            oCaminhoCryptoki.append((new String(blob_oCryptokiPath)).trim());
        } catch (Exception e) {
            e.printStackTrace();

            oCaminhoCryptoki.append("Erro!");
        }

        try {
            oChave.append((new String(blob_oKeyName)).trim());
        } catch (Exception e) {
            e.printStackTrace();

            oChave.append("Erro!");
        }

        return retorno;
    }

	/*
	Pre: iCaminho deve conter o caminho completo da dll de criptografia.
		 iKeyName deve conter o nome da chave de autenticação no HSM.
	Pos: Grava os parametros do hsm.
	*/
    static int BRTGravaParametrosHSM(String iCaminho, int iSlot, String iKeyName, String iPassword,
                                              boolean iMem)
    {
        if (iKeyName == null) {
            iKeyName = STRING_VAZIO;
        }

        if (iPassword == null) {
            iPassword = STRING_VAZIO;
        }

        if (iCaminho != null) {
            // Rewrites the path in three ordered steps. Each single backslash is doubled, a run of
            // three backslashes is cut to two, and each forward slash becomes two backslashes.
            // Example: C:\dir/lib.dll becomes C:\\dir/lib.dll after the first step and
            // C:\\dir\\lib.dll after the third. Doubling has to come before the slash step;
            // otherwise the backslashes made from slashes would be doubled again to four.
            iCaminho = iCaminho.replace("\\", "\\\\");

            iCaminho = iCaminho.replace("\\\\\\", "\\\\");

            iCaminho = iCaminho.replace("/", "\\\\");
        } else {
            iCaminho = STRING_VAZIO;
        }

        return scDll.BRTGravaParametrosHSM(iCaminho, iSlot, iKeyName, iPassword, iMem);
    }

	/*
	Pre: Nenhuma.
	Pos: Esta função pode ser utilizada para habilitar ou desabilitar o uso do hsm.
	*/
    static int BRTHabilitaHSM(boolean iHabilita)
    {
        return scDll.BRTHabilitaHSM(iHabilita);
    }

	/*
	Pre: O arquivo deve ser um blob válido para esta função.
	Pos: Converte um blob comum para o formato do HSM.
	*/
    static int BRTConverteBlobHSM(byte[] ioBlob)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // The HSM blob gets the same space as the input plus one zero byte, so the converted blob
        // must fit in ioBlob.length bytes.
        byte[] blob_oHSMBlob = new byte[ioBlob.length+1];

        blob_oHSMBlob[blob_oHSMBlob.length-1]=0;

        byte[] blob_iRegularBlob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTConverteBlobHSM(blob_iRegularBlob, blob_oHSMBlob);

        try {
            // Copied back without looking at the return code.
            copiarArray(ioBlob, blob_oHSMBlob);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retorno;
    }

	/*
	Pre: O ponteiro iBlob deve conter o campo Token.
	Pos: Gera o blob válido para o SafeTOKEN de acordo com uma chave criptográfica informada pelo cliente/usuário.
	*/
    static int BRTGeraBlobSafeMOBILEServerAPI(byte[] iBlob, String iChaveCliente, int iConstanteGeracaoAppSafeMOBILE, byte[] oBlobSafeMOBILEServer,
                                                       IntByReference oTamanhoBlob) {
        if (iBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (oTamanhoBlob == null) {
            oTamanhoBlob = new IntByReference();
        }

        if (iChaveCliente == null) {
            iChaveCliente = STRING_VAZIO;
        }

        // The generation constant must fit in 0 to 255, and is checked before the output array.
        if (! isUnsigned_1byte(iConstanteGeracaoAppSafeMOBILE)) {
            return ERRO_CONST_SAFEMOBILE;
        }

        if (oBlobSafeMOBILEServer == null)
        {
            // 53 is returned both for a null output array and, after a successful call, for one
            // shorter than the generated blob.
            return 53;
        }

        // After the range check, the mask and cast keep the value unchanged for 0 to 127. 128 to
        // 255 are sent as negative Java bytes with the same bit pattern.
        byte geracao = (byte) (iConstanteGeracaoAppSafeMOBILE & 0xff);

        // Goes in as the capacity, at most the 1024 bytes of oBlob, and comes back from the DLL as
        // the size of the generated blob.
        oTamanhoBlob.setValue(Math.min(oBlobSafeMOBILEServer.length, 1024));

        byte[] oBlob = new byte[1024];

        int retorno = scDll.BRTGeraBlobSafeMOBILEServerAPI(acrescentaBarraZero(iBlob), iChaveCliente, geracao, oBlob, oTamanhoBlob);

        if (retorno == 0)
        {
            // Buffer de saída menor que o blob gerado.
            if(oBlobSafeMOBILEServer.length<oTamanhoBlob.getValue())
            {
                return 53;
            }
            else
                try
                {
                    // Copies exactly the reported size. Bytes of the caller's array past that size
                    // are left as they were.
                    for(int i = 0; i < oTamanhoBlob.getValue(); i++)
                    {
                        oBlobSafeMOBILEServer[i] = oBlob[i];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O campo iValores deve conter os valores
		 que foram assinados.
	Pos: Valida uma assinatura.
	*/
    static int BRTValidaAssinaturaSafeMOBILE(byte[] ioBlob, String iValores, String iAssinatura)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iValores == null) {
            iValores = STRING_VAZIO;
        }

        if (iAssinatura == null) {
            iAssinatura = STRING_VAZIO;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTValidaAssinaturaSafeMOBILE(blob, iValores, iAssinatura);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token e ter sido aprovisionado. O campo iAssinatura
		 deve conter a assinatura digitada pelo usuário.
	Pos: Valida uma assinatura.
	*/
    static int BRTValidaAssinatura(byte[] ioBlob, String iAssinatura)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iAssinatura == null) {
            iAssinatura = STRING_VAZIO;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTValidaAssinatura(blob, iAssinatura);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O campo iDNA deve conter o DNA capturado
		 pela aplicação.
	Pos: Define o DNA que deve ser utilizado pelo SafeTOKEN.
	*/
    static int BRTDefineDNASafeMOBILE(byte[] ioBlob, String iDNA)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iDNA == null) {
            iDNA = STRING_VAZIO;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTDefineDNASafeMOBILE(blob, iDNA);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
	Pre: Nenhuma.
	Pos: Lê as configurações de um aplicativo SafeMOBILE_IPT.
	*/
    static SMIPTPARMS BRTLeParametrosSafeMOBILE_IPT() {
        // 15 bytes: the SafeMOBILE layout without the advanced authentication window at 15-18.
        byte[] smi = new byte[15]; // Array que receberá os parametros.

        SMIPTPARMS smip = new SMIPTPARMS();

        // Chama o JNA
        scDll.JvBRTLeParametrosSafeMOBILE_IPT(smi);

        // Converte o Conteúdo.

        smip.maximo_erros = uInt(smi[0]);

        smip.janela_otp = leInt4bytes(smi, 1);

        smip.janela_assinatura = leInt4bytes(smi, 5);

        smip.utilizar_fuso = Int(smi[9]);

        if (uInt(smi[10]) == 0) {
            smip.expira_token = false;
        } else {
            smip.expira_token = true;
        }

        if (uInt(smi[10]) == 0) {
            smip.expira_token = false;
        } else {
            smip.expira_token = true;
        }

        smip.desb_aut_horas = uInt(smi[11]);

        if (uInt(smi[12]) == 0) {
            smip.desb_aut_dia = false;
        } else {
            smip.desb_aut_dia = true;
        }

        smip.desb_aut_minutos = leInt2bytes(smi, 13);


        smi = null;

        return smip;
    }

	/*
	Pre: Nenhuma.
	Pos: Lê as configurações de um aplicativo SafeMOBILE_SMSVOICE.
	*/

    static SMSMSVOICEPARMS BRTLeParametrosSafeMOBILE_SMSVOICE() {
        // Same 10-byte layout as the SafeCARD_OTP parameters.
        byte[] sms = new byte[10]; // Array que receberá os parametros.

        SMSMSVOICEPARMS smsp = new SMSMSVOICEPARMS();

        // Chama o JNA
        scDll.JvBRTLeParametrosSafeMOBILE_SMSVOICE(sms);

        // Converte o Conteúdo.

        smsp.maximo_erros = uInt(sms[0]);

        smsp.janela_otp = leInt4bytes(sms, 1);

        if (uInt(sms[5]) == 0) {
            smsp.expira_token = false;
        } else {
            smsp.expira_token = true;
        }

        smsp.desb_aut_horas = uInt(sms[6]);

        if (uInt(sms[7]) == 0) {
            smsp.desb_aut_dia = false;
        } else {
            smsp.desb_aut_dia = true;
        }

        smsp.desb_aut_minutos = leInt2bytes(sms, 8);


        sms = null;

        return smsp;
    }

	/*
	Pre: Nenhuma.
	Pos: Lê as configurações de um aplicativo SafeMOBILE_VIRTUAL.
	*/
    static SMVIRTUALPARMS BRTLeParametrosSafeMOBILE_VIRTUAL() {
        // Same 10-byte layout as the SafeCARD_OTP parameters.
        byte[] smv = new byte[10]; // Array que receberá os parametros.

        SMVIRTUALPARMS smvp = new SMVIRTUALPARMS();

        // Chama o JNA
        scDll.JvBRTLeParametrosSafeMOBILE_VIRTUAL(smv);

        // Converte o Conteúdo.

        smvp.maximo_erros = uInt(smv[0]);

        smvp.janela_otp = leInt4bytes(smv, 1);

        if (uInt(smv[5]) == 0) {
            smvp.expira_token = false;
        } else {
            smvp.expira_token = true;
        }

        smvp.desb_aut_horas = uInt(smv[6]);

        if (uInt(smv[7]) == 0) {
            smvp.desb_aut_dia = false;
        } else {
            smvp.desb_aut_dia = true;
        }

        smvp.desb_aut_minutos = leInt2bytes(smv, 8);


        smv = null;

        return smvp;
    }

	/*
	Pre: Nenhuma.
	Pos: Grava as configurações de um aplicativo SafeMOBILE_IPT.
	*/
    static int BRTGravaParametrosSafeMOBILE_IPT(SMIPTPARMS smip, boolean iMem) {

        if (! isUnsigned_1byte(smip.maximo_erros)) {
            return ERRO_PARM_ERROS;
        }

        if (! isUnsigned_4bytes(smip.janela_otp)) {
            return ERRO_PARM_JANELA_OTP;
        }

        if (! isUnsigned_4bytes(smip.janela_assinatura)) {
            return ERRO_PARM_JANELA_ASSINATURA;
        }

        if (! isUnsigned_1byte(smip.desb_aut_horas)) {
            return ERRO_PARM_HORAS;
        }

        if (! isUnsigned_2bytes(smip.desb_aut_minutos)) {
            return ERRO_PARM_MINUTOS;
        }

        if (! isSigned_1byte(smip.utilizar_fuso)) {
            return ERRO_PARM_FUSO;
        }

        // Must mirror the 15-byte layout read in BRTLeParametrosSafeMOBILE_IPT.
        byte[] smi = new byte[15]; // Array que receberá os parametros.

        smi[0] = (byte) smip.maximo_erros;

        writeIntTo4Bytes(smip.janela_otp, smi, 1);

        writeIntTo4Bytes(smip.janela_assinatura, smi, 5);

        smi[9] = (byte) smip.utilizar_fuso;

        if (smip.expira_token) {
            smi[10] = 1;
        } else {
            smi[10] = 0;
        }

        smi[11] = (byte) smip.desb_aut_horas;

        if (smip.desb_aut_dia) {
            smi[12] = 1;
        } else {
            smi[12] = 0;
        }

        writeIntTo2Bytes(smip.desb_aut_minutos, smi, 13);


        return scDll.JvBRTGravaParametrosSafeMOBILE_IPT(smi, iMem);
    }

	/*
	Pre: Nenhuma.
	Pos: Grava as configurações de um aplicativo SafeMOBILE_SMSVOICE.
	*/
    static int BRTGravaParametrosSafeMOBILE_SMSVOICE(SMSMSVOICEPARMS smsp, boolean iMem) {

        if (! isUnsigned_1byte(smsp.maximo_erros)) {
            return ERRO_PARM_ERROS;
        }

        if (! isUnsigned_4bytes(smsp.janela_otp)) {
            return ERRO_PARM_JANELA_OTP;
        }

        if (! isUnsigned_1byte(smsp.desb_aut_horas)) {
            return ERRO_PARM_HORAS;
        }

        if (! isUnsigned_2bytes(smsp.desb_aut_minutos)) {
            return ERRO_PARM_MINUTOS;
        }

        // Must mirror the 10-byte layout read in BRTLeParametrosSafeMOBILE_SMSVOICE.
        byte[] sms = new byte[10]; // Array que receberá os parametros.

        sms[0] = (byte) smsp.maximo_erros;

        writeIntTo4Bytes(smsp.janela_otp, sms, 1);

        if (smsp.expira_token) {
            sms[5] = 1;
        } else {
            sms[5] = 0;
        }

        sms[6] = (byte) smsp.desb_aut_horas;

        if (smsp.desb_aut_dia) {
            sms[7] = 1;
        } else {
            sms[7] = 0;
        }

        writeIntTo2Bytes(smsp.desb_aut_minutos, sms, 8);


        return scDll.JvBRTGravaParametrosSafeMOBILE_SMSVOICE(sms, iMem);
    }

	/*
	Pre: Nenhuma.
	Pos: Grava as configurações de um aplicativo SafeMOBILE_VIRTUAL.
	*/
    static int BRTGravaParametrosSafeMOBILE_VIRTUAL(SMVIRTUALPARMS smvp, boolean iMem) {

        if (! isUnsigned_1byte(smvp.maximo_erros)) {
            return ERRO_PARM_ERROS;
        }

        if (! isUnsigned_4bytes(smvp.janela_otp)) {
            return ERRO_PARM_JANELA_OTP;
        }

        if (! isUnsigned_1byte(smvp.desb_aut_horas)) {
            return ERRO_PARM_HORAS;
        }

        if (! isUnsigned_2bytes(smvp.desb_aut_minutos)) {
            return ERRO_PARM_MINUTOS;
        }

        // Must mirror the 10-byte layout read in BRTLeParametrosSafeMOBILE_VIRTUAL.
        byte[] smv = new byte[10]; // Array que receberá os parametros.

        smv[0] = (byte) smvp.maximo_erros;

        writeIntTo4Bytes(smvp.janela_otp, smv, 1);

        if (smvp.expira_token) {
            smv[5] = 1;
        } else {
            smv[5] = 0;
        }

        smv[6] = (byte) smvp.desb_aut_horas;

        if (smvp.desb_aut_dia) {
            smv[7] = 1;
        } else {
            smv[7] = 0;
        }

        writeIntTo2Bytes(smvp.desb_aut_minutos, smv, 8);


        return scDll.JvBRTGravaParametrosSafeMOBILE_VIRTUAL(smv, iMem);
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O ponteiro smiinfo deve ter os campos
		 inicializados.
	Pos: Lê as informações de um SafeMOBILE_IPT
	*/
    static int BRTLeInfosSafeMOBILE_IPT(byte[] ioBlob, SAFEMOBILE_IPT_INFO smiinfo)
    {
        // Same 167-byte buffer size as SafeCARD_OTP, but with the SafeMOBILE field positions. The
        // PIN size at index 166 is the last byte of the buffer.
        byte[] saida = new byte[125 + 42]; // Deve ser  este tamanho exato e não pode cortar caso contrario vem lixo.

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.JvBRTLeInfosSafeMOBILE_IPT(blob, saida);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.

            // Inicia todas as strings como vazias.
            smiinfo.serie = STRING_VAZIO;
            smiinfo.data_expiracao = STRING_VAZIO;
            smiinfo.data_ativacao = STRING_VAZIO;
            smiinfo.data_bloqueio = STRING_VAZIO;

            smiinfo.ult_aut_sucesso = STRING_VAZIO;
            smiinfo.ult_aut_erro = STRING_VAZIO;
            smiinfo.ult_ass_erro = STRING_VAZIO;
            smiinfo.ult_ass_sucesso = STRING_VAZIO;

            int i = 0;

            // Serie do cartão.
            for(i = 0; i < 12; i++)
            {
                smiinfo.serie += (char) saida[i];
            }

            // Erros de autenticação
            smiinfo.erros_aut = uInt(saida[12]);

            // Erros de assinatura
            smiinfo.erros_ass = uInt(saida[13]);

            // Status
            smiinfo.status = uInt(saida[14]);

			/*
			Data de Expiração.
			*/
            if (saida[15] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smiinfo.data_expiracao += (char) saida[15 + i];
                }
            }

			/*
			Data de Ativação.
			*/
            if (saida[35] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smiinfo.data_ativacao += (char) saida[35 + i];
                }
            }

			/*
			Data de Bloqueio.
			*/
            if (saida[55] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smiinfo.data_bloqueio += (char) saida[55 + i];
                }
            }

			/*
			Data da última autenticação efetuada.
			*/
            if (saida[75] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smiinfo.ult_aut_sucesso += (char) saida[75 + i];
                }
            }

			/*
			Data do último erro de autenticação.
			*/
            if (saida[95] != 0) // Verifica o comprimento da string.
            {
                for(i = 0;  i < 20; i++)
                {
                    smiinfo.ult_aut_erro += (char) saida[95 + i];
                }
            }

			/*
			Data da última assinatura efetuada.
			*/
            if (saida[115] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smiinfo.ult_ass_sucesso += (char) saida[115 + i];
                }
            }

			/*
			Data do último erro de assinatura.
			*/
            if (saida[135] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smiinfo.ult_ass_erro += (char) saida[135 + i];
                }
            }

            // Timestep do OTP
            smiinfo.timestep_otp = leInt2bytes(saida, 155);

            // Tamanho do OTP
            smiinfo.tam_otp = uInt(saida[157]);

            // Timestep da Assinatura
            smiinfo.timestep_assinatura = leInt2bytes(saida, 158);

            // Tamanho da Assinatura
            smiinfo.tam_assinatura = uInt(saida[160]);

            // Janela de Sincronismo para o OTP.
            smiinfo.janela_sinc = uInt(saida[161]);

            // desvio
            smiinfo.desvio = leInt4bytes(saida, 162);

            // Tamanho do PIN
            smiinfo.tam_pin = uInt(saida[166]);


            // Remove os espaços da serie
            smiinfo.serie = smiinfo.serie.trim();

            // Remove os espaços da data de expiração
            smiinfo.data_expiracao = smiinfo.data_expiracao.trim();

            // Remove os espaços da data de bloqueio
            smiinfo.data_bloqueio = smiinfo.data_bloqueio.trim();

            // Remove os espaços da data de ativação
            smiinfo.data_ativacao = smiinfo.data_ativacao.trim();

            // Remove os espaços da última autenticação effetuada.
            smiinfo.ult_aut_sucesso = smiinfo.ult_aut_sucesso.trim();

            // Remove os espaços do último erro de autenticação.
            smiinfo.ult_aut_erro = smiinfo.ult_aut_erro.trim();

            // Remove os espaços da última assinatura efetuada.
            smiinfo.ult_ass_sucesso = smiinfo.ult_ass_sucesso.trim();

            // Remove os espaços do último erro de assinatura.
            smiinfo.ult_ass_erro = smiinfo.ult_ass_erro.trim();

        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O ponteiro smsinfo deve ter os campos
		 inicializados.
	Pos: Lê as informações de um SafeMOBILE_SMSVOICE.
	*/
    static int BRTLeInfosSafeMOBILE_SMSVOICE(byte[] ioBlob, SAFEMOBILE_SMSVOICE_INFO smsinfo)
    {
        // Uses the SafeCARD_OTP positions up to the OTP size at index 116. Bytes from 117 on are
        // not read.
        byte[] saida = new byte[125 + 42]; // Deve ser  este tamanho exato e não pode cortar caso contrario vem lixo.

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.JvBRTLeInfosSafeMOBILE_SMSVOICE(blob, saida);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.

            // Inicia todas as strings como vazias.
            smsinfo.serie = STRING_VAZIO;
            smsinfo.data_expiracao = STRING_VAZIO;
            smsinfo.data_ativacao = STRING_VAZIO;
            smsinfo.data_bloqueio = STRING_VAZIO;

            smsinfo.ult_aut_sucesso = STRING_VAZIO;
            smsinfo.ult_aut_erro = STRING_VAZIO;

            int i = 0;

            // Serie do cartão.
            for(i = 0; i < 12; i++)
            {
                smsinfo.serie += (char) saida[i];
            }

            // Erros de autenticação
            smsinfo.erros_aut = uInt(saida[12]);

            // Status
            smsinfo.status = uInt(saida[13]);

			/*
			Data de Expiração.
			*/
            if (saida[14] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smsinfo.data_expiracao += (char) saida[14 + i];
                }
            }

			/*
			Data de Ativação.
			*/
            if (saida[34] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smsinfo.data_ativacao += (char) saida[34 + i];
                }
            }

			/*
			Data de Bloqueio.
			*/
            if (saida[54] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smsinfo.data_bloqueio += (char) saida[54 + i];
                }
            }

			/*
			Data da última autenticação efetuada.
			*/
            if (saida[74] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smsinfo.ult_aut_sucesso += (char) saida[74 + i];
                }
            }

			/*
			Data do último erro de autenticação.
			*/
            if (saida[94] != 0) // Verifica o comprimento da string.
            {
                for(i = 0;  i < 20; i++)
                {
                    smsinfo.ult_aut_erro += (char) saida[94 + i];
                }
            }

            // Timestep do OTP
            smsinfo.timestep_otp = leInt2bytes(saida, 114);

            // Tamanho do OTP
            smsinfo.tam_otp = uInt(saida[116]);

            // Remove os espaços da serie
            smsinfo.serie = smsinfo.serie.trim();

            // Remove os espaços da data de expiração
            smsinfo.data_expiracao = smsinfo.data_expiracao.trim();

            // Remove os espaços da data de bloqueio
            smsinfo.data_bloqueio = smsinfo.data_bloqueio.trim();

            // Remove os espaços da data de ativação
            smsinfo.data_ativacao = smsinfo.data_ativacao.trim();

            // Remove os espaços da última autenticação effetuada.
            smsinfo.ult_aut_sucesso = smsinfo.ult_aut_sucesso.trim();

            // Remove os espaços do último erro de autenticação.
            smsinfo.ult_aut_erro = smsinfo.ult_aut_erro.trim();

        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: O ponteiro ioBlob deve conter o campo Token. O ponteiro smvinfo deve ter os campos
		 inicializados.
	Pos: Lê as informações de um SafeMOBILE_VIRTUAL.
	*/
    static int BRTLeInfosSafeMOBILE_VIRTUAL(byte[] ioBlob, SAFEMOBILE_VIRTUAL_INFO smvinfo)
    {
        // Same positions as SafeMOBILE_SMSVOICE: the series, one error count, status, five dates,
        // OTP timestep at 114 and OTP size at 116.
        byte[] saida = new byte[125 + 42]; // Deve ser  este tamanho exato e não pode cortar caso contrario vem lixo.

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.JvBRTLeInfosSafeMOBILE_VIRTUAL(blob, saida);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decompõe as informações.

            // Inicia todas as strings como vazias.
            smvinfo.serie = STRING_VAZIO;
            smvinfo.data_expiracao = STRING_VAZIO;
            smvinfo.data_ativacao = STRING_VAZIO;
            smvinfo.data_bloqueio = STRING_VAZIO;

            smvinfo.ult_aut_sucesso = STRING_VAZIO;
            smvinfo.ult_aut_erro = STRING_VAZIO;

            int i = 0;

            // Serie do cartão.
            for(i = 0; i < 12; i++)
            {
                smvinfo.serie += (char) saida[i];
            }

            // Erros de autenticação
            smvinfo.erros_aut = uInt(saida[12]);

            // Status
            smvinfo.status = uInt(saida[13]);

			/*
			Data de Expiração.
			*/
            if (saida[14] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smvinfo.data_expiracao += (char) saida[14 + i];
                }
            }

			/*
			Data de Ativação.
			*/
            if (saida[34] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smvinfo.data_ativacao += (char) saida[34 + i];
                }
            }

			/*
			Data de Bloqueio.
			*/
            if (saida[54] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smvinfo.data_bloqueio += (char) saida[54 + i];
                }
            }

			/*
			Data da última autenticação efetuada.
			*/
            if (saida[74] != 0) // Verifica o comprimento da string.
            {
                for(i = 0; i < 20; i++)
                {
                    smvinfo.ult_aut_sucesso += (char) saida[74 + i];
                }
            }

			/*
			Data do último erro de autenticação.
			*/
            if (saida[94] != 0) // Verifica o comprimento da string.
            {
                for(i = 0;  i < 20; i++)
                {
                    smvinfo.ult_aut_erro += (char) saida[94 + i];
                }
            }

            // Timestep do OTP
            smvinfo.timestep_otp = leInt2bytes(saida, 114);

            // Tamanho do OTP
            smvinfo.tam_otp = uInt(saida[116]);

            // Remove os espaços da serie
            smvinfo.serie = smvinfo.serie.trim();

            // Remove os espaços da data de expiração
            smvinfo.data_expiracao = smvinfo.data_expiracao.trim();

            // Remove os espaços da data de bloqueio
            smvinfo.data_bloqueio = smvinfo.data_bloqueio.trim();

            // Remove os espaços da data de ativação
            smvinfo.data_ativacao = smvinfo.data_ativacao.trim();

            // Remove os espaços da última autenticação effetuada.
            smvinfo.ult_aut_sucesso = smvinfo.ult_aut_sucesso.trim();

            // Remove os espaços do último erro de autenticação.
            smvinfo.ult_aut_erro = smvinfo.ult_aut_erro.trim();

        }

        saida = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: ioBlob não nulo.
	Pos: Chama a DLL para alterar o tamanho do OTP de SafeMOBILEs
	*/
    static int BRTAlteraTamOTP(byte[] ioBlob, int iTamOTP)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTAlteraTamOTP(blob, iTamOTP);

        copiarArray(ioBlob, blob);

        return retorno;
    }

	/*
   	Pre: ioBlob deve conter um Blob válido para SafeMOBILE.
	Pos: Gera um desafio e o devolve no buffer de saída.

	*/
    static int BRTGeraDesafio(byte[] ioBlob, DESAFIO_AUT_AVANCADA desafio_aut_avancada)
    {

        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // 20 bytes. Its length goes in as the capacity, and the count the DLL returns is not used.
        byte[] oBytesDesafio = new byte[20]; // Array que receberá o desafio.

        IntByReference ioNumBytesDesafio = new IntByReference(oBytesDesafio.length);

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.BRTGeraDesafio(blob, oBytesDesafio, ioNumBytesDesafio);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso
            // Decoded with the platform default charset and trimmed, which also drops trailing
            // zero bytes.
            desafio_aut_avancada.desafio_aut_avancada = new String(oBytesDesafio).trim();
        }

        oBytesDesafio = null;

        ioNumBytesDesafio = null;

        return retorno;
    }

	/*
	Pre: O ioBlob deve conter um Blob válido para SafeMOBILE.
	Pos: Define o desafio passado via texto.
	*/
    static int BRTDefineDesafio(byte[] ioBlob, String iDesafio)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // iDesafio must not be null. Unlike the other text inputs, it is not replaced by an empty
        // string. The bytes use the platform default charset, and the length is passed, so no zero
        // byte is added.
        byte[] oBytesDesafio = iDesafio.getBytes();

        IntByReference ioNumBytesDesafio = new IntByReference(oBytesDesafio.length);

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.BRTDefineDesafio(blob, oBytesDesafio, ioNumBytesDesafio);

        copiarArray(ioBlob, blob);

        oBytesDesafio = null;

        ioNumBytesDesafio = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: Nenhuma.
	Pos: Gera uma sequência de piscagem virtual que poderá ser enviada para um SafeTOKEN que
		 implemente o app SafeMOBILE para responder o desafio gerado.
	*/
    static int BRTGeraComandoDesafioResposta(byte[] ioBlob, COMANDO_PISCAGEM oBitsComandoPiscagem, DESAFIO_AUT_AVANCADA desafio_aut_avancada)
    {


        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        // Two output buffers, each with its capacity passed in the matching IntByReference.
        byte[] oBytesPisca = new byte[1024]; // Array que receberá os bytes para o comando.

        IntByReference oNumBytesPisca = new IntByReference(oBytesPisca.length);

        byte[] oBytesDesafio = new byte[20]; // Array que receberá o desafio.

        IntByReference ioNumBytesDesafio = new IntByReference(oBytesDesafio.length);

        byte[] blob = acrescentaBarraZero(ioBlob);

        // Chama o JNA
        int retorno = scDll.BRTGeraComandoDesafioResposta(blob, oBytesPisca, oNumBytesPisca, oBytesDesafio, ioNumBytesDesafio);

        copiarArray(ioBlob, blob);

        if (retorno == 0) { // Sucesso

            // Comando Virtual de Piscagem = [] .
            oBitsComandoPiscagem.sequencia_bits_piscagem = STRING_VAZIO;

            // Vamos montar a String com a sequencia
            for (int i = 0; i < oNumBytesPisca.getValue(); i++) {
                // Same bit expansion as the other blink commands: 8 characters per reported byte,
                // most significant bit first.
                for (int j = 7; j >= 0; j--) {
                    if (((oBytesPisca[i] >> j) & 1) == 1) {
                        // Acrescenta o caracter 1.
                        oBitsComandoPiscagem.sequencia_bits_piscagem = oBitsComandoPiscagem.sequencia_bits_piscagem + '1';

                    } else {
                        // Acrescenta o caracter zero (0).
                        oBitsComandoPiscagem.sequencia_bits_piscagem = oBitsComandoPiscagem.sequencia_bits_piscagem + '0';
                    }
                }
            }
            // The challenge is set only on success, after the blink string, both from the same
            // call.
            desafio_aut_avancada.desafio_aut_avancada = new String(oBytesDesafio).trim();
        }
        oBytesDesafio = null;
        ioNumBytesDesafio = null;
        oBytesPisca = null;
        oNumBytesPisca = null;

        // Retorna o sucesso da execução, ou um indicativo do erro
        return retorno;
    }

	/*
	Pre: Aprovisionamento com sucesso.
	Pos: Valida uma resposta do desafio.
	*/
    static int BRTValidaDesafioResposta(byte[] ioBlob, String iResposta)
    {
        if (ioBlob == null) {
            return ERRO_BLOB; // Tinha que ser passado o blob por referencia.
        }

        if (iResposta == null) {
            iResposta = STRING_VAZIO;
        }

        byte[] blob = acrescentaBarraZero(ioBlob);

        int retorno = scDll.BRTValidaDesafioResposta(blob, iResposta);

        copiarArray(ioBlob, blob);

        return retorno;
    }

}
