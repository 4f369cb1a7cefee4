package br.com.lanlenix.safecoreapi.structures.safemobile.ipt;

/**
 * Like SAFEMOBILE_INFO, but with ipt_version instead of the challenge and response fields. Nothing
 * validates the public fields.
 */
public class SAFEMOBILE_IPT_INFO {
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
    /** IPT version */
    public int ipt_version;
    /**Constructor*/
    public SAFEMOBILE_IPT_INFO (){
        // Strings start as "" rather than null, which also fits the empty-string meaning given for
        // the date fields.
        serial = "";
        // A fresh object has status 0, the first code in the list above, until a real status is
        // assigned.
        auth_errors=sign_errors=status=0;
        expiration_date=activation_date=block_date="";
        last_success_auth=last_error_auth="";
        last_success_sign=last_error_sign="";
        // ipt_version starts at 0 along with every size, step and window, until assigned.
        otp_timestep=otp_size=signature_timestep=signature_size=sync_window=deviation=pin_size=ipt_version=0;

    }
}
