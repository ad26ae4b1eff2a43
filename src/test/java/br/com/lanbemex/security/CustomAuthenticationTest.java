/*
 * Tests CustomAuthentication directly and over HTTP against a server on a free port, with
 * DBACESSO.URL pointed back at that server so TestApplication answers the remote lookups. Direct
 * calls first bind a mock request for the URI under test, and internal tokens are built by
 * encrypting the subject and signing with JWTUtil.
 */
package br.com.lanbemex.security;

import static org.junit.jupiter.api.Assertions.*;

import br.com.lanbemex.api.bean.JWTBody;
import br.com.lanbemex.api.session.UsuarioSession;
import br.com.lanbemex.api.utils.CryptUtil;
import br.com.lanbemex.api.utils.JWTUtil;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT)
class CustomAuthenticationTest {

	/**
	 * Computed at class load, before the context starts, so propriedades can register it.
	 */
	static final int PORTA = portaLivre();

	static final String URL = "http://localhost:" + PORTA;

	@Autowired
	private CustomAuthentication customAuthentication;

	@Autowired
	private SecurityRestTemplate securityRestTemplate;

	@Autowired
	private UsuarioSession usuarioSession;

	@Autowired
	private JWTUtil jwtUtil;

	@Autowired
	private CryptUtil cryptUtil;

	@DynamicPropertySource
	static void propriedades(DynamicPropertyRegistry registry) {
		registry.add("server.port", () -> PORTA);
		registry.add("DBACESSO.URL", () -> URL);
	}

	static int portaLivre() {
		// Port 0 makes the OS choose a free port, and try-with-resources closes the socket so the
		// server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Authentication autenticar(String uri, String usuario, String senha) {
		// Binding a mock request to this thread gives request-scoped beans like UsuarioSession a
		// request to live in during the direct call.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("GET", uri)));
		return customAuthentication.authenticate(new UsernamePasswordAuthenticationToken(usuario, senha));
	}

	private String token(String role, String subject, long expiracao) {
		JWTBody body = new JWTBody();
		body.setSubject(cryptUtil.stringEncryptor().encrypt(subject));
		body.setRole(role);
		// Setting expiration by reflection lets a token be issued already expired, e.g. -60000
		// puts expiry one minute in the past, and finally restores 60000 for later tokens.
		ReflectionTestUtils.setField(jwtUtil, "expiration", expiracao);
		try {
			return jwtUtil.generateToken(body);
		} finally {
			ReflectionTestUtils.setField(jwtUtil, "expiration", 60000L);
		}
	}

	@Test
	void swaggerSoNasPaginasDoSwaggerComPrefixoDoWar() {
		// Swagger credentials must pass only on swagger paths under /app, and fail without the
		// prefix, when nested after /app/usuario, or with another password.
		assertNotNull(autenticar("/app/v2/api-docs", "swagger", "SWAGGER_PASSWORD_PLACEHOLDER"));
		assertNotNull(autenticar("/app/swagger-resources/configuration/ui", "swagger", "SWAGGER_PASSWORD_PLACEHOLDER"));
		assertThrows(BadCredentialsException.class, () -> autenticar("/v2/api-docs", "swagger", "SWAGGER_PASSWORD_PLACEHOLDER"));
		assertThrows(BadCredentialsException.class, () -> autenticar("/app/usuario/app/swagger-resources", "swagger", "SWAGGER_PASSWORD_PLACEHOLDER"));
		assertThrows(BadCredentialsException.class, () -> autenticar("/app/v2/api-docs", "swagger", "outra"));
	}

	@Test
	void internalSoComTokenValidoDePapelESujeitoInternos() {
		assertNotNull(autenticar("/usuario", "internal", token("ROLE_INTERNAL", "INTERNAL_SUBJECT_PLACEHOLDER", 60000)));
		// An expired token must fail with CredentialsExpiredException, unlike the
		// BadCredentialsException for a wrong role, wrong subject or plain password.
		assertThrows(CredentialsExpiredException.class,
				() -> autenticar("/usuario", "internal", token("ROLE_INTERNAL", "INTERNAL_SUBJECT_PLACEHOLDER", -60000)));
		assertThrows(BadCredentialsException.class,
				() -> autenticar("/usuario", "internal", token("ROLE_USER", "INTERNAL_SUBJECT_PLACEHOLDER", 60000)));
		assertThrows(BadCredentialsException.class, () -> autenticar("/usuario", "internal", token("ROLE_INTERNAL", "outro", 60000)));
		assertThrows(BadCredentialsException.class, () -> autenticar("/usuario", "internal", "certa"));
	}

	@Test
	void parEurekaSoNoPrometheus() {
		assertNotNull(autenticar("/app/actuator/prometheus", "admin", "admin"));
		assertThrows(BadCredentialsException.class, () -> autenticar("/actuator/health", "admin", "admin"));
	}

	@Test
	void consultaRemotaPreencheSessaoOuRejeita() {
		// A successful lookup must copy the response into the session: usuarioId 7, empresas [1,
		// 5], retornarTodasLocalidades true.
		assertNotNull(autenticar("/usuario", "maria", "certa"));
		assertEquals(7, usuarioSession.getUsuarioId());
		assertEquals(List.of(1, 5), usuarioSession.getEmpresas());
		assertTrue(usuarioSession.isRetornarTodasLocalidades());
		assertThrows(BadCredentialsException.class, () -> autenticar("/usuario", "maria", "errada"));
		// The lookup's 503 for "fora" must surface as BadCredentialsException.
		assertThrows(BadCredentialsException.class, () -> autenticar("/usuario", "fora", "certa"));
	}

	@Test
	void usuarioDoCabecalhoBasic() {
		assertEquals("maria", new TestRestTemplate("maria", "certa").getForObject(URL + "/usuario", String.class));
	}

	@Test
	void chamadaEntreServicosEntraComoInternal() {
		// The injected RestTemplate must reach the server authenticated as "internal".
		assertEquals("internal", securityRestTemplate.getRestTemplate().getForObject(URL + "/usuario", String.class));
	}
}
