/*
 * Runs the token calls in a fixed order. Decryption fills the model holder and the blob,
 * activation follows, and the same blob object is passed to every later call, so each step sees
 * the changes made by the previous ones. Any failing step before the OTP check prints its code and
 * message and exits with status 1. A failing check exits with 1 only after the information has
 * been printed.
 */
package com.ralronia.mgmtapi.example;

import com.ralronia.mgmtapi.RALRONIA_BLOB;
import com.ralronia.mgmtapi.RalroniaMgmtAPI;
import com.ralronia.mgmtapi.mobile100.MOBILE100_INFO;
import com.sun.jna.ptr.IntByReference;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Imports a token from its key file, activates it, generates an OTP and checks it (or the OTP
 * given as the last argument), then prints the token's information.
 *
 * Arguments: serial keyFilePath transportKey additionalKey [otp]
 */
public class ImportToken {

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: ImportToken serial keyFilePath transportKey additionalKey [otp]");
			// Status 2 marks a usage error, distinct from the status 1 used for failed operations.
			System.exit(2);
		}
		// The whole file is read as ASCII and trimmed, so a trailing newline is not passed on as
		// part of the key text.
		String keyFile = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.US_ASCII).trim();

		IntByReference model = new IntByReference();
		RALRONIA_BLOB blob = new RALRONIA_BLOB();
		check("import", RalroniaMgmtAPI.RalroniaDecryptKeyFile(args[0], keyFile, args[2], args[3], model, blob));
		System.out.println("model: " + model.getValue());
		check("activate", RalroniaMgmtAPI.RalroniaActivateToken(blob, true));

		StringBuilder otp = new StringBuilder();
		check("generate OTP", RalroniaMgmtAPI.RalroniaGenOTP(blob, otp));
		System.out.println("OTP: " + otp);

		// With a fifth argument, that value is checked instead of the generated OTP. For example,
		// the arguments S f k a 123456 check 123456.
		int result = RalroniaMgmtAPI.RalroniaCheckOTP(blob, args.length > 4 ? args[4] : otp.toString());
		System.out.println("check: " + result + " " + RalroniaMgmtAPI.RalroniaErrorMessage(result, RalroniaMgmtAPI.LANG_ENGLISH));

		// Information is read only for the MOBILE100 model; other models skip this block.
		if (model.getValue() == RalroniaMgmtAPI.TOKEN_RALRONIA_MOBILE100) {
			MOBILE100_INFO info = new MOBILE100_INFO();
			check("read information", RalroniaMgmtAPI.RalroniaReadMobile100Info(blob, info));
			System.out.println("serial: " + info.serial + ", status: " + info.status + ", auth errors: " + info.auth_errors
					+ ", OTP size: " + info.otp_size + ", time step: " + info.otp_timestep
					+ ", activated: " + info.activation_date + ", last success: " + info.last_success_auth
					+ ", last error: " + info.last_error_auth);
		}
		// The check result is kept rather than passed to check, so the information above still
		// prints before a failed check exits.
		if (result != 0) {
			System.exit(1);
		}
	}

	/**
	 * Exits on any nonzero result, so each later step runs only after every earlier one returned
	 * 0.
	 */
	private static void check(String step, int result) {
		if (result != 0) {
			System.out.println(step + ": " + result + " " + RalroniaMgmtAPI.RalroniaErrorMessage(result, RalroniaMgmtAPI.LANG_ENGLISH));
			System.exit(1);
		}
	}
}
