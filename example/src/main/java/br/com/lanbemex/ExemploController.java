/*
 * Exposes two endpoints: one echoes the authenticated user with the request-scoped session, and
 * the other calls the first over HTTP on this same server's port.
 */
package br.com.lanbemex;

import br.com.lanbemex.api.session.UsuarioSession;
import br.com.lanbemex.security.InfoAuthentication;
import br.com.lanbemex.security.SecurityRestTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExemploController {

	@Autowired
	private InfoAuthentication infoAuthentication;

	@Autowired
	private UsuarioSession usuarioSession;

	@Autowired
	private SecurityRestTemplate securityRestTemplate;

	@Value("${server.port}")
	private String porta;

	@GetMapping("/usuario")
	public String usuario() {
		// The session's text comes from the toString that Lombok's @Data generates from its
		// fields.
		return infoAuthentication.getUsuario() + " " + usuarioSession;
	}

	/**
	 * Chama o /usuario deste serviço como o usuário "internal"
	 */
	@GetMapping("/interno")
	public String interno() {
		// server.port makes the call loop back into this same process, so the request passes
		// through this service's own authentication.
		return securityRestTemplate.getRestTemplate().getForObject("http://localhost:" + porta + "/usuario", String.class);
	}
}
