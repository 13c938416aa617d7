/*
 * Carries a request to log in with a Twitter token and secret, together with its answer, as two
 * immutable holders. Request bundles the sender, the token pair, and the email and birthdate text.
 * Response reports success, separate birthdate and email error flags and an error message. It
 * echoes both twToken and twSecret, so a receiver can match the answer to the credentials it sent.
 */
package com.valnotra.android.reader.bus.events.requests.login;

public class AuthenticationTwitterUserRequestEvent {
	
	public static class Request {
		
		public final Object sender;
		public final String twToken;
		public final String twSecret;
		public final String email;
		public final String birthdate;
		
		
		public Request(Object sender, String twToken, String twSecret, String email, String birthdate) {
			this.sender = sender;
			this.twToken = twToken;
			this.twSecret = twSecret;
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
		public final String twToken;
		public final String twSecret;
		
		
		/**
		 * twToken and twSecret are adjacent String parameters, so passing them in the wrong order
		 * still compiles.
		 */
		public Response(Object sender, boolean success, boolean birthdateError, boolean emailError, String errorMsg, String twToken, String twSecret) {
			this.sender = sender;
			this.success = success;
			this.birthdateError = birthdateError;
			this.emailError = emailError;
			this.errorMsg = errorMsg;
			this.twToken = twToken;
			this.twSecret = twSecret;
		}
		
	}
	
}
