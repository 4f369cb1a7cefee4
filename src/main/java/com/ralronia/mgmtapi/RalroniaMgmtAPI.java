package com.ralronia.mgmtapi;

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
import com.sun.jna.ptr.IntByReference;

/**
 * Static facade over RalroniaMgmtAPIImpl: every method forwards its arguments unchanged and
 * returns the implementation's result. Methods that work on a blob the caller passes in usually
 * check only that blob for null and return ERRO_BLOB without calling the implementation. The int
 * constants are plain values for the calls below: token models 1 to 9, token status 0 to 5, and
 * error languages 0 to 2.
 */
public class RalroniaMgmtAPI {
	
	static {
		// Runs once, the first time a static method of this class is called. Reading the static
		// final int and byte constants does not run it, because they are compile-time constants
		// copied into the calling code. If init() throws, the class fails with
		// ExceptionInInitializerError, and later uses throw NoClassDefFoundError.
		RalroniaMgmtAPIImpl.init();	
	}		
	
	/**
	 * tells RalroniaWS to send error messages in Portuguese
	 */
	public final static int LANG_PORTUGUESE = 0;

	/**
	 * tells RalroniaWS to send error messages in English 
	 */
	public final static int LANG_ENGLISH = 1;

	/**
	 * tells RalroniaWS to send error messages in Spanish 
	 */
	public final static int LANG_SPANISH = 2;
	
	
	/**
	 * size, in bytes, of the encrypted blob used to transport the card token's secret keys
	 */
	public final static int CARD_BLOB_SIZE = 128;

	/**
	 * size, in bytes, of the encrypted blob used to transport the token's secret key
	 */
	public final static int ENVELOPE_BLOB_SIZE = 128;

	/**
	 * size, in bytes, of the encrypted blob used to transport the token's secret key to RalroniaWS
	 */
	public final static int SIMPLE_BLOB_SIZE = 256;

	/**
	 * size, in bytes, of the encrypted blob used to transport the token's secret key (and serial number) to RalroniaWS 
	 */
	public final static int EXTENDED_BLOB_SIZE = 448;
	
	/**
	 * size, in bytes, of the encrypted token blob
	 */
	public final static int TOKEN_BLOB_SIZE = 236;
	
	/**
	 * Ralronia-Card100 blob of an envelope card
	 */
	public final static int RALRONIA_CARD100_CARD_ENVELOPE = 1;

	/**
	 * Ralronia-Card100 blob of a Ralronia-Card100 token
	 */
	public final static int TOKEN_RALRONIA_CARD100 = 2;

	/**
	 * Ralronia-Mobile200 blob of a Ralronia-Mobile200 token
	 */
	public final static int TOKEN_RALRONIA_MOBILE200 = 3;

	/**
	 * Ralronia-Device100 blob of a Ralronia-Device100 token
	 */
	public final static int TOKEN_RALRONIA_DEVICE100 = 4;

	/**
	 * Ralronia-Card200 blob of a Ralronia-Card200 token
	 */
	public final static int TOKEN_RALRONIA_CARD200 = 5;

	/**
	 * Ralronia-Desk110 blob of a Ralronia-Desk110 token
	 */
	public final static int TOKEN_RALRONIA_DESK110 = 6;

	/**
	 * Ralronia-Mobile100 blob of a Ralronia-Mobile100 token
	 */
	public final static int TOKEN_RALRONIA_MOBILE100 = 7;
	
	/**
	 * Ralronia-Mobile50 blob of a Ralronia-Mobile50 token
	 */
	public final static int TOKEN_RALRONIA_MOBILE50 = 8;
	
	/**
	 * Ralronia-Device200 blob of a Ralronia-Device200 token
	 */
	public final static int TOKEN_RALRONIA_DEVICE200 = 9;
	
	/**
	 * Tells that a token is inactive
	 */
	public final static int STATUS_TOKEN_INACTIVE = 0;
	
	/**
	 * Tells that a token is active and not blocked
	 */
	public final static int STATUS_TOKEN_ACTIVE = 1;

	/**
	 * Tells that a token is blocked manually
	 */
	public final static int STATUS_TOKEN_BLOCK_MANUAL = 2;

	/**
	 * Tells that a token is blocked automatically
	 */
	public final static int STATUS_TOKEN_BLOCK_AUTO = 3;
	
	/**
	 * Tells that a token is expired
	 */
	public final static int STATUS_TOKEN_EXPIRED = 4;
	
	/**
	 * Tells that a mobile token has expired in Challenge=Response
	 */
	public final static int STATUS_CHALLENGES_EXPIRED = 5;
	
	/**
	 * Choose the column method (AMB)
	 */
	public final static byte COLUMN_AMB = (byte)0x01;
	
	
	/**
	 * Uses only letters on the OTP (AMB)
	 */
	public final static byte LETTERS_AMB = (byte)0x02;
	
	/**
	 * Uses only digits on the OTP (AMB)
	 */
	public final static byte DIGITS_AMB = (byte)0x04;

	/**
	 * Uses coded keyboard on the OTP (AMB)
	 */
	public final static byte CODED_KB = (byte)0x0C;
	
	/**
	 * Shows current GMT zero hour clock time.
	 */
	public final static byte DEV200_CMD_SHOW_GMT = (byte)0x01;
	

	/**
	 * Adjust GMT zero hour clock time.
	 */
	public final static byte DEV200_CMD_UPDATE_GMT = (byte)0x02;

	/**
	 * Show Device200 Serial.
	 */
	public final static byte DEV200_CMD_SERIAL = (byte)0x03;
	
	
	/**
	 * AppMOBILE200 Generation ID: Generation 1 - Uses clock for authentication
	 */
	public final static int AppMOBILE200_GEN_1 = 0;

	/**
	 * AppMOBILE200 Generation ID: Generation 2 - Uses Challenge-Response for athentication
	 */
	public final static int AppMOBILE200_GEN_2 = 1;

	/**
	 * error returned when no blob is given
	 */
	private final static int ERRO_BLOB = 10;
	
	
	/**
	 * decrypts a token key file into a RALRONIA_BLOB structure
	 * 
	 * @param iSerial token's serial number
	 * @param iFileBlob encrypted blob read from the key file
	 * @param iTransportKey transport key
	 * @param iAdTransportKey additional transport key
	 * @param oTokenModel receives the token model type
	 * @param oBlob decrypted token blob (with token type, secret key and other information)
	 * @return refer to the possible return values
	 */
	public static int RalroniaDecryptKeyFile(String iSerial, String iFileBlob, String iTransportKey, String iAdTransportKey, IntByReference oTokenModel, RALRONIA_BLOB oBlob) {
		// Only the output blob is checked, because the native side writes into it. The strings and
		// oTokenModel are passed on as given, even when null. ERRO_BLOB shares the int result with
		// the implementation's own return codes.
		if (oBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaDecryptKeyFile (iSerial, iFileBlob, iTransportKey, iAdTransportKey, oTokenModel, oBlob);
	}
	
	/**
	 * performs the OTP generation/verification.
	 * 
	 * @param ioBlob the first blob contains the authorization blob - will be updated as a result of this operation
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaCheckOTP(RALRONIA_BLOB ioBlob, String iOTP) {
		// The blob is checked because it is updated in place. A null iOTP is not checked here and
		// goes straight to the implementation.
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaCheckOTP(ioBlob, iOTP);
	}

	/**
	 * checks the MSChap V.2 Response.<br>
	 * <br><b>IMPORTANT:</b><br>
	 * This function doesn't implement hashing, because of that, if the programmer wants to use the encrypted password method,
	 * he needs to hash the password before sending it or use the Fixed Password method, which don't uses the hashed password but
	 * a fixed password placed on the user account.<br>
	 * <br>
	 * 
	 * @param ioBlob the first blob contains the authorization blob - will be updated as a result of this operation
	 * @param iNTResponse the NT Response (the response the user types)
	 * @param iAuthenticatorChallenge the Challenge Sent to user
	 * @param iPeerChallenge the challenge returned with the NTResponse
	 * 
	 * @param iFixedPassword if you want to use the encrypted password to transport the OTP, this parameter is never used
	 * 
	 * You can disable verification on fixed password if you pass null on this parameter
	 * 
	 * @param oAuthenticatorSuccessResponse if authentication succeeded and the array is big enough,
	 * this will return a authenticator response that can be used for mutual authentication.
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaCheckOTPMSChapV2 (RALRONIA_BLOB ioBlob,
			byte[] iNTResponse, byte[] iAuthenticatorChallenge, 
			byte[] iPeerChallenge,
			String iUser,
			String iFixedPassword, byte[] oAuthenticatorSuccessResponse) {
		
		// Only the blob is checked. The challenge and response arrays are passed on at whatever
		// length the caller gives. oAuthenticatorSuccessResponse is filled only when it is large
		// enough, so its size decides whether mutual authentication data comes back.
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaCheckOTPMSChapV2 (ioBlob, iNTResponse, iAuthenticatorChallenge, iPeerChallenge, iUser, iFixedPassword, oAuthenticatorSuccessResponse);
	}

	/**
	 * generates a challenge and calculate the minimum time to enter the OTP
	 * 
	 * @param ioBlob the first blob contains the authorization blob, will recalculate the Coherency Response and Spec Challenge
	 * 
	 * @param oChallenge receives the generated challenge
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaGenerateCard100Challenge (RALRONIA_BLOB ioBlob, CHALLENGE_CARD100 oChallenge) {
		// oChallenge is not checked for null; only the blob that gets recalculated is.
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaGenerateCard100Challenge (ioBlob, oChallenge);
	}
	
	/**
	 * creates a COMMAND structure to send to the device to sign values.
	 * 
	 * @param ioBlob the first blob contains the authorization blob - will be updated as a result of this operation
	 * @param iTransactionID the transaction number for the values to be signed
	 * @param iNumValues the number of values to be signed (array iValues)
	 * @param iValues longs array with the values to be signed
	 * @param oBlinkBytes COMMAND structure corresponding to the message to be sent to the device
	 * @return refer to the possible return values
	 */
	public static int RalroniaGenSigningCmd (RALRONIA_BLOB ioBlob, byte iTransactionID, byte iNumValues, long[] iValues, COMMAND oBlinkBytes) {
		// iNumValues travels separately from iValues.length, and nothing here compares the two. As
		// a Java byte it holds at most 127; a larger count needs a cast and arrives negative.
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaGenSigningCmd (ioBlob, iTransactionID, iNumValues, iValues, oBlinkBytes);
	}

	/**
	 * retrieves the registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return CARD100PARMS structure
	 */
	public static CARD100PARMS RalroniaReadParmsCard100 () {
		// Returns the structure directly instead of a status code, so a read failure cannot show
		// up as an int result.
		return RalroniaMgmtAPIImpl.RalroniaReadParmsCard100();
	}
	
	/**
	 * changes the registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @param card100p CARD100PARMS
	 * @param iMem false = saves to registry ; true = save to memory (this session only)
	 * @return refer to the possible return values
	 */
	public static int RalroniaWriteParmsCard100 (CARD100PARMS card100p, boolean iMem) {
		// The same structure can be saved to the registry (iMem false) or kept only for this
		// session (iMem true). The Write...Parms methods below follow the same rule.
		return RalroniaMgmtAPIImpl.RalroniaWriteParmsCard100 (card100p, iMem);
	}
	
	/**
	 * retrieves the MOBILE200 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return MOBILE200PARMS structure
	 */
	public static MOBILE200PARMS RalroniaReadParmsMobile200 () {
		return RalroniaMgmtAPIImpl.RalroniaReadParmsMobile200 ();
	}
	
	/**
	 * changes the MOBILE200 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaWriteParmsMobile200 (MOBILE200PARMS smp, boolean iMem) {
		return RalroniaMgmtAPIImpl.RalroniaWriteParmsMobile200 (smp, iMem);
	}
	
	/**
	 * retrieves the MOBILE100 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return MOBILE100PARMS structure
	 */
	public static MOBILE100PARMS RalroniaReadParmsMobile100 () {
		return RalroniaMgmtAPIImpl.RalroniaReadParmsMobile100 ();
	}
	
	/**
	 * changes the MOBILE100 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaWriteParmsMobile100 (MOBILE100PARMS smp, boolean iMem) {
		return RalroniaMgmtAPIImpl.RalroniaWriteParmsMobile100 (smp, iMem);
	}
	
	/**
	 * retrieves the MOBILE50 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return MOBILE50PARMS structure
	 */
	public static MOBILE50PARMS RalroniaReadParmsMobile50 () {
		return RalroniaMgmtAPIImpl.RalroniaReadParmsMobile50 ();
	}
	
	/**
	 * changes the MOBILE50 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaWriteParmsMobile50 (MOBILE50PARMS smp, boolean iMem) {
		return RalroniaMgmtAPIImpl.RalroniaWriteParmsMobile50 (smp, iMem);
	}
	
	/**
	 * retrieves the DEVICE200 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return DEVICE200PARMS structure
	 */
	public static DEVICE200PARMS RalroniaReadParmsDevice200 () {
		return RalroniaMgmtAPIImpl.RalroniaReadParmsDevice200 ();
	}
	
	/**
	 * changes the DEVICE200 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaWriteParmsDevice200 (DEVICE200PARMS ssp, boolean iMem) {
		return RalroniaMgmtAPIImpl.RalroniaWriteParmsDevice200 (ssp, iMem);
	}
	
	/**
	 * retrieves the Card200 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return CARD200PARMS structure
	 */
	public static CARD200PARMS RalroniaReadParmsCard200 () {
		return RalroniaMgmtAPIImpl.RalroniaReadParmsCard200 ();
	}
	
	/**
	 * changes the Card200 registry values (server to be used by the API, transport key and authorization key)
	 * 
	 * @return refer to the possible return values
	 */
	public static int RalroniaWriteParmsCard200 (CARD200PARMS scop, boolean iMem) {
		return RalroniaMgmtAPIImpl.RalroniaWriteParmsCard200 (scop, iMem);
	}
	
	/**
	 * sends a Ralronia WS API error code and requested language code to the Ralronia WS API
	 * and receives the corresponding error message
	 * 
	 * @param iError error value
	 * @param iLanguage language in which the error message will be returned
	 * @return error message (in the specified language)
	 */
	public static String RalroniaErrorMessage (int iError, int iLanguage) {
		// iLanguage is expected to be LANG_PORTUGUESE (0), LANG_ENGLISH (1) or LANG_SPANISH (2),
		// but nothing here checks it. Any int reaches the implementation.
		return RalroniaMgmtAPIImpl.RalroniaErrorMessage (iError, iLanguage);
	}
	
	/**
	 * returns Ralronia WS DLL version
	 * 
	 * @return Ralronia WS DLL Version
	 */
	public static String RalroniaMgmtAPIVersion () {
		return RalroniaMgmtAPIImpl.RalroniaMgmtAPIVersion();
	}

	/**
	 * setup a window on the token's memory relative to the position of the sequence
	 * 
	 * @param ioBlob contains the authorization blob - will be updated as a result of this operation
	 * @return refer to the possible return values
	 */
	public static int RalroniaOpenTokenWindow (RALRONIA_BLOB ioBlob, int iWindow) {
		// iWindow goes through without a range check.
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaOpenTokenWindow (ioBlob, iWindow);
	}

	/**
	 * calculate the new window relative to the position of the sequence (based on two sequential OTPs) and synchronize the webserver to the token.
	 * 
	 * @param ioBlob contains the authorization blob - will be updated as a result of this operation
	 * @param iOTP1 first parameter - first sequential OTP
	 * @param iOTP2 second parameter - second sequential OTP
	 * @return refer to the possible return values
	 */
	public static int RalroniaSyncToken (RALRONIA_BLOB ioBlob, String iOTP1, String iOTP2) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// Both OTPs go through unchecked. They must be two consecutive OTPs from the same token,
		// in order.
		return RalroniaMgmtAPIImpl.RalroniaSyncToken (ioBlob, iOTP1, iOTP2);
	}
	
	/**
	 * performs the synchronous OTP generation/verification.
	 * 
	 * @param ioBlob the first blob contains the authorization blob - will be updated as a result of this operation
	 * @param iWindow the max window size for the token to be checked
	 * @param iOTP OTP to be checked
	 * @return refer to the possible return values
	 */
	public static int RalroniaSyncCheckOTP (RALRONIA_BLOB ioBlob, int iWindow, String iOTP) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// iWindow sets the maximum search window for this check only. It does not change the
		// window opened by RalroniaOpenTokenWindow.
		return RalroniaMgmtAPIImpl.RalroniaSyncCheckOTP (ioBlob, iWindow, iOTP);
	}
	
	/**
	 * makes the server clock divergence non-existent.
	 * 
	 * @param ioBlob contains the authorization blob - will be updated as a result of this operation
	 * @return refer to the possible return values
	 */
	public static int RalroniaResetTimeDrift (RALRONIA_BLOB ioBlob) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaResetTimeDrift (ioBlob);
	}

	/**
	 * activates the token.
	 * 
	 * @param ioBlob the first blob contains the authorization blob - will be updated as a result of this operation
	 * @param iActivate activate/deactiate the token
	 * @return refer to the possible return values
	 */
	public static int RalroniaActivateToken (RALRONIA_BLOB ioBlob, boolean iActivate) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaActivateToken (ioBlob, iActivate);
	}

	/**
	 * Blocks/Unblocks the token.
	 * 
	 * @param ioBlob the first blob contains the authorization blob - will be updated as a result of this operation
	 * @param iBlock blocks/unblocks the token
	 * @return refer to the possible return values
	 */
	public static int RalroniaBlockToken (RALRONIA_BLOB ioBlob, boolean iBlock) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaBlockToken (ioBlob, iBlock);
	}
	
	/**
	 * changes the Expiration date for the token.
	 * 
	 * @param ioBlob RALRONIA_BLOB structure
	 * @param iNumMonths number of months to update the token manually. 
	 * @param iDay day - Expiry date
	 * @param iMonth month - Expiry date
	 * @param iYear year - Expiry date
	 * @return refer to the possible return values
	 */
	public static int RalroniaTokenExpiration (RALRONIA_BLOB ioBlob, int iNumMonths, int iDay, int iMonth, int iYear) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// Date parts and iNumMonths go through without any calendar validation. For example, day
		// 31 with month 2 reaches the implementation unchanged.
		return RalroniaMgmtAPIImpl.RalroniaTokenExpiration (ioBlob, iNumMonths, iDay, iMonth, iYear);
	}

	/**
	 * creates a COMMAND structure with a management command.
	 * 
	 * @param ioBlob RALRONIA_BLOB structure
	 * @param iCommand DEV200_CMD_SHOW_GMT / DEV200_CMD_UPDATE_GMT / DEV200_CMD_SERIAL
	 * @param oBlinkBytes receives the generated command
	 * @return refer to the possible return values
	 */
	public static int RalroniaGenMgmtCmd (RALRONIA_BLOB ioBlob, byte iCommand, COMMAND oBlinkBytes) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// iCommand is expected to be one of DEV200_CMD_SHOW_GMT (1), DEV200_CMD_UPDATE_GMT (2) or
		// DEV200_CMD_SERIAL (3). The byte is not checked here.
		return RalroniaMgmtAPIImpl.RalroniaGenMgmtCmd (ioBlob, iCommand, oBlinkBytes);
	}
	
	/**
	 * returns an encrypted CARD100 blob based on the card's and envelope's information.
	 * 
	 * @param iCardSerial card's serial number
	 * @param iCard100Blob encrypted card blob
	 * @param iEnvelopeSerial envelope's serial number
	 * @param iEnvelopeBlob encrypted envelope blob
	 * @param oCARD100Blob resulting CARD100 blob
	 * @return refer to the possible return values.
	 */
	public static int RalroniaGenCard100Blob(String iCardSerial, RALRONIA_BLOB iCard100Blob, String iEnvelopeSerial, RALRONIA_BLOB iEnvelopeBlob, RALRONIA_BLOB oCARD100Blob) {
  		// This method does no null check. All five arguments, including the output blob, reach the
  		// implementation as given.
  		return RalroniaMgmtAPIImpl.RalroniaGenCard100Blob (iCardSerial, iCard100Blob, iEnvelopeSerial, iEnvelopeBlob, oCARD100Blob);
  	}

	/**
	 * generates the CARD100 blob in the extended format (EXTENDED_BLOB).
	 * 
	 * @param iCardSerial card's serial number
	 * @param iCard100Blob encrypted card blob
	 * @param iEnvelopeSerial envelope's serial number
	 * @param iEnvelopeBlob encrypted envelope blob
	 * @param oCARD100BlobExt resulting extended CARD100 blob
	 * @return refer to the possible return values.
	 */
	public static int RalroniaGenCARD100BlobExt(String iCardSerial, RALRONIA_BLOB iCard100Blob, String iEnvelopeSerial, RALRONIA_BLOB iEnvelopeBlob, RALRONIA_BLOB oCARD100BlobExt) {
		// The public name spells CARD100 in capitals while the implementation method spells
		// Card100. A search by exact name finds only one of the two.
		return RalroniaMgmtAPIImpl.RalroniaGenCard100BlobExt (iCardSerial, iCard100Blob, iEnvelopeSerial, iEnvelopeBlob, oCARD100BlobExt);
	}

  /**
	 * converts the Simple Blob to Extended Blob, that can be stored on server (with all information including Token Serial Number).
   * 
   * @param iBlobSimple Simple Blob
   * @param oBlobExt Extended Blob
   * @return refer to the possible return values.
	 */
	public static int RalroniaSimpleToExtBlobConversion(RALRONIA_BLOB iBlobSimple, RALRONIA_BLOB oBlobExt) {
	   // No null check here. Input and output are separate blobs, so the simple blob is read and
	   // the extended result is written into oBlobExt.
	   return RalroniaMgmtAPIImpl.RalroniaSimpleToExtBlobConversion(iBlobSimple, oBlobExt);
	}
	
  /**
	 * converts the Extended Blob used on server to Simple Blob, that can be used by the device (or management functions included in this API).
   * 
   * @param iBlobExt Extended Blob
   * @param oBlobSimple Simple Blob (encrypted blob that tokens can see)
   * @return refer to the possible return values.
	 */
	public static int RalroniaExtToSimpleBlobConversion(RALRONIA_BLOB iBlobExt, RALRONIA_BLOB oBlobSimple) {
	   // This is the reverse of RalroniaSimpleToExtBlobConversion, again with no null check. The
	   // simple form is the one the token-management calls in this class work on.
	   return RalroniaMgmtAPIImpl.RalroniaExtToSimpleBlobConversion(iBlobExt, oBlobSimple);
	}
	
	/**
	 * reads the information from the card100<br>
	 * 
	 * @param ioBlob RALRONIA_BLOB structure that contain the token blob - will be updated as a result of this operation
	 * @param oCard100Info CARD100 INFO to be returned (read after the call)
	 * @return refer to the possible return values
	 */
	public static int RalroniaReadCard100Info (RALRONIA_BLOB ioBlob, CARD100_INFO oCard100Info) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// The blob is updated by this read as well, so the caller keeps the returned state, not
		// the one it passed in.
		return RalroniaMgmtAPIImpl.RalroniaReadCard100Info (ioBlob, oCard100Info);
	}
	

	/**
	 * reads the information from the mobile200<br>
	 * 
	 * @param ioBlob contain the token blob
	 * @param oMOBILE200Info MOBILE200 INFO to be returned
	 */
	public static int RalroniaReadMobile200Info (RALRONIA_BLOB ioBlob, MOBILE200_INFO oMOBILE200Info) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// oMOBILE200Info is filled by the implementation. Only the blob is checked for null.
		return RalroniaMgmtAPIImpl.RalroniaReadMobile200Info (ioBlob, oMOBILE200Info);
	}
	

	/**
	 * reads the information from the mobile100.
	 * 
	 * @param ioBlob contain the token blob (can be simple or Extended Blob)
	 */
	public static int RalroniaReadMobile100Info (RALRONIA_BLOB ioBlob, MOBILE100_INFO oMobile100Info) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaReadMobile100Info (ioBlob, oMobile100Info);
	}	
	
	/**
	 * reads the information from the mobile50.
	 * 
	 * @param ioBlob contain the token blob (can be simple or Extended Blob)
	 */
	public static int RalroniaReadMobile50Info (RALRONIA_BLOB ioBlob, MOBILE50_INFO oMobile50Info) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaReadMobile50Info (ioBlob, oMobile50Info);
	}	
	
	/**
	 * reads the information from the device200.
	 * 
	 * @param ioBlob contain the encrypted token blob - will be updated as a result of this operation
	 */
	public static int RalroniaReadDevice200Info (RALRONIA_BLOB ioBlob, DEVICE200_INFO oDevice200Info) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// Reading Device200 information also updates the blob, in contrast to the Card200 read
		// below.
		return RalroniaMgmtAPIImpl.RalroniaReadDevice200Info (ioBlob, oDevice200Info);
	}

	/**
	 * reads the information from the Card200.
	 * 
	 * @param ioBlob contain the encrypted token blob (card blob)
	 */
	public static int RalroniaReadCard200Info (RALRONIA_BLOB ioBlob, CARD200_INFO oCard200Info) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		return RalroniaMgmtAPIImpl.RalroniaReadCard200Info (ioBlob, oCard200Info);
	}
	
	/**
	 * returns the blob model
	 * 
	 * @param iBlob the encrypted token blob (can be simple or Extended Blob)
	 * @param oTokenModel reference that will receive the token model type
	 */
	public static int RalroniaTokenModel (RALRONIA_BLOB iBlob, IntByReference oTokenModel) {
		// The blob is not checked for null here. The model number lands in oTokenModel and matches
		// the TOKEN_RALRONIA_* values.
		return RalroniaMgmtAPIImpl.RalroniaTokenModel (iBlob, oTokenModel);
	}
	
	/**
	 * reads the HSM params from the registry
	 * 
	 * @return true for success, false if no HSM params were found at registry
	 */
	public static boolean RalroniaReadParmsHSM (IntByReference oSlot, StringBuffer oCryptokiPath, StringBuffer oKeyName) {
		// This returns a boolean, not a status code, so false cannot tell a missing registry entry
		// apart from any other failure. Results arrive through the three output holders.
		return RalroniaMgmtAPIImpl.RalroniaReadParmsHSM (oSlot, oCryptokiPath, oKeyName);
	}
	
	/**
	 * Changes the HSM parameters (in registry or memory).
	 * 
	 * HSM parameters are used to encrypt the token secret key using HSM Hardware Security.
	 * 
	 * @param iDllwithPath DLL path (CryptoKi Path)
	 * @param iSlot slot of the keys to be initialized
	 * @param iKeyName key name
	 * @param iPassword HSM password
	 * @param iMem use parameters in memory (no registry needed)
	 * 
	 * @return refer to the possible return values.
	 */
	public static int RalroniaWriteParmsHSM (String iDllwithPath, int iSlot, String iKeyName, String iPassword, boolean iMem) {
		// iMem true keeps the HSM parameters in memory only, so nothing needs to exist in the
		// registry.
		return RalroniaMgmtAPIImpl.RalroniaWriteParmsHSM (iDllwithPath, iSlot, iKeyName, iPassword, iMem);
	}
	
	/**
	 * Enables/Disables the usage of HSM on tokens (set of Parameters).
	 * 
	 * @param iEnable tells the web services server that this set of parameters wants to use HSM technology
	 * @return refer to the possible return values.
	 */
	public static int RalroniaEnableHSM (boolean iEnable) {
		// This switches HSM use for the current parameter set, separately from writing the HSM
		// parameters themselves.
		return RalroniaMgmtAPIImpl.RalroniaEnableHSM(iEnable);
	}
	
	/**
	 * Converts a blob from external representation to HSM representation if it's not already a HSM blob.
	 *  
	 * @param ioBlob on the first time (external representation) will be converted to HSM blob (usually stored at the server)
	 * @return refer to the possible return value
	 */
	public static int RalroniaBlobConversionHSM (RALRONIA_BLOB ioBlob) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// Conversion happens only when the blob is not already an HSM blob, so calling this twice
		// on the same blob is documented as leaving it in HSM form.
		return RalroniaMgmtAPIImpl.RalroniaBlobConversionHSM (ioBlob);
	}
	
	/**
	 * generates a Mobile Management API key to send to the Mobile Application.
	 *  
	 * @param iBlob key blob
	 * @param iTransportKey OTP Transport Key
	 * @param iAppMOBILE200GenID generation type for MOBILE200 (AppMOBILE200_GEN_1 or AppMOBILE200_GEN_2)
	 * @param oMobileMgmtBlob return value contains a key in hex to be sent to the mobile phone
	 * @return refer to the possible return values
	 */
	public static int RalroniaGenMobileMgmtAPIBlob (RALRONIA_BLOB iBlob, String iTransportKey, int iAppMOBILE200GenID, StringBuilder oMobileMgmtBlob) {
		// No null check on iBlob. iAppMOBILE200GenID is expected to be AppMOBILE200_GEN_1 (0,
		// clock) or AppMOBILE200_GEN_2 (1, challenge-response), but it is not validated here. The
		// hex key is written into oMobileMgmtBlob.
		return RalroniaMgmtAPIImpl.RalroniaGenMobileMgmtAPIBlob (iBlob, iTransportKey, iAppMOBILE200GenID, oMobileMgmtBlob);
	}
	
	/**
	 * checks the mobile phone signature.
	 * 
	 * @param ioBlob key blob
	 * @param iValues text of the mobile phone screen or binary data
	 * @param iSignature signature (ascii signature - hex)
	 * @return refer to the possible return values
	 */
	public static int RalroniaCheckMobileSignature (RALRONIA_BLOB ioBlob, String iValues, String iSignature) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// iValues can be screen text or binary data carried in a String. iSignature is hex text.
		// Neither is checked for null.
		return RalroniaMgmtAPIImpl.RalroniaCheckMobileSignature (ioBlob, iValues, iSignature);
	}
	
	/**
	 * checks the transaction signature.
	 * 
	 * @param ioBlob key blob - will be updated as a result of this operation
	 * @param iAssinatura signature (ascii signature - hex)
	 * @return refer to the possible return values
	 */
	public static int RalroniaCheckSignature (RALRONIA_BLOB ioBlob, String iAssinatura) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// Unlike RalroniaCheckMobileSignature, this check is documented as updating the blob.
		return RalroniaMgmtAPIImpl.RalroniaCheckSignature (ioBlob, iAssinatura);
	}
	
	/**
	 * Defines the mobile phone's DNA
	 * 
	 * @param ioBlob the encrypted token blob (can be simple or Extended Blob)
	 * @param iDNA Mobile Serial Number in HEXA
	 */
	public static int RalroniaDefineMobileDNA (RALRONIA_BLOB ioBlob, String iDNA) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// iDNA is the mobile serial in hex. It is passed on without format checks.
		return RalroniaMgmtAPIImpl.RalroniaDefineMobileDNA (ioBlob, iDNA);
	}
	
	/**
	 * performs an authentication operation
	 * 
	 * @param ioBlob the encrypted token blob (can be simple or Extended Blob)
	 * @param oOTP receives the generated OTP
	 */
	public static int RalroniaGenOTP (RALRONIA_BLOB ioBlob, StringBuilder oOTP) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// The generated OTP is written into the caller's StringBuilder, so the caller supplies the
		// holder.
		return RalroniaMgmtAPIImpl.RalroniaGenOTP (ioBlob, oOTP);
	}
	
	
	/**
	 * changes the OTP size in Time-Based OTP mode
	 * 
	 * @param ioBlob the encrypted token blob (can be simple or Extended Blob)
	 * @param iOTPSize the size of the OTP
	 */
	public static int RalroniaChangeOTPSize (RALRONIA_BLOB ioBlob, int iOTPSize) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// iOTPSize is not range-checked here and applies to time-based OTP mode.
		return RalroniaMgmtAPIImpl.RalroniaChangeOTPSize (ioBlob, iOTPSize);
	}
	
	
	/**
	 * performs a Challenge generation for Challenge=Response authentication
	 * 
	 * @param ioBlob the encrypted token blob (can be simple or Extended Blob) - will be updated as a result of this operation
	 */
	public static int RalroniaChallengeGen (RALRONIA_BLOB ioBlob, CHALLENGE_ADVANCED_AUT oChallenge) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// The generated challenge goes into oChallenge, and the blob records it for the later
		// RalroniaCheckResponse.
		return RalroniaMgmtAPIImpl.RalroniaChallengeGen (ioBlob, oChallenge);
	}
	
	/**
	 * Sets the challenge on the RALRONIA_BLOB structure
	 * 
	 * @param ioBlob the encrypted token blob (can be simple or Extended Blob)
	 * @param iChallenge challenge to be set
	 */
	public static int RalroniaSetChallenge (RALRONIA_BLOB ioBlob, CHALLENGE_ADVANCED_AUT iChallenge) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// This lets a challenge created elsewhere be placed into the blob before the response is
		// checked.
		return RalroniaMgmtAPIImpl.RalroniaSetChallenge (ioBlob, iChallenge);
	}
	
	/**
	 * Performs the Challenge=Response OTP and COMMAND generation
	 * 
	 * @param ioBlob the encrypted token blob (can be simple or Extended Blob) - will be updated as a result of this operation
	 * @param oBlinkBytes COMMAND structure corresponding to the Card-Response command
	 * @param oChallenge receives the generated challenge
	 */
	public static int RalroniaChallengeResponseCmdGen (RALRONIA_BLOB ioBlob, COMMAND oBlinkBytes, CHALLENGE_ADVANCED_AUT oChallenge) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// This produces the device COMMAND and the challenge in one call. oBlinkBytes and
		// oChallenge are both outputs and are not checked for null.
		return RalroniaMgmtAPIImpl.RalroniaChallengeResponseCmdGen (ioBlob, oBlinkBytes, oChallenge);
	}
	
	/**
	 * Checks the user response in Challenge=Response
	 * 
	 * @param ioBlob the encrypted token blob (can be simple or Extended Blob) - will be updated as a result of this operation
	 * @param iReponse user Card-Response
	 */
	public static int RalroniaCheckResponse (RALRONIA_BLOB ioBlob, String iReponse) {
		if (ioBlob == null) {
			return ERRO_BLOB;
		}
		// The response is checked against the challenge held in the blob, so a challenge must
		// first be generated or set on this same blob.
		return RalroniaMgmtAPIImpl.RalroniaCheckResponse (ioBlob, iReponse);
	}
	
}
