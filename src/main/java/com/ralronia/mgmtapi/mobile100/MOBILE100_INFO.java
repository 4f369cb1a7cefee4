package com.ralronia.mgmtapi.mobile100;

/**
 * Authentication-only state: there are no signature counters, dates or sizes, unlike
 * SAFEMOBILE_INFO.
 */
public class MOBILE100_INFO {
    /** Token's serial*/
    public String serial;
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
    /**Constructor */
    public MOBILE100_INFO (){
        // Strings start as "" rather than null, matching the empty-string meaning of the date
        // fields.
        serial = "";
        // status 0 is the first code in the list above until assigned.
        auth_errors=status=0;
        expiration_date=activation_date=block_date="";
        last_success_auth=last_error_auth="";
        otp_timestep=otp_size=0;
    }
}
