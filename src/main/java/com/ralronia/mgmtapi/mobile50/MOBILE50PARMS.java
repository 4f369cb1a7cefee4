package com.ralronia.mgmtapi.mobile50;

/**
 * Same defaults as SMSMSVOICEPARMS.
 */
public class MOBILE50PARMS {
     /**Constructor*/
    public MOBILE50PARMS(){
        max_errors= 3;
        otp_window= 600;
        signature_windows= 1200;
        token_expires=false;
        unblock_aut_hours= 0;
        unblock_aut_minutes= 0;
        unblock_aut_day=false;
    }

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
}
