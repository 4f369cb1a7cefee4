package com.ralronia.mgmtapi.mobile200;

/**
 * One token's state and timing settings held in public fields; nothing here checks ranges or the
 * dd/MM/yyyy HH:mm format, so callers must keep them valid.
 */
public class MOBILE200_INFO {
    /** Token's serial*/
    public String serial;
    /** Number of consecutive authentication errors*/
    public int auth_errors;
    /** Number of consecutive sign errors*/
    public int sign_errors;
    /** Token's status:
        0- Expirado
     1- Desativado
     2- Desbloqueado
     3- Bloqueado
     4- Nao inicializado
     */
    public int status;
    /** dd/MM/yyyy HH:mm  or empty string (if date does not apply)*/
    public String expiration_date;
    /** dd/MM/yyyy HH:mm  or empty string (if date does not apply)*/
    public String activation_date;
    /** dd/MM/yyyy HH:mm  or empty string (if date does not apply)*/
    public String block_date;
    /** dd/MM/yyyy HH:mm  or empty string (if hasn't succeeded authentications yet) */
    public String last_success_auth;
    /** dd/MM/yyyy HH:mm  or empty string (if hasn't errors yet or has succeeded authentications)*/
    public String last_error_auth;
    /** dd/MM/yyyy HH:mm  or empty string (if hasn't succeeded signatures yet) */
    public String last_success_sign;
    /** dd/MM/yyyy HH:mm  or empty string (if hasn't errors yet or has succeeded signatures)*/
    public String last_error_sign;
    /** OTP time space in seconds */
    public int otp_timestep;
    /** OTP size */
    public int otp_size;
    /** signature time space in seconds */
    public int signature_timestep;
    /** signature size */
    public int signature_size;
    /** synchronism window in minutes */
    public int sync_window;
    /** token's time deviation in seconds */
    public int deviation;
    /** Pin's size*/
    public int pin_size;
    /** Challenge's size */
    public int challenge_size;
    /** Response size*/
    public int response_size;
    /** Response time step*/
    public int response_timestep;
    /**Constructor*/
    public MOBILE200_INFO (){
        // Strings start as "" rather than null, which also fits the empty-string meaning given for
        // the date fields.
        serial = "";
        // A fresh object has status 0, the first code in the list above, until a real status is
        // assigned.
        auth_errors=sign_errors=status=0;
        expiration_date=activation_date=block_date="";
        last_success_auth=last_error_auth="";
        last_success_sign=last_error_sign="";
        // Every size, time step and window starts at 0 and stays there until assigned.
        otp_timestep=otp_size=signature_timestep=signature_size=sync_window=deviation=pin_size=challenge_size=response_size=response_timestep=0;
    }
}
