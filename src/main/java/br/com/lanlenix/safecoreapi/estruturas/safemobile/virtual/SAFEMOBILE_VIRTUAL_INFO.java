package br.com.lanlenix.safecoreapi.estruturas.safemobile.virtual;

/**
 * Virtual token state. It covers authentication only, so there are no signature counters or
 * signature dates.
 */
public class SAFEMOBILE_VIRTUAL_INFO {

	public String
        serie = "", // Número de série do SafeMobile Virtual.
        data_expiracao = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
        data_ativacao = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
        data_bloqueio = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
        ult_aut_sucesso = "", // Data da última autenticação com sucesso - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
        ult_aut_erro = ""; // Data da última autenticação com erro - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
	/**
	 * status defaults to 0, which is Normal, so an object not filled from a response reads as an
	 * active token.
	 */
	public int
        erros_aut = 0, // Número de autenticações com erro consecutivas.
        status = 0, // Estado atual do SafeMobile. Os status válidos são os seguintes:
        // 0 - Normal
        // 1 - Desativado
        // 2 - Bloqueado
        // 3 - Expirado
        // 4 - Trocar PIN
        // 5 - Cartão novo
        // 6 - Cartão já iniciado
        timestep_otp = 0, // Janela de validade do token OTP utilizado em segundo.
        tam_otp = 0; // Tamanho do token OTP utilizado.
}
