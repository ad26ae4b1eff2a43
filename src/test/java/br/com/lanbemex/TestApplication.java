/*
 * Acts both as the application under test and as the user-lookup service it queries: it names a
 * war artifact, applies the same Basic-auth chain as the example service, returns the caller's
 * name and answers login lookups.
 */
package br.com.lanbemex;

import br.com.lanbemex.api.response.UsuarioLogin;
import br.com.lanbemex.security.CustomAuthentication;
import br.com.lanbemex.security.InfoAuthentication;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.http.ResponseEntity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serviço de teste (war "app") e sua consulta de usuários: senha "certa" dá SUCCESS, o usuário "fora" dá 503
 */
@RestController
@SpringBootApplication
public class TestApplication {

	@Autowired
	private InfoAuthentication infoAuthentication;

	/**
	 * Describes a war named app; the tests' swagger and prometheus paths carry the matching /app
	 * prefix.
	 */
	@Bean
	public BuildProperties buildProperties() {
		Properties properties = new Properties();
		properties.setProperty("packing", "war");
		properties.setProperty("artifact", "app");
		return new BuildProperties(properties);
	}

	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http, CustomAuthentication customAuthentication) throws Exception {
		return http.authorizeRequests().anyRequest().authenticated().and().httpBasic().and()
				.authenticationProvider(customAuthentication).build();
	}

	@GetMapping("/usuario")
	public String usuario() {
		return infoAuthentication.getUsuario();
	}

	@GetMapping("/usuario/login")
	public ResponseEntity<UsuarioLogin> login(@RequestParam String usuario, @RequestParam String senha) {
		UsuarioLogin login = new UsuarioLogin();
		// Only password "certa" gives SUCCESS, for any user name, and the other fields never vary,
		// e.g. usuarioId 7 and empresas [1, 5].
		login.setStatus(senha.equals("certa") ? "SUCCESS" : "USUARIO_INVALIDO");
		login.setUsuarioId(7);
		login.setEmpresas(List.of(1, 5));
		login.setRetornarTodasLocalidades(true);
		// User "fora" gets 503 with the same body, so tests can exercise a failing remote lookup.
		return ResponseEntity.status(usuario.equals("fora") ? 503 : 200).body(login);
	}
}
