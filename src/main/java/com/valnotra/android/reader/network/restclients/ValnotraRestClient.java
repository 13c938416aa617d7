/*
 * Declares the app's main set of server calls. They cover following users, store and library
 * catalogs, the user's books and shelves, profile, settings and payment data, sign-in and sign-up,
 * reading positions, highlights and bookmarks, comments and reviews, and borrowing and lending.
 * Most reads take device and token strings and return parsed entities or arrays of them, while
 * writes take a request entity or a MultiValueMap. The order of device and token differs between
 * methods, so each call must follow its own signature. The interface also exposes a Spring
 * RestTemplate and a header setter.
 */
package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.LendRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.MyTakeRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.PublicAccesRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.RatingRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.TagCategoryRequestEntity;
import com.valnotra.android.reader.model.request.branch.BorrowRequestEntity;
import com.valnotra.android.reader.model.request.library.PostLibraryBookCommentRequestEntity;
import com.valnotra.android.reader.model.request.library.PostLibraryBookReviewRequestEntity;
import com.valnotra.android.reader.model.request.login.RequestAuthTokenRequestEntity;
import com.valnotra.android.reader.model.request.login.SingupRequestEntity;
import com.valnotra.android.reader.model.request.login.TokenRequestEntity;
import com.valnotra.android.reader.model.request.payment.UpdatePaymentInformationRequestEntity;
import com.valnotra.android.reader.model.request.profile.ProfileDataRequestEntity;
import com.valnotra.android.reader.model.request.profile.ProfileSettingsRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreateEpubBookmarkRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreateEpubHighlightRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreatePDFBookmarkRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreatePDFHighlightRequestEntity;
import com.valnotra.android.reader.model.request.reader.UpdateBookReadingPositionRequestEntity;
import com.valnotra.android.reader.model.request.reader.UpdateBookmarkRequestEntity;
import com.valnotra.android.reader.model.request.reader.UpdateHighlightRequestEntity;
import com.valnotra.android.reader.model.request.store.PostStoreBookCommentRequestEntity;
import com.valnotra.android.reader.model.request.store.PostStoreBookReviewRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.MyTakeResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.RatingResponseEntity;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.model.response.library.LibraryListEntity;
import com.valnotra.android.reader.model.response.library.OwnerShipStats;
import com.valnotra.android.reader.model.response.login.AuthChallengeResponseEntity;
import com.valnotra.android.reader.model.response.login.TokenResponseEntity;
import com.valnotra.android.reader.model.response.payment.PaymentInfoEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileSettingsResponseEntity;
import com.valnotra.android.reader.model.response.reader.BookContentResponseEntity;
import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.valnotra.android.reader.model.response.reader.Bookmark;
import com.valnotra.android.reader.model.response.update.AppUpdateInformation;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public interface ValnotraRestClient {

	/**
	 * Follow and unfollow name the user by username and send a base request body, with no device
	 * or token parameters.
	 */
	void sendFollowRequest(String username, BaseRequestEntity body);

	void sendUnfollowRequest(String username, BaseRequestEntity body);

	/**
	 * These three book lookups take the book number first, then device and token.
	 */
	LibraryBookEntity getBookFromStoreInfo(int number, String device, String token);

	OwnerShipStats getBookStats(int number, String device, String token);

	BookshelfEntity getUserBook(int number, String device, String token);

	ProfileSettingsResponseEntity getProfileSettings(String device, String token);

	/**
	 * Settings and profile updates take only a request body and return nothing, unlike their
	 * getters, which take device and token.
	 */
	void postSettingsUpdate(ProfileSettingsRequestEntity body);

	ProfileDataResponseEntity getProfileData(String device, String token);

	void postProfileUpdate(ProfileDataRequestEntity body);

	ProfileDataResponseEntity getUserPublicProfile(String username, String device, String token);

	void updatePaymentInformation(UpdatePaymentInformationRequestEntity body);

	/**
	 * Password sign-in, sign-up and token requests each return a TokenResponseEntity, the same
	 * type the social sign-in client returns.
	 */
	TokenResponseEntity authUser(TokenRequestEntity body);

	TokenResponseEntity authSignupUser(SingupRequestEntity body);

	TokenResponseEntity requestAuthToken(RequestAuthTokenRequestEntity body);

	AuthChallengeResponseEntity getAuthChallenge(String device, String token);

	AppUpdateInformation getAppUpdateInformation();

	BookCategoryEntity[] getAllStoreCategories(String device, String token);

	/**
	 * Token comes before device here. Category and per_page are primitive ints that cannot be
	 * null, and locale comes last.
	 */
	LibraryBookEntity[] getStoreContent(String only, String sort, String query, String token, String device, String facets, int category, int per_page, String locale);

	LibraryBookEntity[] getStoreRelatedBooks(int id, String device, String token);

	/**
	 * The user's take and rating lookups put token before device, the reverse of most read
	 * methods.
	 */
	MyTakeResponseEntity getUserTakeContent(int bookId, String token, String device);

	RatingResponseEntity getUserRating(int bookId, String token, String device);

	/**
	 * Writes for a book's rating and take pass the book id as a separate argument from the request
	 * body and return nothing.
	 */
	void postUserRating(int bookId, RatingRequestEntity body);

	void postUsersTake(int bookId, MyTakeRequestEntity body);

	void postDeleteBook(int id, BaseRequestEntity body);

	/**
	 * updateBook is overloaded, and Java picks the version at compile time from the body's static
	 * type, either tag/category or public access.
	 */
	void updateBook(int id, TagCategoryRequestEntity body);

	void updateBook(int id, PublicAccesRequestEntity body);

	PaymentInfoEntity getPaymentInformation(String device, String token);

	/**
	 * Takes a MultiValueMap instead of a request entity, so each key may hold several values, and
	 * returns a BookshelfEntity.
	 */
	BookshelfEntity postBook(MultiValueMap<String, Object> map);

	//Library API
	LibraryEntity[] getLibrariesList(String device, String token, boolean isAdmin);

	BookshelfFacetsEntity getFacets(String device, String token);

	BookshelfFacetsEntity.FacetCategory[] getCategories(String device, String token);

	/**
	 * page is a plain int, so callers name the page explicitly on each call.
	 */
	BookshelfResponseEntity[] getPublicBookshelf(String device, String token, int page);

	/**
	 * Token comes before device here as well.
	 */
	BookshelfResponseEntity[] getUserBooksList(String token, String device);

	BookshelfEntityReadingPosition updateBookReadingPosition(int id, UpdateBookReadingPositionRequestEntity request);

	BookContentResponseEntity getBookDownload(int id, String device, String token, String type, String language);

	/**
	 * getHighlights and getBookmarksV2 take the book id first, while getAllHighlights and
	 * getAllBookmarksV2 take token, then device, then the id last.
	 */
	BookHighlight[] getHighlights(int id, String device, String token);

	BookHighlight[] getAllHighlights(String tkn, String device, int id);

	Bookmark[] getAllBookmarksV2(String tkn, String device, int id);

	Bookmark[] getBookmarksV2(int id, String device, String tkn);

	/**
	 * The create methods for PDF and EPUB bookmarks and highlights each take a book id and a
	 * request body and return the created item.
	 */
	Bookmark createPdfBookmarkV2(int id, CreatePDFBookmarkRequestEntity request);

	/**
	 * Library calls name the library by slug. The list, category and related-book lookups take
	 * token and device in differing orders, so follow each signature.
	 */
	LibraryListEntity[] getLibraryLists(String slug, String token, String device);

	BookCategoryEntity[] getLibraryCategories(String slug, String tkn, String device);

	/**
	 * category is a primitive int, so it always carries a value; the other filters are strings.
	 */
	LibraryBookEntity[] getLibraryBooks(String slug, String filter, String sort, String query, String token, String device, int category, String listName);

	LibraryBookEntity[] getLibraryRelatedBooks(String slug, int id, String device, String tkn);

	// Comment/Review
	void addLikeToActivity(int id, BaseRequestEntity body);

	void removeLikeFromActivity(int id, BaseRequestEntity body);

	// Store
	BookCommentEntity[] getStoreBookComments(int bookId, String device, String tkn);

	BookCommentEntity postStoreBookComment(int bookId, PostStoreBookCommentRequestEntity request);

	BookReviewEntity[] getStoreBookReviews(int bookId, String device, String tkn);

	BookReviewEntity postStoreBookReview(int bookId, PostStoreBookReviewRequestEntity request);


	/**
	 * Store and library each offer comments, reviews and the user's own review; the library
	 * versions add the slug as their first parameter.
	 */
	BookReviewEntity getStoreBookMyReview(int bookId, String device, String tkn);

	// Library
	BookCommentEntity[] getLibraryBookComments(String slug, int bookId, String device, String tkn);

	BookCommentEntity postLibraryBookComment(String slug, int bookId, PostLibraryBookCommentRequestEntity requestEntity);

	BookReviewEntity[] getLibraryBookReviews(String slug, int bookId, String device, String tkn);

	BookReviewEntity postLibraryBookReview(String slug, int bookId, PostLibraryBookReviewRequestEntity requestEntity);

	BookReviewEntity getLibraryBookMyReview(String slug, int bookId, String device, String tkn);

	/**
	 * Highlight and bookmark edits take the book id and then the item id, which is named
	 * bookmarkId even for highlights. Deletes return nothing, and updates return a BookHighlight
	 * or Bookmark.
	 */
	void deleteHighlight(int id, int bookmarkId, BaseRequestEntity request);

	BookHighlight updateHighlight(int id, int bookmarkId, UpdateHighlightRequestEntity request);

	void deleteBookmarkV2(int id, int bookmarkId, BaseRequestEntity request);

	Bookmark updateBookmarkV2(int id, int bookmarkId, UpdateBookmarkRequestEntity request);

	BookHighlight createEpubHighlight(int id, CreateEpubHighlightRequestEntity request);

	Bookmark createEpubBookmarkV2(int id, CreateEpubBookmarkRequestEntity request);

	BookHighlight createPDFHighlight(int id, CreatePDFHighlightRequestEntity request);

	/**
	 * Names the target by a string called name plus the book id, unlike
	 * BorrowLibraryBookRestClient, which uses a slug.
	 */
	void sendBorrowRequest(String name, int bookId, BorrowRequestEntity request);

	/**
	 * Lending takes an id and a LendRequestEntity whose parameter is named borrow.
	 */
	void postLend(int id, LendRequestEntity borrow);

	void sendBookToKindle(int id, BaseRequestEntity request);

	/**
	 * Exposes Spring's RestTemplate type directly, so every implementation and caller of this
	 * interface depends on Spring's web client.
	 */
	RestTemplate getRestTemplate();

	void setHeader(String name, String value);
}
