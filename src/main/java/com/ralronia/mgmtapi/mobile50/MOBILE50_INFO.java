package com.ralronia.mgmtapi.mobile50;

/**
 * Authentication-only state with the same fields as SAFEMOBILE_SMSVOICE_INFO.
 */
public class MOBILE50_INFO {
    /** Token's serial*/
    public String serial ="";
    /** Number of consecutive authentication errors*/
    public int auth_errors;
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
    /** OTP time space in seconds */
    public int otp_timestep;
    /** OTP size */
    public int otp_size;
    /** Constructor*/
    public MOBILE50_INFO (){
        // serial also has a "" initializer at its declaration. The initializer runs first and this
        // assignment runs after it, so the value here is the one kept.
        serial = "";
        // status 0 is the first code in the list above until assigned.
        auth_errors=status=0;
        expiration_date=activation_date=block_date="";
        last_success_auth=last_error_auth="";
        otp_timestep=otp_size=0;
        }
}
