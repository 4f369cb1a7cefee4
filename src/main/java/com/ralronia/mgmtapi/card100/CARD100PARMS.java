package com.ralronia.mgmtapi.card100;

/**
 * Card parameters. By default the user is blocked after 3 consecutive failures, and the card uses
 * the challenge mode on a 3 by 3 card.
 */
public class CARD100PARMS {

	/**
	 * authentication_mode should be only 0 or 1, but the int type does not enforce it. otp_size is
	 * preset to 4 even though the default mode is 0.
	 */
	public int
            max_errors = 3, // Number of authentication failures for the responsible user's password.
            unblock_aut_hours = 0, // Number of hours for the system to unblock a blocked authentication.
            unblock_aut_minutes = 0, // Number of minutes for the system to unblock a blocked authentication.
            otp_size = 4, // Number of digits in OTP of expected authentication.
            authentication_mode = 0, // Expected authentication format, being:
            // 1 - OTP
            // 0 - Challenges/Keyboard.
            amb_columns = 3, // Number of card columns
            amb_letters = 3; // Number of card letters
    public boolean
            token_expires = false, // If we choose "True", the token will be expired when the validity date is reached.
            unblock_aut_day = false; // If we choose "True", the card will allow new authentication attempts after a 24 hour period.
}
