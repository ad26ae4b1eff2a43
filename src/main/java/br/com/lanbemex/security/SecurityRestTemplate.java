package br.com.lanbemex.security;

import br.com.lanbemex.api.bean.JWTBody;
import br.com.lanbemex.api.utils.CryptUtil;
import br.com.lanbemex.api.utils.JWTUtil;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component(value = "securityRestTemplate")
public class SecurityRestTemplate {
	
	@Autowired
	private JWTUtil jwtUtil;
	
	@Autowired
	private CryptUtil cryptUtil;
	
	/**
	 * rest template para a comunicação de serviço de micro serviço
	 * @return RestTemplate autenticado com o token interno
	 */
	public RestTemplate getRestTemplate() {    
        return new RestTemplate(getClientHttpRequestFactory());
    }
 
    private HttpComponentsClientHttpRequestFactory getClientHttpRequestFactory() {
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        clientHttpRequestFactory.setHttpClient(httpClient());
        return clientHttpRequestFactory;
    }
 
    /**
     * Builds a new client and a new token on each call. With user "internal", the receiving
     * service checks the token through processInternalJWT. The client is never closed, so it
     * keeps no connection open after an answer.
     */
    private HttpClient httpClient() {
    	JWTBody body = new JWTBody();
		// The subject must decrypt to the same constant that processInternalJWT compares against,
		// or every call is rejected.
		body.setSubject(cryptUtil.stringEncryptor().encrypt("INTERNAL_SUBJECT_PLACEHOLDER"));
		body.setUserId("api-config");
		body.setRole("ROLE_INTERNAL");
 
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // AuthScope.ANY offers these credentials to every host this template calls.
        credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("internal", jwtUtil.generateToken(body)));
        return HttpClientBuilder.create().setDefaultCredentialsProvider(credentialsProvider)
        		.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build();
    }
}
