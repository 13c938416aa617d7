/*
 * Holds the same three values as the public-book borrow request (a number, a profile entity and a
 * borrow flag) but takes the number first in its constructor; nothing changes them after
 * construction.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;

public class SendBorrowRequest {
	
	private int number = 0;
	private ProfileDataResponseEntity user = null;
	private boolean canBorrow = false;

	public SendBorrowRequest(int number, ProfileDataResponseEntity user, boolean canBorrow) {
		this.number = number;
		this.user = user;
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
