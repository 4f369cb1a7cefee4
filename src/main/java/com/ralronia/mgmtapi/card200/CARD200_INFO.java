package com.ralronia.mgmtapi.card200;

/**
 * OTP card state. Its status codes stop at 5 and have no change-PIN code, so codes 4 and 5 mean
 * something different here than in the other info classes.
 */
public class CARD200_INFO {

    public String
            serial = "", // SafeCard serial number with OTP.
            expiration_date = "", // The expiration date is in the format similar to SafeMobile, where, p.ex 20170111T174341Z, which would be January 11, 2017 at 17:43:41
            activation_date = "", // The activation date is in the format similar to SafeMobile, where, p.ex 20170111T174341Z, which would be January 11, 2017 at 17:43:41
            block_date = "", // The block date is in the format similar to SafeMobile, where, p.ex 20170111T174341Z, which would be January 11, 2017 at 17:43:41
            last_success_auth = "", // Date of the last authentication with success
            last_error_auth = ""; // Date of the last authentication with error
    /**
     * Every field defaults to 0. A 0 cannot tell an unfilled field from a real zero, and status 0
     * reads as Normal.
     */
    public int
            auth_errors = 0, // Number of consecutive error authentications
            otp_timestep = 0, // OTP token validity window in second.
            otp_size = 0, // The size of the OTP token used.
            sync_window = 0, // Token synchronization window, used in consultation and synchronization.
            deviation = 0, // It is the total deficit of deviation from the server's reference date.
            status = 0; // The status is the current status of the SafeCard, the valid status are the following:
    // 0 - Normal
    // 1 - Deactivated
    // 2 - Blocked
    // 3 - Expired
    // 4 - New card
    // 5 - Assigned
}
