package com.ralronia.mgmtapi.mobile100;

/**
 * Defaults match the other parameter classes: 3 errors, windows of 600 and 1200. There are no
 * GMT_diff or advanced fields.
 */
public class MOBILE100PARMS {
    /** Maximum number of consecutive authentication errors*/
    public int max_errors;
    /** OTP window */
    public int otp_window;
    /** signature window */
    public int signature_windows;
    /** Does the token expires?  */
    public boolean token_expires;
    /** Hours to unlock a blocked token (if it blocks)  */
    public int  unblock_aut_hours;
    /** Minutes to unlock a blocked token (if it blocks)  */
    public int  unblock_aut_minutes;
    /** Whether to unlock a blocked token by day (if it blocks)  */
    public boolean unblock_aut_day;
    /**Constructor */
    public MOBILE100PARMS () {
        max_errors= 3;
        otp_window= 600;
        signature_windows= 1200;
        token_expires=false;
        // Both unblock durations start at 0 and unblock_aut_day is off.
        unblock_aut_hours= 0;
        unblock_aut_minutes= 0;
        unblock_aut_day=false;
    }
}
