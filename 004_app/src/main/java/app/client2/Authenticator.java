/*
 * Creates a game session and installs it as the client's current session, either through an
 * authlib Yggdrasil password login or offline from a bare name with an empty id and token.
 */
package app.client2;

import com.mojang.authlib.Agent;
import com.mojang.authlib.UserAuthentication;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;
import com.mojang.authlib.yggdrasil.YggdrasilUserAuthentication;

import java.net.Proxy;
import java.util.UUID;

import net.minecraft.t.as;

public class Authenticator {

	public static as loginWithPassword(String email, String password)
	{
		as session = null;
		UserAuthentication userAuth = new YggdrasilUserAuthentication(new YggdrasilAuthenticationService(Proxy.NO_PROXY, UUID.randomUUID().toString()), Agent.MINECRAFT);
		userAuth.setUsername(email);
		userAuth.setPassword(password);
		
		try {
			userAuth.logIn();
			String name = userAuth.getSelectedProfile().getName();
			UUID id = userAuth.getSelectedProfile().getId();
			String token = userAuth.getAuthenticatedToken();
			// The account type is "mojang" when the login contains an @, as an email address does,
			// and "legacy" for a plain username.
			session = new as(name, id.toString(), token, email.contains("@") ? "mojang" : "legacy");
			ClientAccess.getInstance().getMinecraft().session = session;
			return session;
		} catch (AuthenticationException e) {
			// A failed logIn only prints the trace and returns null; the client's session is
			// assigned only after every step above succeeds.
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static as loginOffline(String name)
	{
		ClientAccess.getInstance().getMinecraft().session = new as(name, "", "", "legacy");
		return ClientAccess.getInstance().getMinecraft().getSession();
	}
	
}
