/*
 * Spring Security provider that checks a username and password against several rules, tried in a
 * fixed order. The order is: a fixed swagger login accepted only on documentation paths, a signed
 * token for user "internal", configured credentials on the Prometheus endpoint, and otherwise a
 * lookup through the database-access client. A successful lookup also fills the injected
 * UsuarioSession with the user's data. Each accepted path returns an authenticated token with no
 * authorities. Rejections throw BadCredentialsException or CredentialsExpiredException.
 */
package br.com.lanbemex.security;

import br.com.lanbemex.api.bean.JWTBody;
import br.com.lanbemex.api.exception.FallbackException;
import br.com.lanbemex.api.response.UsuarioLogin;
import br.com.lanbemex.api.service.EurekaClientDBAcesso;
import br.com.lanbemex.api.session.CorrelationSession;
import br.com.lanbemex.api.session.UsuarioSession;
import br.com.lanbemex.api.utils.CryptUtil;
import br.com.lanbemex.api.utils.JWTUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

@Component(value = "customAuthentication")
public class CustomAuthentication implements AuthenticationProvider{

	private Logger log = LoggerFactory.getLogger(CustomAuthentication.class);
	
	/**
	 * Used for the URI of the request being authenticated, which decides the swagger and
	 * Prometheus paths.
	 */
	@Autowired
	private HttpServletRequest request;

	@Autowired
	private EurekaClientDBAcesso apidbAcesso;
	
	@Autowired
    private JWTUtil jwtUtil;
	
	@Autowired
    private CryptUtil cryptUtil;
	
	@Autowired
	private UsuarioSession usuarioSession;
	
	@Autowired
	private BuildProperties buildProperties;
	
	@Autowired
	private CorrelationSession correlationSession;	

	/**
	 * These fall back to "admin" when EUREKA.USER or EUREKA.PASS is not set, and are compared only
	 * on the Prometheus path.
	 */
	@Value("${EUREKA.USER:admin}")
	private String eurekaUSR;
	
	@Value("${EUREKA.PASS:admin}")
	private String eurekaPWD;
	
	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// The credentials are read with toString, so a token built with null credentials fails
		// here with a NullPointerException.
		String username = authentication.getName();
		String password = authentication.getCredentials().toString();
				
		if(permitirAcessoSwagger(username,password)) {
			return new UsernamePasswordAuthenticationToken(username, password, Collections.emptyList());
		}else {
			if(username.equals("internal")) {
				return processInternalJWT(username,password);
			}else {
				boolean isValid = false;
				
				// A match here only skips the database check. Credentials that do not match on
				// this path still go to the database lookup below.
				if(request.getRequestURI().endsWith("/actuator/prometheus")) {
					if(eurekaUSR.equals(username) && eurekaPWD.equals(password)) {
						isValid = true;
					}
				}
				
				if(!isValid) {
					try {
						isValid = valid(username,password);
					} catch (FallbackException fe) {
						isValid = validFB(username,password);
					}
				}			
				
				if (isValid) {
				return new UsernamePasswordAuthenticationToken(username, password, Collections.emptyList());
				} else {
				    throw new BadCredentialsException("Usuário inválido.");
				}
			}
		}
	}
	
	/**
	 * With war packing every path gets "/" plus the artifact name as a prefix. For example,
	 * artifact "api" gives "/api/v2/api-docs".
	 */
	private boolean permitirAcessoSwagger(String username,String password) {
		if(request!=null && request.getRequestURI()!=null) {
			String packing = buildProperties.get("packing");
			String artifact = buildProperties.get("artifact");
	
			String extra = "";
			if(packing.equals("war")) {
				extra = "/".concat(artifact);
			}					
			
			String requestURI = request.getRequestURI();
			StringBuilder swaggerSource = new StringBuilder();
			// The paths are joined with "|" and split back into a list, so the contains check
			// below needs an exact URI match.
			swaggerSource.append(extra).append("/v2/api-docs").append("|");
			swaggerSource.append(extra).append("/configuration/ui").append("|");
			swaggerSource.append(extra).append("/configuration/security").append("|");
			swaggerSource.append(extra).append("/csrf").append("|");
			swaggerSource.append(extra).append("/swagger-ui.html");
						
			// The listed paths must match exactly. The webjars and swagger-resources prefixes
			// match only at the start of the URI.
			if(Arrays.asList(swaggerSource.toString().split("\\|")).contains(requestURI) || requestURI.startsWith(extra.concat("/webjars/springfox-swagger-ui/"))  || 
			   requestURI.startsWith(extra.concat("/swagger-resources"))){

				if(username.equals("swagger") && password.equals("SWAGGER_PASSWORD_PLACEHOLDER")){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Any parse error becomes BadCredentialsException. The body must have an expiration, role
	 * ROLE_INTERNAL and a non-empty subject whose decrypted value equals the fixed internal
	 * subject.
	 */
	private Authentication processInternalJWT(String username, String password) throws BadCredentialsException {
        JWTBody body = null;
        try{
        	body = jwtUtil.parseToken(password);
        } catch (Exception e) {
            throw new BadCredentialsException("Usuário inválido e/ou Token expirado.");
        }
        
        if(body != null && body.getExpiration()!=null && body.getRole().equals("ROLE_INTERNAL")
        		&& body.getSubject() != null && !body.getSubject().isEmpty()) {

        	String subject = "";
        	try {
        		// A decryption error is swallowed and leaves the subject empty, so the comparison
        		// below fails and the token is rejected.
        		subject = cryptUtil.stringEncryptor().decrypt(body.getSubject());
        	} catch (Exception e) {}
        	
        	if(subject.equals("INTERNAL_SUBJECT_PLACEHOLDER")) {
	            Calendar now = Calendar.getInstance();
	         
	            Calendar cal = Calendar.getInstance();
	            cal.setTime(body.getExpiration());
	            
	            // An expired token gets CredentialsExpiredException, which is distinct from the
	            // bad-credentials case.
	            if(cal.getTime().before(now.getTime())) {
	                throw new CredentialsExpiredException("Token expirado");
	            }
	         
	            return new UsernamePasswordAuthenticationToken(username, password, Collections.emptyList());
        	}else {
        		throw new BadCredentialsException("Usuário inválido.");
        	}
        } else{
        	throw new BadCredentialsException("Usuário inválido.");
        }
	}
	
	/**
	 * A null login or any status other than "SUCCESS" gives false. On success the user, point of
	 * sale, station, companies, sale type and all-localities flag are copied into the session
	 * bean.
	 */
	private boolean valid(final String usuario, final String senha) throws FallbackException  {
		try {
			UsuarioLogin login = apidbAcesso.getUsuarioLogin(usuario, senha);		
			if(login==null || !login.getStatus().equals("SUCCESS")){
				return false;
			}else{
				usuarioSession.setUsuarioId(login.getUsuarioId());
				usuarioSession.setPuntoventaId(login.getPuntoventaId());
				usuarioSession.setEstacionId(login.getEstacionId());
				usuarioSession.setEmpresas(login.getEmpresas());
				usuarioSession.setTipoventaId(login.getTipoventaId());
				usuarioSession.setRetornarTodasLocalidades(login.isRetornarTodasLocalidades());
				return true;
			}
		} catch (Exception e) {
			// The log line carries the correlation id, and the exception is rethrown as
			// FallbackException for the caller's fallback branch.
			log.error(String.format("[%s] Erro: %s", correlationSession.getCorrelationId(), e.getMessage()),e);
			throw new FallbackException();
		}
	}
	
	private boolean validFB(final String usuario, final String senha){
		// Sem validação alternativa: sempre rejeita
		return false;
	}

	/**
	 * Only the exact UsernamePasswordAuthenticationToken class is accepted, not its subclasses.
	 */
	@Override
	public boolean supports(Class<?> aClass) {
	  return aClass.equals(UsernamePasswordAuthenticationToken.class);
	}
}
