/*
 * Standalone update-information event that does not extend BaseRequestEvent. The sender may be any
 * Object, and there is no timestamp. The only fields a response has for tying it to its request
 * are sender and purpose, and the purpose constants below are the values declared for that field.
 */
package com.valnotra.android.reader.bus.events.requests;

import com.valnotra.android.reader.Constants;

public class GetAppUpdateInformationRequestEvent2 {
	// purpose field tells the receiver whether to proceed with some work
	// after the update check

	public static final int REQUEST_PURPOSE_NONE = 0;
	/**
	 * Purpose value that asks the receiver to go on with further work after the check;
	 * REQUEST_PURPOSE_NONE asks for nothing more.
	 */
	public static final int REQUEST_PURPOSE_PROCEED_WORK = 1;

	public static class Request {
		public final Object sender;
		public final int purpose;

		public Request(final Object sender, int purpose) {
			this.sender = sender;
			this.purpose = purpose;
		}
	}

	public static class Response {
		public final Object sender;
		/**
		 * The only non-final response field, so holders of the response can change it after
		 * construction.
		 */
		public boolean success;
		public final int purpose;
		public final int buildVersion;
		public final int recommendedVersion;
		public final int requiredVersion;
		public final Constants.UPDATE_CHECK_RESULT checkResult;

		public Response(final Object sender, boolean success, int buildVersion, int recommendedVersion, int requiredVersion,
				Constants.UPDATE_CHECK_RESULT checkResult, int purpose) {
			this.sender = sender;
			this.success = success;
			this.buildVersion = buildVersion;
			this.recommendedVersion = recommendedVersion;
			this.requiredVersion = requiredVersion;
			this.checkResult = checkResult;
			this.purpose = purpose;
		}
	}
}
