package com.ralronia.mgmtapi.device200;

/**
 * Same fields and defaults as SMPARMS: 3 errors, windows of 600, 1200 and 600, token_expires off.
 */
public class DEVICE200PARMS {
    /** Maximum number of consecutive authentication errors*/
    public int max_errors;
    /** OTP window */
    public int otp_window;
    /** signature window */
    public int signature_window;
    /** advanced authentication window */
    public int advanced_aut_window;
    /** Token's GMT diffference  */
    public int GMT_diff;
    /** Does the token expires?  */
    public boolean token_expires;
    /** Hours to unlock a blocked token (if it blocks)  */
    public int  unblock_aut_hours;
    /** Minutes to unlock a blocked token (if it blocks)  */
    public int  unblock_aut_minutes;
    /** Whether to unlock a blocked token by day (if it blocks)  */
    public boolean unblock_aut_day;
    /**Constructor*/
    public DEVICE200PARMS(){
        max_errors= 3;
        otp_window= 600;
        signature_window= 1200;
        advanced_aut_window= 600;
        GMT_diff=0;
        token_expires=false;
        unblock_aut_hours= 0;
        // Both unblock durations start at 0 and unblock_aut_day is off.
        unblock_aut_minutes= 0;
        unblock_aut_day=false;
    }
}
