package br.com.lanlenix.safecoreapi.estruturas.safecard;

/**
 * Card state snapshot. The date fields are text in a compact UTC form, and they stay "" until
 * filled.
 */
public class SAFECARD_INFO {

	public String
        serie_cartao = "", // Identificação do número de série do SafeCard.
        serie_gabarito = "", // Identificação do número de série do gabarito do SafeCard.
        data_expiracao = "", // A data é semelhante no formato do SafeMobile. Exemplo:20141003T201700Z .
        data_ativacao = "", // No formato semelhante ao SafeMobile. Exemplo:20141003T201700Z .
        data_bloqueio = "", // No formato semelhante ao SafeMobile. Exemplo:20141003T201700Z .
        ult_aut_sucesso = "", // Data da última autenticação com sucesso. No formato semelhante ao SafeMobile. Exemplo:20141003T201700Z .
        ult_aut_erro = ""; // Data da última autenticação com erro, no formato semelhante ao SafeMobile. Exemplo:20141003T201700Z.
	/**
	 * status is a plain int, so values outside 0 to 6 are not rejected here. status defaults to 0,
	 * which is Normal. desafios_restantes also defaults to 0, so an unfilled object shows no
	 * challenges left.
	 */
	public int
        erros = 0, // Número de autenticações com erro consecutivas.
        status = 0, // Estado atual do SafeCard. Os status válidos são os seguintes:
        // 0 - Normal
        // 1 - Desativado
        // 2 - Bloqueado
        // 3 - Expirado
        // 4 - Trocar PIN
        // 5 - Cartão novo
        // 6 - Cartão já iniciado
        desafios_capacidade = 0, // Número de desafios que o cartão suporta.
        desafios_restantes = 0; // Número de desafios que restam no cartão. Todo cartão possui inicialmente um número máximo de desafios respondíveis. Assim que chegue a zero, o cartão ficará bloqueado.
}
