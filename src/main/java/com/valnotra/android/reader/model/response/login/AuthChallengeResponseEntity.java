package com.valnotra.android.reader.model.response.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the main client's auth challenge call. No caller reads a field of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthChallengeResponseEntity {
}
