package br.com.lanlenix.safecoreapi.estruturas.safesignature;

/**
 * Signature device state. It keeps separate authentication and signature counters and has
 * challenge and response sizes, but no PIN size.
 */
public class SAFESIGNATURE_INFO {

	public String
            serie = "", // Número de serie do SafeMobile para computador.
            data_expiracao = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
            data_ativacao = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
            data_bloqueio = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
            ult_aut_sucesso = "", // Data da última autenticação com sucesso - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
            ult_aut_erro = "", // Data da última autenticação com erro - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
            ult_ass_sucesso = "", // Data da última assinatura com sucesso - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
            ult_ass_erro = ""; // Data da última assinatura com erro - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
	/**
	 * status defaults to 0, which is Normal, so an unfilled object reads as an active device. The
	 * int type does not limit status to 0 to 6.
	 */
	public int
            erros_aut = 0, // Número de autenticações com erro consecutivas.
            erros_ass = 0, // Número de assinaturas com erro consecutivas.
            status = 0, // Estado atual do SafeMobile. Os status válidos são os seguintes:
            // 0 - Normal
            // 1 - Desativado
            // 2 - Bloqueado
            // 3 - Expirado
            // 4 - Trocar PIN
            // 5 - Cartão novo
            // 6 - Cartão já iniciado
            timestep_otp = 0, // Janela de validade do token OTP utilizado em segundo.
            tam_otp = 0, // Tamanho do token OTP utilizado.
            timestep_assinatura = 0, // Janela de validade do token OTP utilizado em segundo para validar aplicativo.
            tam_assinatura = 0, // Tamanho do OTP utilizado em transações/assinaturas.
            janela_sinc = 0, // Janela de sincronização do token, utilizada na consulta e sincronização
            desvio = 0, // É o déficit total de desvio em relação a data de referência do servidor.
            tam_desafio = 0, // Tamanho do desafio utilizado no SafeMobile.
            tam_resposta = 0; // Tamanho da resposta do desafio utilizado no SafeMobile.
}
