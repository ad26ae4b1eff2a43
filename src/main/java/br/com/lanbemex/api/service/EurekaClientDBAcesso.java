package br.com.lanbemex.api.service;

import br.com.lanbemex.api.response.UsuarioLogin;
import br.com.lanbemex.security.SecurityRestTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Cliente do serviço remoto de acesso (DBACESSO), chamado como o usuário "internal"
 */
@Service
public class EurekaClientDBAcesso {

	@Autowired
	private SecurityRestTemplate securityRestTemplate;

	@Value("${DBACESSO.URL:http://localhost:8081}")
	private String url;

	/**
	 * Falhas (serviço fora, status de erro) são propagadas a quem chama
	 */
	public UsuarioLogin getUsuarioLogin(String usuario, String senha) {
		return securityRestTemplate.getRestTemplate().getForObject(url.concat("/usuario/login?usuario={usuario}&senha={senha}"),
				UsuarioLogin.class, usuario, senha);
	}
}
