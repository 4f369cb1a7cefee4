package com.ralronia.mgmtapi.card200;

/**
 * OTP card parameters. signature_windows defaults to twice otp_window, 1200 against 600.
 */
public class CARD200PARMS {

	/**
	 * The unblock delay is hours plus minutes. For example, 1 and 30 give 90 minutes. With both at
	 * 0, a failed attempt is never unblocked by time.
	 */
	public int
            max_errors = 3, // Number of **consecutive** authentication attempts, p. ex. if set to 5 and the user slides them in p. ex. bad, any authentication attempt will no longer be allowed, ie the user will be blocked.
            unblock_aut_hours = 0, // Number of hours the user will be unable to authenticate after an unsuccessful attempt.
            unblock_aut_minutes = 0, // Number of minutes that the user will be unable to authenticate after an unsuccessful attempt. If this parameter is zero, authentication will never be allowed after an unsuccessful authentication attempt.
            otp_window = 600, // Authentication Window configuration. The Authentication Window corresponds to the validity time of an OTP token.
            signature_windows = 1200; // Signature window is used for consultation and synchronization.
    public boolean
        token_expires = false, // If we choose "True", the token will be expired when the validity date is reached.
        unblock_aut_day = false; // If we choose "True", the card will allow new authentication attempts after a 24 hour period.
}
