/*
 * Request event bundling a profile entity, a number and a borrow-permission flag, each set once by
 * the constructor and only read back through getters.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;

/**
 * Borrow request of public book
 *
 */
public class SendBorrowPublicBookRequest {
	
	private ProfileDataResponseEntity user = null;
	private int number = 0;
	private boolean canBorrow = false;
	
	/**
	 * The arguments run user, number, flag, unlike the number-first order of the other borrow
	 * request.
	 */
	public SendBorrowPublicBookRequest(ProfileDataResponseEntity user, int number, boolean canBorrow) {
		this.user = user;
		this.number = number;
		this.canBorrow = canBorrow;
	}

	public ProfileDataResponseEntity getUser() {
		return user;
	}

	public int getNumber() {
		return number;
	}

	public boolean isCanBorrow() {
		return canBorrow;
	}

}
