/*
 * Carries a request to log in with a Facebook token, together with its answer, as two immutable
 * holders. Request bundles the sender, the token, and the email and birthdate text. Response
 * reports success, separate birthdate and email error flags and an error message. It echoes
 * fbToken back, so a receiver can match the answer to the token it sent.
 */
package com.valnotra.android.reader.bus.events.requests.login;

public class AuthenticationFacebookUserRequestEvent {
	
	public static class Request {
		
		public final Object sender;
		public final String fbToken;
		public final String email;
		public final String birthdate;
		
		
		public Request(Object sender, String fbToken, String email, String birthdate) {
			this.sender = sender;
			this.fbToken = fbToken;
			this.email = email;
			this.birthdate = birthdate;
		}
		
	}
	
	public static class Response {
		
		public final Object sender;
		public final boolean success;
		public final boolean birthdateError;
		public final boolean emailError;
		public final String errorMsg;
		public final String fbToken;
		
		
		public Response(Object sender, boolean success, boolean birthdateError, boolean emailError, String errorMsg, String fbToken) {
			this.sender = sender;
			this.success = success;
			this.birthdateError = birthdateError;
			this.emailError = emailError;
			this.errorMsg = errorMsg;
			this.fbToken = fbToken;
		}
		
	}
	
}
