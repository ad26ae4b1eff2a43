package br.com.lanbemex.security;

import java.util.Base64;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring Component que provê o usuário a partir do cabeçalho Authorization da requisição atual
 */
@Component(value = "infoAuthentication")
public class InfoAuthentication {

    /**
     * Método que obtém o usuário do basic auth
     * @return nome do usuário informado no cabeçalho Basic
     */
    public String getUsuario() {
        // Takes a header of the form "Basic " plus base64 of "user:password". The user is the text
        // before the first colon.
        ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        String basicAuth = attr.getRequest().getHeader("Authorization").replace("Basic ","");
        String decode = new String(Base64.getDecoder().decode(basicAuth));
        String[] info = decode.split(":");

        return info[0];
    }
}
