/*
 * Wraps each native management call in a Java method that turns caller objects into the byte
 * buffers the library expects, then decodes the library's buffers back into caller objects.
 * Arguments are checked first. Null blobs and out-of-range parameters return an error code without
 * reaching the library, and null strings or byte arrays are swapped for placeholders. Parameter
 * sets travel as fixed-length byte records. The write methods pack them and the read methods
 * unpack them at the same offsets, with multi-byte numbers stored first byte most significant.
 * Info and challenge results come back in fixed-offset output buffers, which are cut into strings
 * and integers only when the native status is 0, while command results are expanded into strings
 * of bit characters. Every library call goes through the shared static handle that init fills.
 */
package com.ralronia.mgmtapi;

import com.DLL_FORLDER;
import com.ralronia.mgmtapi.access.RalroniaMgmtAPIDLL;
import com.ralronia.mgmtapi.card100.CARD100PARMS;
import com.ralronia.mgmtapi.card100.CARD100_INFO;
import com.ralronia.mgmtapi.card100.CHALLENGE_CARD100;
import com.ralronia.mgmtapi.card200.CARD200PARMS;
import com.ralronia.mgmtapi.card200.CARD200_INFO;
import com.ralronia.mgmtapi.device200.COMMAND;
import com.ralronia.mgmtapi.device200.DEVICE200PARMS;
import com.ralronia.mgmtapi.device200.DEVICE200_INFO;
import com.ralronia.mgmtapi.mobile100.MOBILE100PARMS;
import com.ralronia.mgmtapi.mobile100.MOBILE100_INFO;
import com.ralronia.mgmtapi.mobile200.MOBILE200PARMS;
import com.ralronia.mgmtapi.mobile200.MOBILE200_INFO;
import com.ralronia.mgmtapi.mobile50.MOBILE50PARMS;
import com.ralronia.mgmtapi.mobile50.MOBILE50_INFO;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.net.URI;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Static bridge to the native datablinkmgmtapi library through JNA. Every method except init,
 * loadLibrary and the private helpers dereferences scDll without a check, so init must have loaded
 * the library first. Otherwise the calls end in NullPointerException. Most blob methods follow one
 * pattern. The blob text is copied into a null-terminated byte array, and the native call works on
 * that array. The array is then decoded and trimmed back into the caller's RALRONIA_BLOB.
 */
public class RalroniaMgmtAPIImpl
{
    /**
     * Buffer size for simple blob output. RalroniaGenCard100Blob and
     * RalroniaExtToSimpleBlobConversion allocate this many bytes plus a terminating zero, 257 in
     * all.
     */
    public static final int   SIMPLE_BLOB_SIZE   = 256;

    /**
     * Has the same value as TAMANHO_BLOB_ESTENDIDO, which is the constant the extended-blob
     * methods below read.
     */
    public static final int   EXTENDED_BLOB_SIZE = 448;

    /**
     * Returned before any native call when a required RALRONIA_BLOB argument is null, including
     * the output blob of a generation or conversion.
     */
    private static final int  ERRO_BLOB          = 10;

    /**
     * Returned by RalroniaGenMobileMgmtAPIBlob when the generation constant lies outside 0 to 255.
     */
    private static final int  ERRO_CONST_SAFEMOBILE  = 56;

    /**
     * Returned by RalroniaOpenTokenWindow and RalroniaSyncCheckOTP when the window argument is
     * negative.
     */
    private static final int  ERRO_JANELA_SINC           = 61;
    /**
     * These codes come from the write-parms validators. The checks run in a fixed order, so when
     * several fields are out of range only the first failing one is reported.
     */
    private static final int  ERRO_PARM_AMBCOL           = 31;
    private static final int  ERRO_PARM_AMBLET           = 32;
    private static final int  ERRO_PARM_MODO_AUT         = 33;
    private static final int  ERRO_PARM_TAM_OTP          = 34;
    private static final int  ERRO_PARM_HORAS            = 36;
    private static final int  ERRO_PARM_MINUTOS          = 37;
    private static final int  ERRO_PARM_JANELA_OTP       = 62;
    private static final int  ERRO_PARM_JANELA_ASSINATURA = 63;
    private static final int  ERRO_PARM_FUSO              = 64;
    private static final int  ERRO_PARM_ERROS             = 65;
    private static final int  ERRO_PARM_JANELA_AUT_AV     = 66;

    /**
     * Replaces null string arguments so the native side receives a Java string object. It also
     * resets the text fields of output objects before they are rebuilt.
     */
    private static final String KEY_NULL_STRING        = "";
    /**
     * A one-element array that replaces null byte-array arguments. RalroniaCheckOTPMSChapV2 clones
     * it for its output, so that method's response copy does not write into the shared array.
     */
    private static final byte[] KEY_NULL_BYTE_ARRAY = new byte[1];

    /**
     * Length in characters of an extended blob's text. RalroniaReadCard100Info compares the blob
     * text length with it, and the extended generation and conversion methods size their output
     * buffers as this plus one.
     */
    private static final int    TAMANHO_BLOB_ESTENDIDO	= 448;

    /**
     * Holds the folder prefix, ending in a separator, when the library file was found beside
     * DLL_FORLDER, and otherwise the reset value from loadLibrary. isLoaded calls equals on it, so
     * it must be set by loadLibrary before isLoaded runs.
     */
    private static String       caminho_dll         = null;

    /**
     * JNA proxy for the native library. loadLibrary fills it and leaves it null when all three
     * loading attempts fail.
     */
    private static RalroniaMgmtAPIDLL scDll            = null;


    /**
     * Loads the library and prints a message when scDll stays null. The boolean from isLoaded is
     * dropped, so init itself returns normally whether or not the library was loaded.
     */
    static void init() {
        loadLibrary();
        isLoaded();
    }

    // Looks for the native library next to the DLL_FORLDER class first, then falls back to the system search path
    static void loadLibrary() {
        // Reset first, so a folder found by an earlier call is not reused when this search does
        // not find the file.
        caminho_dll = KEY_NULL_STRING;

        try {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    // This is the file path of DLL_FORLDER.class. The class sits in package com,
                    // so two getParent steps reach the classpath root. That root is where the
                    // library file is looked for. Example: /app/classes/com/DLL_FORLDER.class
                    // leads to /app/classes/datablinkmgmtapi.dll, and caminho_dll becomes
                    // /app/classes/ with a trailing separator. The URL's path is decoded first, so
                    // a folder such as "Program Files" is found. A class loaded from a jar yields a
                    // jar URL path rather than a plain file, so exists() fails and the path stays
                    // at its reset value.
                    File folder = new File(URI.create(DLL_FORLDER.class.getResource(DLL_FORLDER.class.getSimpleName() + ".class").getFile()).getPath());

                    // Each step checks that the path exists before climbing to the parent, so a
                    // missing class file or parent leaves caminho_dll at its reset value.
                    if (folder.exists()) {
                        folder = new File(folder.getParent());

                        if (folder.exists()) {
                            folder = new File(folder.getParent() + File.separator + "datablinkmgmtapi.dll");

                            if (folder.exists()) {
                                // The prefix is the folder that holds the file plus a separator,
                                // so appending the bare library name below forms the full path.
                                caminho_dll = folder.getParent() + File.separator;
                            }
                        }
                    }

                    return null;
                }
            });
        } catch (RuntimeException e) {
            // Any exception or error during the search is printed and the prefix is reset, so
            // loading still goes on with the attempts below.
            e.printStackTrace();
            caminho_dll = KEY_NULL_STRING;
        } catch (Exception e) {
            e.printStackTrace();
            caminho_dll = KEY_NULL_STRING;
        } catch (Throwable e) {
            e.printStackTrace();
            caminho_dll = KEY_NULL_STRING;
        }

        // First load attempt, run inside doPrivileged. A failure of any kind leaves scDll null for
        // the next attempt.
        try {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    scDll = Native.loadLibrary(caminho_dll + "datablinkmgmtapi", RalroniaMgmtAPIDLL.class);

                    return null;
                }
            });
        } catch (RuntimeException e) {
            scDll = null;
        } catch (Throwable e) {
            scDll = null;
        }

        // Second attempt with the same name, made outside doPrivileged and only when the first one
        // did not fill scDll.
        try {
            if (scDll == null) {
                scDll = Native.loadLibrary(caminho_dll + "datablinkmgmtapi", RalroniaMgmtAPIDLL.class);
            }
        } catch (RuntimeException e) {
            scDll = null;
        } catch (Throwable e) {
            scDll = null;
        }

        // Last attempt with the bare name, which leaves the lookup to JNA's own search path. When
        // caminho_dll was reset, this repeats the name already tried.
        try {
            if (scDll == null) {
                scDll = Native.loadLibrary("datablinkmgmtapi", RalroniaMgmtAPIDLL.class);
            }
        } catch (RuntimeException e) {
            scDll = null;
        } catch (Throwable e) {
            scDll = null;
        }
    }

    /**
     * Reports whether scDll is filled. When it is not, it prints a message that names the folder
     * only if the search found one.
     */
    private static boolean isLoaded() {
        if (scDll != null) {
            return true;
        } else {
            System.out.println("Library 'datablinkmgmtapi' not found " + (caminho_dll.equals(KEY_NULL_STRING) ? "" : " at (" + caminho_dll + ")") + ".");
        }

        return false;
    }


    
    /**
     * True for 0 to 65535, the range two bytes hold, so writeIntTo2Bytes loses no high bits for
     * values that pass.
     */
    private static boolean isUnsigned_2bytes(int valor) {
        if (valor < 0)
            return false;
        if (valor > 65535)
            return false;
        return true;
    }
    
    /**
     * An int cannot exceed Integer.MAX_VALUE, so this accepts every non-negative int and rejects
     * only negatives. Values that pass therefore keep the top bit clear when writeIntTo4Bytes
     * stores them.
     */
    private static boolean isUnsigned_4bytes(int valor) {
        if (valor < 0)
            return false;
        if (valor > Integer.MAX_VALUE)
            return false;
        return true;
    }
        
    /**
     * True for -128 to 127, the range of a signed byte. It is used for GMT_diff, which the readers
     * decode with Int so the sign survives the round trip.
     */
    private static boolean isSigned_1byte(int valor) {
        if (valor < - 128)
            return false;
        if (valor >  127)
            return false;
        return true;
    }

    /**
     * True for 0 to 255. After the (byte) cast such values read back unchanged through uInt: 200
     * is stored as -56, and uInt returns 200.
     */
    private static boolean isUnsigned_1byte(int valor) {
        if (valor < 0)
            return false;
        if (valor > 255)
            return false;
        return true;
    }

    /**
     * Decodes the whole array with the platform default charset and trims it, which strips the
     * terminating zero and any other characters up to the space character at both ends. The
     * RALRONIA_BLOB object is updated in place, not replaced.
     */
    private static void copiarArray(RALRONIA_BLOB ioBlob, byte[] blob_temporario) {
        ioBlob.blob = new String( blob_temporario );
        ioBlob.blob = ioBlob.blob.trim();
    }

    /**
     * Copies the first ioBlob.length bytes of blob_temporario into ioBlob. The source must be at
     * least that long, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static void copiarArrayOld(byte[] ioBlob, byte[] blob_temporario) {
        for (int i = 0; i < ioBlob.length; i++)
            ioBlob[i] = blob_temporario[i];
    }

    // Returns the blob bytes followed by a null terminator for the native side
    private static byte[] acrescentaBarraZero(RALRONIA_BLOB iBlob) {
        // Encodes with the platform default charset, the same one copiarArray decodes with, so
        // unchanged text survives the round trip.
        byte[] ioBlob = iBlob.blob.getBytes();
        byte[] blob = new byte[ioBlob.length + 1];
        
        int i;
        for (i = 0; i < ioBlob.length; i++) {
            blob[i] = ioBlob[i];
        }
        blob[i] = 0;
        return blob;
    }
    
    /**
     * Does the same as acrescentaBarraZero for a raw array. Callers pass new zeroed buffers, so
     * the result is that size plus one, all zero.
     */
    private static byte[] acrescentaBarraZeroOld(byte[] ioBlob) {
        byte[] blob = new byte[ioBlob.length + 1];
        
        int i;
        for (i = 0; i < ioBlob.length; i++) {
            blob[i] = ioBlob[i];
        }
        blob[i] = 0;
        return blob;
    }
    
    
    /**
     * Writes the low 16 bits, most significant byte first: 300 becomes 0x01 at index and 0x2C at
     * index+1.
     */
    private static void writeIntTo2Bytes(int value, byte[] array, int index) {    
        array[index]   = (byte) ((value >> 8) & 0xFF);
        array[index+1] = (byte)  (value       & 0xFF);
    }

    /**
     * Writes all 32 bits, most significant byte first: 70000 becomes 0x00, 0x01, 0x11, 0x70.
     */
    private static void writeIntTo4Bytes(int value, byte[] array, int index) {    
        array[index]   = (byte) ((value >> 24) & 0xFF);
        array[index+1] = (byte) ((value >> 16) & 0xFF);
        array[index+2] = (byte) ((value >>  8) & 0xFF);
        array[index+3] = (byte)  (value        & 0xFF);
    }

    /**
     * Reverses writeIntTo4Bytes. The first byte is left unmasked, but shifting it 24 places pushes
     * its sign-extension bits out, so 0xFF 0xFF 0xFF 0xFD reads as -3.
     */
    private static int leInt4bytes(byte[] bytes, int pos) {        
        return (0x000000ff &bytes[pos+3]) | ((0x000000ff &bytes[pos+2]) << 8) | ((0x000000ff &bytes[pos+1])<<16) | ((bytes[pos])<<24);
    }
    /**
     * Reverses writeIntTo2Bytes into the range 0 to 65535: 0x01 0x2C reads as 300.
     */
    private static int leInt2bytes(byte[] bytes, int pos) {        
        return (0x000000ff &bytes[pos+1]) | ((0x000000ff &bytes[pos]) << 8);
    }
    /**
     * Unsigned value of a byte: -1, stored as 0xFF, gives 255.
     */
    private static int uInt(byte valor) {
        return valor & 0x000000ff;
    }
    /**
     * Signed value of a byte: 0xFD gives -3. The readers use it for GMT_diff.
     */
    private static int Int(byte valor) {
        return valor;
    }


    /**
     * Decodes a key file entry into oBlob through a 600-byte buffer, and the library reports the
     * used length in oTamanho. oBlob is written only on success and must be non-null then.
     */
    static int RalroniaDecryptKeyFile(String iSerie, String iBlobArquivo, String iChaveTransporte, String iChaveAdicTransp, IntByReference oModeloToken, RALRONIA_BLOB oBlob) {
        int retorno;
        
        if (iSerie == null)
            iSerie = KEY_NULL_STRING;
        if (iBlobArquivo == null)
            iBlobArquivo = KEY_NULL_STRING;
        if (iChaveTransporte == null)
            iChaveTransporte = KEY_NULL_STRING;
        if (iChaveAdicTransp == null)
            iChaveAdicTransp = KEY_NULL_STRING;
        // The local placeholder gives the native call a valid pointer, but the token model written
        // into it does not reach the caller.
        if (oModeloToken == null)
            oModeloToken = new IntByReference();

        byte[] ioBlob = new byte[600];
        
        // Carries the buffer capacity in and the number of bytes written out.
        IntByReference oTamanho = new IntByReference( 600 );
        retorno = scDll.RalroniaDecryptKeyFile( iSerie, iBlobArquivo, iChaveTransporte,
				iChaveAdicTransp, oModeloToken, ioBlob, oTamanho );
			
		if ( retorno == 0 ) {
			// Only the reported length is kept. A length above 600 would make copiarArrayOld
			// throw.
			byte[] oBlobTemp = new byte[ oTamanho.getValue() ];
			
			copiarArrayOld(oBlobTemp, ioBlob);
			copiarArray(oBlob, oBlobTemp);
		}

		return retorno;
    }

    /**
     * Checks an OTP against the state the blob holds. The buffer is decoded back into ioBlob
     * whatever status the library returns.
     */
    static int RalroniaCheckOTP(RALRONIA_BLOB ioBlob, String iOTP) {
        int retorno;

        if (ioBlob == null) {
        	return ERRO_BLOB;
        }

        if (iOTP == null)
            iOTP = KEY_NULL_STRING;

        byte[] blob = acrescentaBarraZero(ioBlob);

        retorno = scDll.RalroniaCheckOTP(blob, iOTP);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * Passes the three byte arrays, the user and the fixed password to the library with the blob.
     * The 43-byte success response is copied out only when the status is 0.
     */
    static int RalroniaCheckOTPMSChapV2(RALRONIA_BLOB ioBlob, byte[] iNTResponse, byte[] iAuthenticatorChallenge,
        byte[] iPeerChallenge, String iUser, String iFixedPassword, byte[] oAuthenticatorSuccessResponse) {
        int retorno;

        if (ioBlob == null) {
        	return ERRO_BLOB;
        }

        if (iNTResponse == null)
            iNTResponse = KEY_NULL_BYTE_ARRAY;
        if (iAuthenticatorChallenge == null)
            iAuthenticatorChallenge = KEY_NULL_BYTE_ARRAY;
        if (iUser == null)
            iUser = KEY_NULL_STRING;
        if (iFixedPassword == null)
            iFixedPassword = KEY_NULL_STRING;
        if (oAuthenticatorSuccessResponse == null)
            oAuthenticatorSuccessResponse = KEY_NULL_BYTE_ARRAY.clone();

        byte[] blob = acrescentaBarraZero(ioBlob);
        
        // 42 bytes of room plus a terminator at index 42.
        byte[] authenticatorSuccessResponse = new byte[43];
        authenticatorSuccessResponse[42] = 0;  

        retorno = scDll.RalroniaCheckOTPMSChapV2(blob, iNTResponse,
				iAuthenticatorChallenge, iPeerChallenge, iUser,
				iFixedPassword, authenticatorSuccessResponse);
        

        // The blob is written back before the status is looked at, so it is updated on failure
        // too.
        copiarArray(ioBlob, blob);


        // Only on success is the response copied, and only as many bytes as the caller's array
        // holds. That array must therefore be at most 43 bytes long. When the caller passes null,
        // the response goes into a copy of the placeholder and is discarded.
        if (retorno == 0){
        	copiarArrayOld(oAuthenticatorSuccessResponse, authenticatorSuccessResponse);
        }

        return retorno;
    }

    /**
     * Asks the library for a challenge in a 30-byte buffer and splits the result into column,
     * letter and keyboard strings. oChallenge is changed only on success and must be non-null
     * then.
     */
    static int RalroniaGenerateCard100Challenge(RALRONIA_BLOB ioBlob, CHALLENGE_CARD100 oChallenge) {
        if (ioBlob == null) {
        	return ERRO_BLOB;
        }

        int retorno;

        byte[] saida = new byte[30];

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.JvRalroniaGenCard100Challenge(blob, saida);
        copiarArray(ioBlob, blob);
        
        if (retorno == 0) {
            oChallenge.column = KEY_NULL_STRING;
            oChallenge.letter = KEY_NULL_STRING;
            oChallenge.keyboard = KEY_NULL_STRING;

            // Output layout: bytes 0-3 column, 4-19 letter, 20-29 keyboard
            int i;
            // Zero bytes are skipped rather than ending the field, so the bytes 'A', 0, '3', 0
            // give the column "A3".
            for (i = 0; i < 4; i++) {
                if (saida[i] != 0) {
                    oChallenge.column += (char) saida[i];
                }
            }

            // The letter field is read only when its first byte is non-zero. Zero bytes inside it
            // are skipped, as in the column.
            if (saida[i = 4] != 0) {
                for (; i < 20; i++) {
                    if (saida[i] != 0) {
                        oChallenge.letter += (char) saida[i];
                    }
                }
            }

            // The keyboard field is read only when byte 20 is non-zero. Unlike the other two
            // fields, every byte up to 29 is appended, so zero bytes become NUL characters and the
            // text is not trimmed.
            if ((saida[i = 20] != 0) &&
                    (saida[i] != 0)) {

                for (; i < 30; i++) {
                    oChallenge.keyboard += (char) saida[i];
                }
            }
        }
        
        saida = null;

        return retorno;
    }

    /**
     * Builds a signing command from the transaction id and the values, and returns it as bit
     * characters in oBlinkBytes. iNumValues goes to the library as given and is not compared with
     * iValues.length.
     */
    static int RalroniaGenSigningCmd(RALRONIA_BLOB ioBlob, byte iTransactionID, byte iNumValues, long[] iValues, COMMAND oBlinkBytes) {
        if (ioBlob == null) {
        	return ERRO_BLOB;
        }

        if (iValues == null)
            iValues = new long[0];

        int retorno;

        // The capacity of 1024 goes in through oNumBytesPisca, and the number of bytes produced
        // comes back in it. Only that many bytes are expanded.
        byte[] oBytesPisca = new byte[1024];

        IntByReference oNumBytesPisca = new IntByReference(oBytesPisca.length);

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaGenSigningCmd(blob, iTransactionID, iNumValues, iValues, oBytesPisca, oNumBytesPisca);
        copiarArray(ioBlob, blob);

        if (retorno == 0) {
            oBlinkBytes.bits_sequence = KEY_NULL_STRING;

            // Expands each blink byte into its bits, most significant first
            for (int i = 0; i < oNumBytesPisca.getValue(); i++) {
                // A negative byte is sign-extended by the shift, but bits 0 to 7 are still the
                // byte's own bits, so 0xA5 gives "10100101".
                for (int j = 7; j >= 0; j--) {
                    if ((oBytesPisca[i] >> j & 1) == 1) {
                        oBlinkBytes.bits_sequence += '1';
                    } else {
                        oBlinkBytes.bits_sequence += '0';
                    }
                }
            }
        }
        
        oBytesPisca = null;
        oNumBytesPisca = null;

        return retorno;
    }

    /**
     * Reads the Card100 parameter record into a new object. The native status is discarded, so a
     * buffer the call leaves unchanged decodes as zeros with both flags false.
     */
    static CARD100PARMS RalroniaReadParmsCard100() {
        byte[] sc = new byte[10];

        CARD100PARMS scp = new CARD100PARMS();

        scDll.JvRalroniaReadParmsCard100(sc);

        // Byte layout: 0 max errors, 1 expiry flag, 2 unblock hours, 3 day flag, 4 OTP size, 5
        // authentication mode, 6 amb_columns, 7 amb_letters, 8-9 unblock minutes.
        scp.max_errors = uInt(sc[0]);
        if (uInt(sc[1]) == 0) {
            scp.token_expires = false;
        } else {
				scp.token_expires = true;
			}
		scp.unblock_aut_hours = uInt(sc[2]);
        if (uInt(sc[3]) == 0) {
            scp.unblock_aut_day = false;
        } else {
				scp.unblock_aut_day = true;
			}
		scp.otp_size = uInt(sc[4]);
        scp.authentication_mode = uInt(sc[5]);
        scp.amb_columns = uInt(sc[6]);
        scp.amb_letters = uInt(sc[7]);
        scp.unblock_aut_minutes=leInt2bytes(sc, 8);

        sc = null;

        return scp;
    }

    /**
     * Checks each numeric field against its byte width and returns the matching error code for the
     * first failure. It then packs the record and writes it, passing iMem on unchanged.
     */
    static int RalroniaWriteParmsCard100(CARD100PARMS scp, boolean iMem) {
    	if (!isUnsigned_1byte( scp.max_errors ))
    		return ERRO_PARM_ERROS;
    	
    	if (!isUnsigned_1byte( scp.unblock_aut_hours ))
    		return ERRO_PARM_HORAS;
    	
    	if (!isUnsigned_2bytes( scp.unblock_aut_minutes ))
    		return ERRO_PARM_MINUTOS;
    	
    	if (!isUnsigned_1byte( scp.otp_size ))
    		return ERRO_PARM_TAM_OTP;
    	
    	if (!isUnsigned_1byte( scp.authentication_mode ))
    		return ERRO_PARM_MODO_AUT;
    	
    	if (!isUnsigned_1byte( scp.amb_columns ))
    		return ERRO_PARM_AMBCOL;
    	
    	if ( !isUnsigned_1byte( scp.amb_letters ) )
    		return ERRO_PARM_AMBLET;
        
        // Same 10-byte layout that RalroniaReadParmsCard100 decodes; any nonzero flag byte reads
        // back as true.
        byte[] sc = new byte[10];

        
        // The casts keep only the low bits, and the checks above make that lossless.
        sc[0] = (byte) scp.max_errors;
        
        if ( scp.token_expires == true ) {
			sc[1] = 1;
		} else {
			sc[1] = 0;
		}
        
        sc[2] = (byte) scp.unblock_aut_hours;
                
        if ( scp.unblock_aut_day == true ) {
			sc[3] = 1;
		} else {
			sc[3] = 0;
		}
        
        sc[4] = (byte) scp.otp_size; 
        sc[5] = (byte) scp.authentication_mode;
        sc[6] = (byte) scp.amb_columns;
        sc[7] = (byte) scp.amb_letters;
        
        // Example: 300 minutes become bytes 8 and 9, 0x01 and 0x2C.
        writeIntTo2Bytes(scp.unblock_aut_minutes, sc, 8);

        return scDll.JvRalroniaWriteParmsCard100(sc, iMem);
    }

    /**
     * Returns a fresh object with the nine fields that iRalroniaReadParmsMobile200 decodes. Any
     * other field of MOBILE200PARMS keeps its default.
     */
    static MOBILE200PARMS RalroniaReadParmsMobile200() {
    	MOBILE200PARMS a = iRalroniaReadParmsMobile200();
    	MOBILE200PARMS b = new MOBILE200PARMS();
    	
    	
    	b.GMT_diff = a.GMT_diff;
        b.max_errors= a.max_errors;
        b.otp_window= a.otp_window;
        b.signature_window= a.signature_window;
        b.token_expires= a.token_expires;
        b.unblock_aut_day= a.unblock_aut_day;
        b.unblock_aut_hours= a.unblock_aut_hours;
        b.unblock_aut_minutes= a.unblock_aut_minutes;
        b.advanced_aut_window= a.advanced_aut_window;
        
    	return b;
    }
    
    /**
     * The 19 bytes are laid out as 0 max errors, 1-4 OTP window, 5-8 signature window, 9 signed
     * GMT offset, 10 expiry flag, 11 unblock hours, 12 day flag, 13-14 unblock minutes, 15-18
     * advanced authentication window. The native status is discarded.
     */
    private static MOBILE200PARMS iRalroniaReadParmsMobile200() {
        byte[] sm = new byte[19];

        MOBILE200PARMS smp = new MOBILE200PARMS();

        scDll.JvRalroniaReadParmsMobile200(sm);

        smp.max_errors = uInt(sm[0]);
        smp.otp_window=leInt4bytes(sm,1);
        smp.signature_window=leInt4bytes(sm,5);
        // The signed decode keeps negative offsets: a stored 0xFD gives -3.
        smp.GMT_diff= Int(sm[9]);
        if (uInt(sm[10]) == 0) {
            smp.token_expires = false;
        } else {
            smp.token_expires = true;
        }
                
        if (uInt(sm[10]) == 0) {
            smp.token_expires = false;
        } else {
            smp.token_expires = true;
        }
        smp.unblock_aut_hours = uInt(sm[11]);
        if (uInt(sm[12]) == 0) {
        	smp.unblock_aut_day = false;
        } else { 
            smp.unblock_aut_day = true;
        }
        smp.unblock_aut_minutes=leInt2bytes(sm, 13);
        smp.advanced_aut_window=leInt4bytes(sm,15);
        sm = null;

        return smp;
    }

    /**
     * Copies the nine fields into a new object before validating and writing, so the caller's
     * instance is only read.
     */
    static int RalroniaWriteParmsMobile200(MOBILE200PARMS smp, boolean iMem) {
    	MOBILE200PARMS a = new MOBILE200PARMS();
    	
    	a.GMT_diff = smp.GMT_diff;
        a.max_errors= smp.max_errors;
        a.otp_window= smp.otp_window;
        a.signature_window= smp.signature_window;
        a.advanced_aut_window=smp.advanced_aut_window;
        a.token_expires= smp.token_expires;
        a.unblock_aut_day= smp.unblock_aut_day;
        a.unblock_aut_hours= smp.unblock_aut_hours;
        a.unblock_aut_minutes= smp.unblock_aut_minutes;
    	
    	return iRalroniaWriteParmsMobile200(a, iMem);
    }

	/**
	 * Checks every field against its width, stopping at the first failure, then packs the 19-byte
	 * record.
	 */
	private static int iRalroniaWriteParmsMobile200(MOBILE200PARMS smp, boolean iMem) {
		
		if (!isUnsigned_1byte( smp.max_errors ))
    		return ERRO_PARM_ERROS;
    	
    	if (!isUnsigned_4bytes( smp.otp_window ))
    		return ERRO_PARM_JANELA_OTP;
    	
    	if (!isUnsigned_4bytes( smp.signature_window ))
    		return ERRO_PARM_JANELA_ASSINATURA;

    	if (!isUnsigned_4bytes( smp.advanced_aut_window ))
    		return ERRO_PARM_JANELA_AUT_AV;

    	if (!isUnsigned_1byte( smp.unblock_aut_hours ))
    		return ERRO_PARM_HORAS;
    	
    	if (!isUnsigned_2bytes( smp.unblock_aut_minutes ))
    		return ERRO_PARM_MINUTOS;
    	
    	// GMT_diff must fit a signed byte, -128 to 127.
    	if (!isSigned_1byte(  smp.GMT_diff ))
    		return ERRO_PARM_FUSO;

        // Same 19-byte layout that iRalroniaReadParmsMobile200 decodes.
        byte[] sm = new byte[19];

        sm[0] = (byte) smp.max_errors;

        writeIntTo4Bytes(smp.otp_window, sm, 1);
        
        writeIntTo4Bytes(smp.signature_window, sm, 5);
        
        // The cast keeps the two's-complement bits: -3 is stored as 0xFD.
        sm[9] = (byte) smp.GMT_diff;

        if (smp.token_expires == true) {
			sm[10] = 1;
		} else {
			sm[10] = 0;
		}
        
        sm[11] = (byte) smp.unblock_aut_hours;
                
        if (smp.unblock_aut_day == true) {
			sm[12] = 1;
		} else {
			sm[12] = 0;
		}
        
        writeIntTo2Bytes(smp.unblock_aut_minutes, sm, 13);
        
        writeIntTo4Bytes(smp.advanced_aut_window, sm, 15);
        
        return scDll.JvRalroniaWriteParmsMobile200(sm, iMem);
    }

    /**
     * Uses the same 19-byte layout and decoding as the Mobile200 reader, filling DEVICE200PARMS.
     * The native status is discarded here too.
     */
    static DEVICE200PARMS RalroniaReadParmsDevice200() {
        byte[] ss = new byte[19];

        DEVICE200PARMS ssp = new DEVICE200PARMS();

        scDll.JvRalroniaReadParmsDevice200(ss);

        ssp.max_errors = uInt(ss[0]);
        ssp.otp_window=leInt4bytes(ss,1);
        ssp.signature_window=leInt4bytes(ss,5);
        ssp.GMT_diff=Int(ss[9]);
        
        if (uInt(ss[10]) == 0) {
        	ssp.token_expires = false;
        } else { 
            ssp.token_expires = true;
        }
        
        ssp.unblock_aut_hours = uInt(ss[11]);
        if (uInt(ss[12]) == 0) {
        	ssp.unblock_aut_day = false;
        } else { 
            ssp.unblock_aut_day = true;
        }
        ssp.unblock_aut_minutes=leInt2bytes(ss, 13);
        ssp.advanced_aut_window=leInt4bytes(ss, 15);
        
        ss = null;

        return ssp;
    }

    /**
     * Runs the same checks, in the same order, and the same packing as
     * iRalroniaWriteParmsMobile200.
     */
    static int RalroniaWriteParmsDevice200(DEVICE200PARMS ssp, boolean iMem) {
		if (!isUnsigned_1byte( ssp.max_errors ))
    		return ERRO_PARM_ERROS;
    	
    	if (!isUnsigned_4bytes( ssp.otp_window ))
    		return ERRO_PARM_JANELA_OTP;
    	
    	if (!isUnsigned_4bytes( ssp.signature_window ))
    		return ERRO_PARM_JANELA_ASSINATURA;

    	if (!isUnsigned_4bytes( ssp.advanced_aut_window ))
    		return ERRO_PARM_JANELA_AUT_AV;

    	if (!isUnsigned_1byte( ssp.unblock_aut_hours ))
    		return ERRO_PARM_HORAS;
    	
    	if (!isUnsigned_2bytes( ssp.unblock_aut_minutes ))
    		return ERRO_PARM_MINUTOS;
    	
    	if (!isSigned_1byte(  ssp.GMT_diff ))
    		return ERRO_PARM_FUSO;

        // Same 19-byte layout that RalroniaReadParmsDevice200 decodes.
        byte[] ss = new byte[19];
                
        ss[0] = (byte) ssp.max_errors;

        writeIntTo4Bytes(ssp.otp_window, ss, 1);
        
        writeIntTo4Bytes(ssp.signature_window, ss, 5);
        
        ss[9] = (byte) ssp.GMT_diff;

        if (ssp.token_expires == true) {
			ss[10] = 1;
		} else {
			ss[10] = 0;
		}
        
        ss[11] = (byte) ssp.unblock_aut_hours;
        
        if (ssp.unblock_aut_day == true) {
			ss[12] = 1;
		} else {
			ss[12] = 0;
		}
        
        writeIntTo2Bytes(ssp.unblock_aut_minutes, ss, 13);
        
        writeIntTo4Bytes(ssp.advanced_aut_window, ss, 15);
        
        return scDll.JvRalroniaWriteParmsDevice200(ss, iMem);
    }

    /**
     * Has the library write the message for a code and language into a 300-byte buffer, then
     * decodes it and trims off the trailing zeros. The native status is discarded.
     */
    static String RalroniaErrorMessage(int iErro, int iLanguage) {
        int tamanho = 300;
        byte[] strMensagem = new byte[tamanho];

        scDll.RalroniaErrorMessage(iErro, strMensagem, tamanho, iLanguage);

        String retorno;
        try {
            retorno = new String(strMensagem);
            retorno = retorno.trim();
        } catch (Exception e) {
            retorno = KEY_NULL_STRING;
        }

        return retorno;
    }

    /**
     * Uses the same 300-byte buffer and trimming as RalroniaErrorMessage, here for the library
     * version text.
     */
    static String RalroniaMgmtAPIVersion() {
        int iTamanho = 300;
        byte[] bVersao = new byte[iTamanho];

        scDll.RalroniaMgmtAPIVersion(bVersao, iTamanho);

        return new String(bVersao).trim();
    }

    /**
     * Rejects a negative window with ERRO_JANELA_SINC. Otherwise it passes the window to the
     * library and writes the blob back.
     */
    static int RalroniaOpenTokenWindow(RALRONIA_BLOB ioBlob, int iJanela) {
    	int retorno;
    	
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
    	
    	if (!isUnsigned_4bytes( iJanela ))
    		return ERRO_JANELA_SINC;

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaOpenTokenWindow(blob, iJanela);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * Generates an OTP into a 45-byte buffer and decodes only the first 44 bytes, so the last
     * stays a terminator. The text is appended to oOTP rather than assigned, so a non-empty
     * builder keeps its earlier contents ahead of the new OTP.
     */
    static int RalroniaGenOTP(RALRONIA_BLOB ioBlob, StringBuilder oOTP) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
    	
        int retorno;

        byte[] otp = new byte[45];

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaGenOTP(blob, otp);
        
        if (retorno == 0)
            oOTP.append(new String(otp, 0, 44).trim());
        
        copiarArray(ioBlob, blob);

        return retorno;
    }

    /**
     * Both OTPs go to the library in one call, and the blob is written back whatever the status.
     */
    static int RalroniaSyncToken(RALRONIA_BLOB ioBlob, String iOTP1, String iOTP2) {
    	if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
    	
        if (iOTP1 == null)
            iOTP1 = KEY_NULL_STRING;
        if (iOTP2 == null)
            iOTP2 = KEY_NULL_STRING;

        int retorno;

        byte[] blob = acrescentaBarraZero(ioBlob);

        retorno = scDll.RalroniaSyncToken(blob, iOTP1, iOTP2);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * Combines the window check of RalroniaOpenTokenWindow with the OTP handling of
     * RalroniaCheckOTP in a single native call.
     */
    static int RalroniaSyncCheckOTP(RALRONIA_BLOB ioBlob, int iJanela, String iOTP) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
    	
    	if (!isUnsigned_4bytes( iJanela ))
    		return ERRO_JANELA_SINC;

        if (iOTP == null)
            iOTP = KEY_NULL_STRING;

        int retorno;

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaSyncCheckOTP(blob, iJanela, iOTP);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * Takes no arguments besides the blob, so the null check is the only step before the native
     * call.
     */
    static int RalroniaResetTimeDrift(RALRONIA_BLOB ioBlob) {
    	if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        int retorno;
        
        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaResetTimeDrift(blob);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * The flag is passed on as given, and the blob is written back whatever the status.
     */
    static int RalroniaActivateToken(RALRONIA_BLOB ioBlob, boolean iAtiva) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        int retorno;
        
        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaActivateToken(blob, iAtiva);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * The flag is passed on as given, and the blob is written back whatever the status.
     */
    static int RalroniaBlockToken(RALRONIA_BLOB ioBlob, boolean iBloqueio) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        int retorno;
        
        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaBlockToken(blob, iBloqueio);
        copiarArray(ioBlob, blob);

        return retorno;
    }

    /**
     * The month count and the date parts go to the library with no range checks in this method.
     */
    static int RalroniaTokenExpiration(RALRONIA_BLOB ioBlob, int iNumMeses, int iDia, int iMes, int iAno) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        int retorno;
        
        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaTokenExpiration(blob, iNumMeses, iDia, iMes, iAno);
		copiarArray(ioBlob, blob);

        return retorno;
    }

    /**
     * Builds a management command for iCommand and expands it to bit characters, the same way
     * RalroniaGenSigningCmd does.
     */
    static int RalroniaGenMgmtCmd(RALRONIA_BLOB ioBlob, byte iCommand, COMMAND oBlinkBytes) {
        int retorno;

        byte[] oBytesPisca = new byte[1024];

        IntByReference oNumBytesPisca = new IntByReference(oBytesPisca.length);

        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaGenMgmtCmd(blob, iCommand, oBytesPisca, oNumBytesPisca);
        copiarArray(ioBlob, blob);
        
        if (retorno == 0) {
            oBlinkBytes.bits_sequence = KEY_NULL_STRING;

            // Same expansion as in RalroniaGenSigningCmd: 8 bits per byte, most significant
            // first.
            for (int i = 0; i < oNumBytesPisca.getValue(); i++) {
                for (int j = 7; j >= 0; j--) {
                    if ((oBytesPisca[i] >> j & 1) == 1) {
                        oBlinkBytes.bits_sequence += '1';
                    } else {
                        oBlinkBytes.bits_sequence += '0';
                    }
                }
            }
        }
        
        oBytesPisca = null;
        oNumBytesPisca = null;

        return retorno;
    }

    /**
     * The 10 bytes are laid out as 0 max errors, 1-4 OTP window, 5 expiry flag, 6 unblock hours, 7
     * day flag, 8-9 unblock minutes. The native status is discarded.
     */
    static CARD200PARMS RalroniaReadParmsCard200() {
        byte[] sco = new byte[10];

        CARD200PARMS scop = new CARD200PARMS();

        scDll.JvRalroniaReadParmsCard200(sco);

        scop.max_errors = uInt(sco[0]);
        
        scop.otp_window=leInt4bytes( sco, 1);
                
        if (uInt(sco[5]) == 0) {
            scop.token_expires = false;
        } else {
            scop.token_expires = true;
        }
        
        scop.unblock_aut_hours = uInt(sco[6]);
        if (uInt(sco[7]) == 0) {
        	scop.unblock_aut_day = false;
        } else { 
            scop.unblock_aut_day = true;
        }
        scop.unblock_aut_minutes=leInt2bytes( sco, 8);
        
        sco = null;

        return scop;
    }

    /**
     * Validates errors, OTP window, hours and minutes in that order, then packs the same layout
     * the reader decodes.
     */
    static int RalroniaWriteParmsCard200(CARD200PARMS scop, boolean iMem) {
    	if (!isUnsigned_1byte(scop.max_errors))
    		return ERRO_PARM_ERROS;
    	
    	if (!isUnsigned_4bytes(scop.otp_window))
    		return ERRO_PARM_JANELA_OTP;
    	    	
    	if (!isUnsigned_1byte(scop.unblock_aut_hours))
    		return ERRO_PARM_HORAS;
    	
    	if (!isUnsigned_2bytes(scop.unblock_aut_minutes))
    		return ERRO_PARM_MINUTOS;
    	
        // Same 10-byte layout that RalroniaReadParmsCard200 decodes.
        byte[] sco = new byte[10];
               
        sco[0] = (byte) scop.max_errors;
        writeIntTo4Bytes(scop.otp_window, sco, 1);
        
        if (scop.token_expires == true) {
			sco[5] = 1;
		} else {
			sco[5] = 0;
		}
        
        sco[6] = (byte) scop.unblock_aut_hours;        
        if (scop.unblock_aut_day == true) {
			sco[7] = 1;
		} else { 
			sco[7] = 0;
		}
        
        writeIntTo2Bytes(scop.unblock_aut_minutes, sco, 8);

        return scDll.JvRalroniaWriteParmsCard200(sco, iMem);
    }

	/**
	 * Combines the card blob and iBlobGabarito with their serials into a new blob. The 257-byte
	 * output buffer is decoded into oBlobSafeCARD whatever the status, unlike in the conversion
	 * methods below.
	 */
	static int RalroniaGenCard100Blob( String iSerieCartao, RALRONIA_BLOB iBlobCartao, String iSerieGabarito,
			RALRONIA_BLOB iBlobGabarito, RALRONIA_BLOB oBlobSafeCARD ) {
		
		if ( oBlobSafeCARD == null ) {
			return ERRO_BLOB;
		}
		
		if ( iSerieCartao == null ) {
			iSerieCartao = KEY_NULL_STRING;
		}
		
		if ( iSerieGabarito == null ) {
			iSerieGabarito = KEY_NULL_STRING;
		}

		if ( iBlobCartao == null ) {
			return ERRO_BLOB;
		}

		if ( iBlobGabarito == null ) {
			return ERRO_BLOB;
		}
		
		// The 256 zero bytes grow to 257 through acrescentaBarraZeroOld, which leaves room for a
		// full simple blob plus its terminator.
		byte[] blob = new byte[SIMPLE_BLOB_SIZE];
        blob = acrescentaBarraZeroOld( blob );

        // Both input blobs are passed as fresh terminated copies and are not written back into the
        // caller's objects.
        byte[] blobGabarito = acrescentaBarraZero( iBlobGabarito );        
        byte[] blobCartao   = acrescentaBarraZero( iBlobCartao   );      
		
		int retorno = scDll.RalroniaGenCard100Blob( iSerieCartao, blobCartao, iSerieGabarito, blobGabarito, blob );
		copiarArray( oBlobSafeCARD, blob );
		
		return retorno;
	}
	
	/**
	 * Extended counterpart of RalroniaGenCard100Blob, with a 449-byte output buffer. Here too the
	 * output is copied back without checking the status.
	 */
	static int RalroniaGenCard100BlobExt(String iSerieCartao, RALRONIA_BLOB iBlobCartao,
			String iSerieGabarito, RALRONIA_BLOB iBlobGabarito, RALRONIA_BLOB oBlobSafeCARDExt) {
		
		if (oBlobSafeCARDExt == null) {
			return ERRO_BLOB;
		}
		
		if (iSerieCartao == null) {
			iSerieCartao = KEY_NULL_STRING;
		}
		
		if (iBlobCartao == null) {
			return ERRO_BLOB;
		}
		
		if (iSerieGabarito == null) {
			iSerieGabarito = KEY_NULL_STRING;
		}
		
		if (iBlobGabarito == null) {
			return ERRO_BLOB;
		}
		
		byte[] blob = new byte[TAMANHO_BLOB_ESTENDIDO];
        blob = acrescentaBarraZeroOld( blob );

        byte[] blobGabarito = acrescentaBarraZero( iBlobGabarito );        
        byte[] blobCartao   = acrescentaBarraZero( iBlobCartao   );      

		int retorno = scDll.RalroniaGenCARD100BlobExt( iSerieCartao, blobCartao, iSerieGabarito, blobGabarito, blob ); 
		copiarArray( oBlobSafeCARDExt, blob );
		
		return retorno;
	}

	/**
	 * Converts a simple blob into an extended one in a 449-byte buffer. oBlobExt is changed only
	 * when the status is 0.
	 */
	static int RalroniaSimpleToExtBlobConversion(RALRONIA_BLOB iBlobSimples,
			RALRONIA_BLOB oBlobExt) {
		
		if (oBlobExt == null) {
			return ERRO_BLOB;
		}
		
		if (iBlobSimples == null) {
			return ERRO_BLOB;
		}
		
		byte[] blob = new byte[TAMANHO_BLOB_ESTENDIDO];
        blob = acrescentaBarraZeroOld( blob );
        
		// The input is converted to its terminated array inline, so nothing is written back into
		// iBlobSimples.
		int retorno = scDll.RalroniaSimpleToExtBlobConversion( acrescentaBarraZero( iBlobSimples ), blob);
		
		if ( retorno == 0 ) {
			copiarArray(oBlobExt, blob);
		}	
		
		return retorno;
	}

	/**
	 * Reverse conversion into a 257-byte buffer. oBlobSimples is again updated only on success.
	 */
	static int RalroniaExtToSimpleBlobConversion(RALRONIA_BLOB iBlobExt,
			RALRONIA_BLOB oBlobSimples) {
		if ( iBlobExt == null ) {
			return ERRO_BLOB;
		}
		
		if ( oBlobSimples == null ) {
			return ERRO_BLOB;
		}
		
		
		byte[] blob = new byte[SIMPLE_BLOB_SIZE];
        blob = acrescentaBarraZeroOld( blob );
        
		int retorno = scDll.RalroniaExtToSimpleBlobConversion( acrescentaBarraZero( iBlobExt ), blob);
		
		if ( retorno == 0 ) {
			copiarArray(oBlobSimples, blob);
		}	

		return retorno;
	}

    /**
     * Reads card information into a 134-byte buffer. A blob whose text is exactly 448 characters
     * long goes to the extended reader, and every other length goes to the simple one.
     */
    static int RalroniaReadCard100Info(RALRONIA_BLOB ioBlob, CARD100_INFO scinfo) {
        int retorno = -1;

        byte[] saida = new byte[134];

        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        byte[] blob = acrescentaBarraZero( ioBlob );
        
        // Extended blobs need the extended reader
        if ( ioBlob.blob.length() == TAMANHO_BLOB_ESTENDIDO ) {
			retorno = scDll.JvRalroniaReadInfosCard100Ext(blob, saida);      
		} else {
			retorno = scDll.JvRalroniaReadInfosCard100(blob, saida);
		}
        
        copiarArray(ioBlob, blob);

        if (retorno == 0) {
            // The text fields are reset before decoding, so a date whose first byte is zero stays
            // empty instead of keeping an earlier value.
            scinfo.card_sn = KEY_NULL_STRING;
            scinfo.envelope_sn = KEY_NULL_STRING;
            scinfo.expiration_date = KEY_NULL_STRING;
            scinfo.activation_date = KEY_NULL_STRING;
            scinfo.block_date = KEY_NULL_STRING;
            scinfo.last_success_auth = KEY_NULL_STRING;
            scinfo.last_error_auth = KEY_NULL_STRING;

            int i = 0;
            
            // Byte layout: 0-11 card serial, 12-23 envelope serial, 24 error count, 25 status,
            // then five 20-byte dates at 26, 46, 66, 86 and 106, and two 4-byte counters at 126
            // and 130.
            for (i = 0; i <= 11; i++) {
                scinfo.card_sn += (char) saida[i];
            }

            for (i = 12; i <= 23; i++) {
                scinfo.envelope_sn += (char) saida[i];
            }

            scinfo.errors = uInt( saida[24] );
            scinfo.status = uInt( saida[25] );

            // A date whose first byte is zero counts as absent. Otherwise all 20 bytes are
            // appended and trimmed further down.
            if (saida[26] != 0) {
                for (i = 26; i <= 45; i++) {
                    scinfo.expiration_date += (char) saida[i];
                }
            }

            if (saida[46] != 0) {
                for (i = 46; i <= 65; i++) {
                    scinfo.activation_date += (char) saida[i];
                }
            }

            if (saida[66] != 0) {
                for (i = 66; i <= 85; i++) {
                    scinfo.block_date += (char) saida[i];
                }
            }

            if (saida[86] != 0) {
                for (i = 86; i <= 105; i++) {
                    scinfo.last_success_auth += (char) saida[i];
                }
            }

            if (saida[106] != 0) {
                for (i = 106; i <= 125; i++) {
                    scinfo.last_error_auth += (char) saida[i];
                }
            }

            // Both counters are read most significant byte first, the order writeIntTo4Bytes uses.
            scinfo.challenges_capacity=leInt4bytes(saida,126);            
            scinfo.remaining_challenges=leInt4bytes(saida, 130);
            
            // Trimming removes the zero padding, because zero is below the space character.
            scinfo.card_sn = scinfo.card_sn.trim();
            scinfo.envelope_sn = scinfo.envelope_sn.trim();
            scinfo.expiration_date = scinfo.expiration_date.trim();
            scinfo.block_date = scinfo.block_date.trim();
            scinfo.activation_date = scinfo.activation_date.trim();
            scinfo.last_success_auth = scinfo.last_success_auth.trim();
            scinfo.last_error_auth = scinfo.last_error_auth.trim();
        }
        
        saida = null;

        return retorno;
    }

    /**
     * Decodes the 171-byte Mobile200 record. The fields are written only when the status is 0, and
     * sminfo must be non-null then.
     */
    static int RalroniaReadMobile200Info( RALRONIA_BLOB ioBlob, MOBILE200_INFO sminfo ) {
    	int i;
    	
        byte[] saida = new byte[171];

        if ( ioBlob == null ) {
    		return ERRO_BLOB;    
    	}
        
        byte[] blob = acrescentaBarraZero( ioBlob );

        
        int retorno = scDll.JvRalroniaReadInfosMobile200( blob, saida);
        
        copiarArray( ioBlob, blob );
        
        if ( retorno == 0 ) {
			sminfo.serial = KEY_NULL_STRING;
            sminfo.expiration_date = KEY_NULL_STRING;
            sminfo.activation_date = KEY_NULL_STRING;
            sminfo.block_date = KEY_NULL_STRING;
            sminfo.last_success_auth = KEY_NULL_STRING;
            sminfo.last_error_auth = KEY_NULL_STRING;
            sminfo.last_error_sign = KEY_NULL_STRING;
            sminfo.last_success_sign = KEY_NULL_STRING;
                                            
            i=0;
            
            // Byte layout: 0-11 serial, 12 authentication errors, 13 signing errors, 14 status,
            // seven 20-byte dates from 15 to 154, then the numeric fields from 155 to 170.
            while(i<12 ) {
                sminfo.serial += (char) saida[i];
                i=i+1;
            }
            
            sminfo.auth_errors = uInt(saida[12]);
            sminfo.sign_errors = uInt(saida[13]);
            sminfo.status = uInt(saida[14]);
            
            if ( saida[15] != 0 ) {
                for ( i = 0; i < 20; i++) {
                	sminfo.expiration_date += (char)saida[15+i];
                }
            }

            if ( saida[35] != 0 ) {
                for ( i = 0; i < 20; i++) {
                	sminfo.activation_date += (char)saida[35+i];
                }
            }
             
            if ( saida[55] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sminfo.block_date += (char)saida[55+i];
                }
            }

            if ( saida[75] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sminfo.last_success_auth += (char)saida[75+i];
                }
            }

            if ( saida[95] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sminfo.last_error_auth += (char)saida[95+i];
                }
            }
                                   
            if ( saida[115] != 0 ) {
                for (i = 0; i < 20; i++) {
                	sminfo.last_success_sign += (char)saida[115+i];
                }
            }
                        
            if ( saida[135] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sminfo.last_error_sign += (char)saida[135+i];
                }
            }

            // deviation is read as a signed 4-byte value, so 0xFF 0xFF 0xFF 0xFE gives -2. The
            // 2-byte timesteps read as 0 to 65535.
            sminfo.otp_timestep = leInt2bytes( saida, 155 );
            sminfo.otp_size = uInt( saida[157] );
            sminfo.signature_timestep = leInt2bytes( saida, 158 );
            sminfo.signature_size = uInt( saida[160] );
            sminfo.sync_window = uInt( saida[161] );
            sminfo.deviation = leInt4bytes( saida, 162 );
            
            sminfo.pin_size=uInt( saida[166] );
            sminfo.response_timestep=leInt2bytes( saida, 167 );
            
            sminfo.response_size=uInt(saida[169]);
            sminfo.challenge_size=uInt(saida[170]);
            
                                    
            sminfo.serial = sminfo.serial.trim();
            sminfo.expiration_date = sminfo.expiration_date.trim();
            sminfo.block_date = sminfo.block_date.trim();
            sminfo.activation_date = sminfo.activation_date.trim();
            sminfo.last_success_auth = sminfo.last_success_auth.trim();
            sminfo.last_error_auth = sminfo.last_error_auth.trim();
            sminfo.last_success_sign = sminfo.last_success_sign.trim();
            sminfo.last_error_sign = sminfo.last_error_sign.trim();
		}
		
        saida = null;
        
        return retorno;
    }

    /**
     * Uses the Mobile200 layout up to byte 165, but the record is 168 bytes long. The response and
     * challenge sizes sit at 166 and 167, and there is no PIN size or response timestep.
     */
    static int RalroniaReadDevice200Info(RALRONIA_BLOB ioBlob, DEVICE200_INFO ss_info) {
        int i;

        byte[] saida = new byte[168];
        
        for (int j=0;j<saida.length;j++ ) {
			saida[j]=0;
		}
        
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        byte[] blob = acrescentaBarraZero( ioBlob );
        
        int retorno = scDll.JvRalroniaReadInfosDevice200(blob, saida);
                
        copiarArray( ioBlob,blob );
        
        if (retorno == 0) {
            ss_info.serial = KEY_NULL_STRING;
            ss_info.expiration_date = KEY_NULL_STRING;
            ss_info.activation_date = KEY_NULL_STRING;
            ss_info.block_date = KEY_NULL_STRING;
            ss_info.last_success_auth = KEY_NULL_STRING;
            ss_info.last_error_auth = KEY_NULL_STRING;
            ss_info.last_error_sign = KEY_NULL_STRING;
            ss_info.last_success_sign = KEY_NULL_STRING;
                                    
            i=0;
            while(i<12 ) {
                ss_info.serial += (char) saida[i];
                i=i+1;
            }
            ss_info.auth_errors = uInt(saida[12]);
            ss_info.sign_errors = uInt(saida[13]);
            ss_info.status = uInt(saida[14]);
            
            if (saida[15] != 0) {
                for (i = 0; i < 20; i++) {
                	ss_info.expiration_date += (char)saida[15+i];
                }
            }

            if (saida[35] != 0) {
                for (i = 0; i < 20; i++) {
                	ss_info.activation_date += (char)saida[35+i];
                }
            }
             
            if (saida[55] != 0) {
                for (i = 0; i < 20; i++) {
                	ss_info.block_date += (char)saida[55+i];
                }
            }

            if (saida[75] != 0) {
                for (i = 0; i < 20; i++) {
                	ss_info.last_success_auth += (char)saida[75+i];
                }
            }

            if (saida[95] != 0) {
                for (i = 0; i < 20; i++) {
                	ss_info.last_error_auth += (char)saida[95+i];
                }
            }
                                   
            if (saida[115] != 0) {
                for (i = 0; i < 20; i++) {
                	ss_info.last_success_sign += (char)saida[115+i];
                }
            }
                        
            if (saida[135] != 0) {
                for (i = 0; i < 20; i++) {
                	ss_info.last_error_sign += (char)saida[135+i];
                }
            }

            ss_info.otp_timestep = leInt2bytes( saida, 155 );
            ss_info.otp_size = uInt( saida[157] );
            ss_info.signature_timestep = leInt2bytes( saida, 158 );
            ss_info.signature_size = uInt( saida[160] );
            ss_info.sync_window = uInt( saida[161] );
            ss_info.deviation = leInt4bytes( saida, 162 );
            
            ss_info.response_size = uInt( saida[166] );
            ss_info.challenge_size = uInt( saida[167] );
                                                                
            ss_info.serial = ss_info.serial.trim();
            ss_info.expiration_date = ss_info.expiration_date.trim();
            ss_info.block_date = ss_info.block_date.trim();
            ss_info.activation_date = ss_info.activation_date.trim();
            ss_info.last_success_auth = ss_info.last_success_auth.trim();
            ss_info.last_error_auth = ss_info.last_error_auth.trim();
            ss_info.last_success_sign = ss_info.last_success_sign.trim();
            ss_info.last_error_sign = ss_info.last_error_sign.trim();
        }

         
        saida = null;

        return retorno;
    }


    /**
     * Decodes bytes 0 to 121 of a 167-byte buffer: 0-11 serial, 12 errors, 13 status, five 20-byte
     * dates from 14 to 113, 114-115 OTP timestep, 116 OTP size, 117 sync window, 118-121 signed
     * deviation.
     */
    static int RalroniaReadCard200Info(RALRONIA_BLOB ioBlob, CARD200_INFO sco_info) {
        byte[] saida = new byte[167];

        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        byte[] blob = acrescentaBarraZero( ioBlob );        
        int retorno = scDll.JvRalroniaReadInfosCard200(blob, saida);
        copiarArray( ioBlob, blob );
        
        if (retorno == 0) {
            sco_info.serial = KEY_NULL_STRING;
            sco_info.expiration_date = KEY_NULL_STRING;
            sco_info.activation_date = KEY_NULL_STRING;
            sco_info.block_date = KEY_NULL_STRING;
            sco_info.last_success_auth = KEY_NULL_STRING;
            sco_info.last_error_auth = KEY_NULL_STRING;
                                                
            int i = 0;            
            for (i = 0; i < 12; i++) {
                sco_info.serial += (char) saida[i];
            }
            
            sco_info.auth_errors = uInt(saida[12]);
            sco_info.status = uInt(saida[13]);
            
            if ( saida[14] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sco_info.expiration_date += (char)saida[14+i];
                }
            }

            if ( saida[34] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sco_info.activation_date += (char)saida[34+i];
                }
            }
             
            if ( saida[54] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sco_info.block_date += (char)saida[54+i];
                }
            }

            if ( saida[74] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	sco_info.last_success_auth += (char)saida[74+i];
                }
            }

            if ( saida[94] != 0 ) {
                for ( i = 0; i < 20; i++) {
                	sco_info.last_error_auth += (char)saida[94+i];
                }
            }                                  
             
            sco_info.otp_timestep = leInt2bytes( saida, 114 );
            sco_info.otp_size = uInt( saida[116] );
            sco_info.sync_window = uInt( saida[117] );
            sco_info.deviation = leInt4bytes(saida, 118);
            
            sco_info.serial = sco_info.serial.trim();
            sco_info.expiration_date = sco_info.expiration_date.trim();
            sco_info.block_date = sco_info.block_date.trim();
            sco_info.activation_date = sco_info.activation_date.trim();
            sco_info.last_success_auth = sco_info.last_success_auth.trim();
            sco_info.last_error_auth = sco_info.last_error_auth.trim();
		}		
        
        saida = null;
		
		return retorno;
    }

    /**
     * Passes the blob text itself rather than a terminated copy and writes nothing back into
     * iBlob. A null oModeloToken is replaced by a local the caller cannot see.
     */
    static int RalroniaTokenModel(RALRONIA_BLOB iBlob, IntByReference oModeloToken) {
        if (iBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        if (oModeloToken == null) {
            oModeloToken = new IntByReference();
        }
        
        return scDll.RalroniaTokenModel( iBlob.blob, oModeloToken );
    }


    /**
     * Fills the three outputs from the library's HSM settings. It returns false at once when any
     * output is null, and otherwise appends to the two buffers whatever the native result.
     */
    static boolean RalroniaReadParmsHSM(IntByReference oSlot, StringBuffer oCaminhoCryptoki, StringBuffer oChave) {
        boolean retorno;

        if ((oSlot == null) || (oCaminhoCryptoki == null) || (oChave == null)) {
            return false;
        }

        // 256 and 100 are also the capacities passed to the native call. The last byte of each
        // buffer is zero before the call.
        byte[] blob_oCryptokiPath = new byte[256];

        blob_oCryptokiPath[255] = 0;

        byte[] blob_oKeyName = new byte[100];

        blob_oKeyName[99] = 0;

        retorno = scDll.RalroniaReadParmsHSM(oSlot, blob_oCryptokiPath,
				256, blob_oKeyName, 100);

        try {
            oCaminhoCryptoki.append(new String(blob_oCryptokiPath).trim());
        } catch (Exception e) {
            e.printStackTrace();
            // When decoding fails, the fixed marker text is appended in place of the value.
            oCaminhoCryptoki.append("Erro!");
        }

        try {
            oChave.append(new String(blob_oKeyName).trim());
        } catch (Exception e) {
            e.printStackTrace();
            oChave.append("Erro!");
        }

        return retorno;
    }

    /**
     * Forwards the HSM settings after replacing nulls and rewriting the separators in the path.
     */
    static int RalroniaWriteParmsHSM(String iCaminho, int iSlot, String iKeyName, String iPassword, boolean iMem) {
        if (iKeyName == null) {
            iKeyName = KEY_NULL_STRING;
        }

        if (iPassword == null) {
            iPassword = KEY_NULL_STRING;
        }

        // Normalizes path separators to escaped backslashes
        if (iCaminho != null) {
            // First each backslash is doubled, then each run of three backslashes is cut to two,
            // then each forward slash becomes two backslashes. So a path with single slashes or
            // single backslashes ends with every separator as a pair of backslashes.
            iCaminho = iCaminho.replace("\\","\\\\");
            iCaminho = iCaminho.replace("\\\\\\","\\\\");
            iCaminho = iCaminho.replace("/","\\\\");
        } else {
            iCaminho = KEY_NULL_STRING;
        }

        return scDll.RalroniaWriteParmsHSM(iCaminho, iSlot, iKeyName, iPassword, iMem);
    }

    /**
     * Passes the flag to the library and returns its status unchanged.
     */
    static int RalroniaEnableHSM(boolean iHabilita) {
        return scDll.RalroniaEnableHSM(iHabilita);
    }

    /**
     * Converts the blob through the library into a buffer one byte longer than the current text.
     * The result is decoded into ioBlob whatever the status.
     */
    static int RalroniaBlobConversionHSM(RALRONIA_BLOB ioBlob) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        // The converted blob must fit the input's text length, because the buffer gives it no more
        // room than that.
        byte[] blob_oHSMBlob = new byte[ioBlob.blob.length() + 1];
        blob_oHSMBlob[blob_oHSMBlob.length - 1] = 0;

        byte[] blob_iRegularBlob = acrescentaBarraZero( ioBlob );

        int retorno;
        retorno = scDll.RalroniaBlobConversionHSM( blob_iRegularBlob, blob_oHSMBlob );
        
        try {
        	copiarArray( ioBlob, blob_oHSMBlob );
        } catch (Exception e) {
			e.printStackTrace();
		}

        return retorno;
    }

    /**
     * Generates a mobile server blob from iBlob, the client key and a one-byte generation
     * constant, and appends its text to oBlobSafeMOBILEServer on success.
     */
    static int RalroniaGenMobileMgmtAPIBlob(RALRONIA_BLOB iBlob, String iChaveCliente,
			int iConstanteGeracaoAppSafeMOBILE, StringBuilder oBlobSafeMOBILEServer) {
		if (iBlob == null) {
			return ERRO_BLOB;
		}

		if (iChaveCliente == null) {
			iChaveCliente = KEY_NULL_STRING;
		}

		if (!isUnsigned_1byte(iConstanteGeracaoAppSafeMOBILE)) {
			return ERRO_CONST_SAFEMOBILE;
		}

		if (oBlobSafeMOBILEServer == null) {
			// Code returned when the output builder is null, before any native call.
			return 53;
		}

		int retorno;

		// Values from 128 to 255 become negative bytes with the same bits: 200 is passed as -56.
		byte geracao = (byte) (iConstanteGeracaoAppSafeMOBILE & 0xff);

		// Carries the capacity in and the produced length out.
		IntByReference oTamanhoBlob = new IntByReference(1024);

		byte[] oBlob = new byte[1024];

		retorno = scDll
				.RalroniaGenMobileMgmtAPIBlob(acrescentaBarraZero(iBlob),
						iChaveCliente, geracao, oBlob, oTamanhoBlob);

		if (retorno == 0) {
			try {
				// Only the reported length is decoded. A length above 1024 makes the String
				// constructor throw, and the exception is printed while the builder stays
				// unchanged.
				String blob = new String(oBlob, 0, oTamanhoBlob.getValue());
				oBlobSafeMOBILEServer.append(blob);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retorno;
	}

    /**
     * Passes the values and signature strings with the blob, and writes the blob back whatever the
     * status.
     */
    static int RalroniaCheckMobileSignature(RALRONIA_BLOB ioBlob, String iValores, String iAssinatura) {
    	if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
    	
        if (iValores == null)
            iValores = KEY_NULL_STRING;
        if (iAssinatura == null)
            iAssinatura = KEY_NULL_STRING;

        int retorno;

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaCheckMobileSignature(blob, iValores, iAssinatura);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * Passes the signature string with the blob, and writes the blob back whatever the status.
     */
    static int RalroniaCheckSignature(RALRONIA_BLOB ioBlob, String iAssinatura) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
    	
        if (iAssinatura == null)
            iAssinatura = KEY_NULL_STRING;

        int retorno;
        byte[] blob = acrescentaBarraZero(ioBlob);

        retorno = scDll.RalroniaCheckSignature(blob, iAssinatura);
        copiarArray(ioBlob, blob);

        return retorno;
    }

    /**
     * Passes the DNA string with the blob, and writes the blob back whatever the status.
     */
    static int RalroniaDefineMobileDNA(RALRONIA_BLOB ioBlob, String iDNA) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        if (iDNA == null)
            iDNA = KEY_NULL_STRING;

        int retorno;

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaDefineMobileDNA(blob, iDNA);
        copiarArray(ioBlob, blob);
        return retorno;
    }

    /**
     * Uses the same 10-byte layout as the Card200 parameters: 0 max errors, 1-4 OTP window, 5
     * expiry flag, 6 unblock hours, 7 day flag, 8-9 unblock minutes. The native status is
     * discarded.
     */
    static MOBILE100PARMS RalroniaReadParmsMobile100() {
        byte[] sms = new byte[10];

        MOBILE100PARMS smsp = new MOBILE100PARMS();

        scDll.JvRalroniaReadParmsMobile100(sms);

        smsp.max_errors = uInt(sms[0]);
        smsp.otp_window=leInt4bytes(sms,1);
                
        if (uInt(sms[5]) == 0) {
            smsp.token_expires = false;
        } else {
            smsp.token_expires = true;
        }
        smsp.unblock_aut_hours = uInt(sms[6]);
        if (uInt(sms[7]) == 0) {
        	smsp.unblock_aut_day = false;
        } else { 
            smsp.unblock_aut_day = true;
        }
        smsp.unblock_aut_minutes=leInt2bytes(sms, 8);
        
        sms = null;

        return smsp;
    }

    /**
     * Decodes MOBILE50PARMS the same way, through its own native reader.
     */
    static MOBILE50PARMS RalroniaReadParmsMobile50() {
        byte[] smv = new byte[10];

        MOBILE50PARMS smvp = new MOBILE50PARMS();

        scDll.JvRalroniaReadParmsMobile50(smv);

        smvp.max_errors = uInt(smv[0]);
        smvp.otp_window=leInt4bytes(smv,1);
                
        if (uInt(smv[5]) == 0) {
            smvp.token_expires = false;
        } else {
            smvp.token_expires = true;
        }
        
        smvp.unblock_aut_hours = uInt(smv[6]);
        if (uInt(smv[7]) == 0) {
        	smvp.unblock_aut_day = false;
        } else { 
            smvp.unblock_aut_day = true;
        }
        smvp.unblock_aut_minutes=leInt2bytes(smv, 8);
        smv = null;

        return smvp;
    }

    /**
     * Runs the same checks, in the same order, and the same packing as RalroniaWriteParmsCard200.
     */
    static int RalroniaWriteParmsMobile100(MOBILE100PARMS smsp, boolean iMem) {
    	if (!isUnsigned_1byte( smsp.max_errors ))
    		return ERRO_PARM_ERROS;
    	
    	if (!isUnsigned_4bytes( smsp.otp_window ))
    		return ERRO_PARM_JANELA_OTP;  	    	
    	
    	if (!isUnsigned_1byte( smsp.unblock_aut_hours ))
    		return ERRO_PARM_HORAS;
    	
    	if (!isUnsigned_2bytes( smsp.unblock_aut_minutes ))
    		return ERRO_PARM_MINUTOS;
    	
        // Same 10-byte layout that RalroniaReadParmsMobile100 decodes.
        byte[] sms = new byte[10];
        
        sms[0] = (byte) smsp.max_errors;
        writeIntTo4Bytes(smsp.otp_window, sms, 1);
        
        if (smsp.token_expires == true) {
			sms[5] = 1;
		} else {
			sms[5] = 0;
		}
        
        sms[6] = (byte) smsp.unblock_aut_hours;
        if (smsp.unblock_aut_day == true) {
			sms[7] = 1;
		} else { 
			sms[7] = 0;
		}
        
        writeIntTo2Bytes(smsp.unblock_aut_minutes, sms, 8);

        return scDll.JvRalroniaWriteParmsMobile100(sms, iMem);
    }

    /**
     * Runs the same checks and packing as RalroniaWriteParmsMobile100, then writes through the
     * Mobile50 native call.
     */
    static int RalroniaWriteParmsMobile50(MOBILE50PARMS smvp, boolean iMem) {
    	if (!isUnsigned_1byte( smvp.max_errors ))
    		return ERRO_PARM_ERROS;
    	
    	if (!isUnsigned_4bytes( smvp.otp_window ))
    		return ERRO_PARM_JANELA_OTP;  	    	
    	
    	if (!isUnsigned_1byte( smvp.unblock_aut_hours ))
    		return ERRO_PARM_HORAS;
    	
    	if (!isUnsigned_2bytes( smvp.unblock_aut_minutes ))
    		return ERRO_PARM_MINUTOS;
    	
        // Same 10-byte layout that RalroniaReadParmsMobile50 decodes.
        byte[] smv = new byte[10];
        
        
        smv[0] = (byte) smvp.max_errors;
        writeIntTo4Bytes(smvp.otp_window, smv, 1);
        
        if (smvp.token_expires == true) {
			smv[5] = 1;
		} else {
			smv[5] = 0;
		}
        
        smv[6] = (byte) smvp.unblock_aut_hours;
        if (smvp.unblock_aut_day == true) {
			smv[7] = 1;
		} else { 
			smv[7] = 0;
		}    
                
        writeIntTo2Bytes(smvp.unblock_aut_minutes, smv, 8);
        
        return scDll.JvRalroniaWriteParmsMobile50(smv, iMem);
    }

    /**
     * Decodes bytes 0 to 116 of a 167-byte buffer at the same offsets as RalroniaReadCard200Info,
     * without the sync window and the deviation.
     */
    static int RalroniaReadMobile100Info(RALRONIA_BLOB ioBlob, MOBILE100_INFO smsinfo) {
        byte[] saida = new byte[167];

        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        byte[] blob = acrescentaBarraZero( ioBlob );
        
        int retorno = scDll.JvRalroniaReadInfosMobile100( blob, saida );
        
        copiarArray( ioBlob, blob );
        
        if (retorno == 0) {
            smsinfo.serial = KEY_NULL_STRING;
            smsinfo.expiration_date = KEY_NULL_STRING;
            smsinfo.activation_date = KEY_NULL_STRING;
            smsinfo.block_date = KEY_NULL_STRING;
            smsinfo.last_success_auth = KEY_NULL_STRING;
            smsinfo.last_error_auth = KEY_NULL_STRING;
                                                
            int i = 0;            
            for (i = 0; i < 12; i++) {
                smsinfo.serial += (char) saida[i];
            }
            
            smsinfo.auth_errors = uInt(saida[12]);
            smsinfo.status = uInt(saida[13]);
            
            if ( saida[14] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smsinfo.expiration_date += (char)saida[14+i];
                }
            }

            if ( saida[34] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smsinfo.activation_date += (char)saida[34+i];
                }
            }
             
            if ( saida[54] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smsinfo.block_date += (char)saida[54+i];
                }
            }

            if ( saida[74] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smsinfo.last_success_auth += (char)saida[74+i];
                }
            }

            if ( saida[94] != 0 ) {
                for ( i = 0; i < 20; i++) {
                	smsinfo.last_error_auth += (char)saida[94+i];
                }
            }                                  
            
            smsinfo.otp_timestep = leInt2bytes( saida, 114 );        
            smsinfo.otp_size = uInt( saida[116] );
                        
            smsinfo.serial = smsinfo.serial.trim();
            smsinfo.expiration_date = smsinfo.expiration_date.trim();
            smsinfo.block_date = smsinfo.block_date.trim();
            smsinfo.activation_date = smsinfo.activation_date.trim();
            smsinfo.last_success_auth = smsinfo.last_success_auth.trim();
            smsinfo.last_error_auth = smsinfo.last_error_auth.trim();
		}
		
        saida = null;
		
		return retorno;
    }

    /**
     * Decodes MOBILE50_INFO with the same offsets as RalroniaReadMobile100Info.
     */
    static int RalroniaReadMobile50Info(RALRONIA_BLOB ioBlob, MOBILE50_INFO smvinfo) {
        byte[] saida = new byte[167];

        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        byte[] blob = acrescentaBarraZero( ioBlob );
        
        int retorno = scDll.JvRalroniaReadInfosMobile50( blob, saida );
        
        copiarArray( ioBlob, blob );
        
        if (retorno == 0) {
			smvinfo.serial = KEY_NULL_STRING;
            smvinfo.expiration_date = KEY_NULL_STRING;
            smvinfo.activation_date = KEY_NULL_STRING;
            smvinfo.block_date = KEY_NULL_STRING;
            smvinfo.last_success_auth = KEY_NULL_STRING;
            smvinfo.last_error_auth = KEY_NULL_STRING;
                                                
            int i = 0;            
            for (i = 0; i < 12; i++) {
                smvinfo.serial += (char) saida[i];
            }
            
            smvinfo.auth_errors = uInt(saida[12]);
            smvinfo.status = uInt(saida[13]);
            
            if ( saida[14] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smvinfo.expiration_date += (char)saida[14+i];
                }
            }

            if ( saida[34] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smvinfo.activation_date += (char)saida[34+i];
                }
            }
             
            if ( saida[54] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smvinfo.block_date += (char)saida[54+i];
                }
            }

            if ( saida[74] != 0 ) {
                for ( i = 0; i < 20; i++ ) {
                	smvinfo.last_success_auth += (char)saida[74+i];
                }
            }

            if ( saida[94] != 0 ) {
                for ( i = 0; i < 20; i++) {
                	smvinfo.last_error_auth += (char)saida[94+i];
                }
            }                                  
            
            smvinfo.otp_timestep = leInt2bytes( saida, 114 );        
            smvinfo.otp_size = uInt( saida[116] );
                        
            smvinfo.serial = smvinfo.serial.trim();
            smvinfo.expiration_date = smvinfo.expiration_date.trim();
            smvinfo.block_date = smvinfo.block_date.trim();
            smvinfo.activation_date = smvinfo.activation_date.trim();
            smvinfo.last_success_auth = smvinfo.last_success_auth.trim();
            smvinfo.last_error_auth = smvinfo.last_error_auth.trim();
		}
		
        saida = null;
		
		return retorno;
    }

    /**
     * The new OTP size goes to the library with no range check in this method, and the blob is
     * written back whatever the status.
     */
    static int RalroniaChangeOTPSize(RALRONIA_BLOB ioBlob, int iTamOTP) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        int retorno;

        byte[] blob = acrescentaBarraZero(ioBlob);
        
        retorno = scDll.RalroniaChangeOTPSize(blob,iTamOTP);
        copiarArray(ioBlob, blob);
        
        return retorno;
    }

    /**
     * Stores the generated challenge in challenge_advanced_aut only when the status is 0, and then
     * the object must be non-null.
     */
    static int RalroniaChallengeGen(RALRONIA_BLOB ioBlob, CHALLENGE_ADVANCED_AUT challenge_advanced_aut) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        int retorno;

        // ioNumBytesDesafio passes the 20-byte capacity. The challenge string below is trimmed,
        // which also drops the trailing zero bytes.
        byte[] oBytesDesafio = new byte[20];

        IntByReference ioNumBytesDesafio = new IntByReference(oBytesDesafio.length);

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaChallengeGen(blob, oBytesDesafio, ioNumBytesDesafio);
        copiarArray(ioBlob, blob);
        
        if (retorno == 0) {
            challenge_advanced_aut.challenge_advanced_aut = new String(oBytesDesafio).trim();
        }
                
        oBytesDesafio = null;
        ioNumBytesDesafio = null;

        return retorno;
    }

    /**
     * Sends the caller's challenge bytes with their exact length and no terminator. The challenge
     * string must be non-null, and only the blob is written back.
     */
    static int RalroniaSetChallenge(RALRONIA_BLOB ioBlob, CHALLENGE_ADVANCED_AUT iChallenge_advanced_aut) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
        
        int retorno;

        // Encodes with the platform default charset, so the length passed is a byte count, not a
        // character count.
        byte[] oBytesDesafio = iChallenge_advanced_aut.challenge_advanced_aut.getBytes();
        IntByReference ioNumBytesDesafio = new IntByReference(oBytesDesafio.length);

        byte[] blob = acrescentaBarraZero(ioBlob);
        retorno = scDll.RalroniaSetChallenge(blob, oBytesDesafio, ioNumBytesDesafio);
        copiarArray(ioBlob, blob);
        
        oBytesDesafio = null;
        ioNumBytesDesafio = null;

        return retorno;
    }

    /**
     * Produces a blink command and a challenge in one native call, and expands the command to bit
     * characters the same way RalroniaGenSigningCmd does.
     */
    static int RalroniaChallengeResponseCmdGen(RALRONIA_BLOB ioBlob, COMMAND oBitsComandoPiscagem,
				CHALLENGE_ADVANCED_AUT desafio_aut_avancada) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}

		int retorno;

		byte[] oBytesPisca = new byte[1024];

		IntByReference oNumBytesPisca = new IntByReference(oBytesPisca.length);

		byte[] oBytesDesafio = new byte[20];

		IntByReference ioNumBytesDesafio = new IntByReference(oBytesDesafio.length);

		byte[] blob = acrescentaBarraZero(ioBlob);
		retorno = scDll.RalroniaChallengeResponseCmdGen(blob, oBytesPisca,
				oNumBytesPisca, oBytesDesafio, ioNumBytesDesafio);
		copiarArray(ioBlob, blob);

		// Both outputs, the blink bits and the trimmed challenge, are set only when the call
		// succeeds.
		if (retorno == 0) {
			oBitsComandoPiscagem.bits_sequence = KEY_NULL_STRING;

			for (int i = 0; i < oNumBytesPisca.getValue(); i++) {
				for (int j = 7; j >= 0; j--) {
					if (((oBytesPisca[i] >> j) & 1) == 1) {
						oBitsComandoPiscagem.bits_sequence += '1';
					} else {
						oBitsComandoPiscagem.bits_sequence += '0';
					}
				}
			}

			desafio_aut_avancada.challenge_advanced_aut = new String(oBytesDesafio).trim();
		}

		oBytesDesafio = null;
		ioNumBytesDesafio = null;
		oBytesPisca = null;
		oNumBytesPisca = null;

		return retorno;
	}

    /**
     * Checks a response string against the blob, and writes the blob back whatever the status.
     */
    static int RalroniaCheckResponse(RALRONIA_BLOB ioBlob, String iResposta) {
        if (ioBlob == null) {
    		return ERRO_BLOB;    
    	}
    	
        if (iResposta == null)
            iResposta = KEY_NULL_STRING;

        int retorno;
        byte[] blob = acrescentaBarraZero(ioBlob);

        retorno = scDll.RalroniaCheckResponse(blob, iResposta);
        copiarArray(ioBlob, blob);

        return retorno;
    }
}
