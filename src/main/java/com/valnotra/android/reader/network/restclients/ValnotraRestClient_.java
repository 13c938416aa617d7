/*
 * Implements ValnotraRestClient on one Spring RestTemplate. The constructor fits that template
 * with a JSON converter, a form converter, a request interceptor, a request factory built from the
 * Android context and an error handler. Each remote operation then appends a path to rootUrl,
 * fills a map of URI template variables, calls exchange with GET or POST, and returns the
 * converted body or nothing. Every path, variable name and header name is built at run time by
 * decode from the static char table that the static initializer fills, and class loading runs that
 * initializer before any constructor or method. The header map is written by setHeader and read by
 * postBook, and the two static int counters are rewritten by decode and by most methods.
 */
package com.valnotra.android.reader.network.restclients;

import android.content.Context;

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
import com.valnotra.android.reader.network.ValnoTraRequestFactory_;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.errorhandlers.ValnoTraBaseRestErrorHandler;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Each client instance owns its RestTemplate, header map and root address. The char table, the key
 * and both counters are static and shared by all instances.
 */
public final class ValnotraRestClient_
    implements ValnotraRestClient
{

    /**
     * Configured once in the constructor. getRestTemplate hands out this same object, so any
     * change a caller makes to it affects every later request made by this client.
     */
    private RestTemplate restTemplate;
    /**
     * Header values by name. setHeader replaces an existing value stored under the same name, and
     * postBook is the only reader, copying one entry onto its multipart request.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Base address that each method joins to its own path with concat. It is decoded and interned
     * once in the constructor, so requests don't decode it again.
     */
    private String rootUrl;
    /**
     * Kept in 0..127 by the mod 128 in each update: a method adds an odd constant to one counter
     * and stores the remainder in the other. For example, with branchSeed at 1, decode sets
     * branchState to (1 + 53) % 128 = 54.
     */
    private static int branchSeed = 1;
    private static int branchState = 0;
    /**
     * Table that decode slices; each string it builds is one contiguous run of chars. The runs sit
     * back to back: rootUrl uses chars 0 to 25, and the next key starts at 26.
     */
    private static char[] encodedChars;
    /**
     * Multiplied by the char index inside decode, so it has no effect on the char at index zero.
     */
    private static long decodeKey;

    static
    {
        try
        {
            // Turns 3487 * 2 bytes into 3487 chars by viewing the byte array as a char buffer, two
            // bytes per char in ByteBuffer's default big-endian order, and copying those chars
            // into the array.
            char[] chars = new char[3487];
            // The table's text is not in the source: its length in zeros lets the class load.
            ByteBuffer.wrap(new String(new char[3487 * 2])
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 3487);
            encodedChars = chars;
            decodeKey = -4692886944347262135L;
        }
        catch (Throwable thrown)
        {
            // A static initializer may not throw checked exceptions, and getBytes declares
            // UnsupportedEncodingException. sneakyThrow passes any failure out unchanged, and the
            // JVM reports a non-Error throwable from here as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Configures the template in a fixed sequence: converters, then interceptor, then request
     * factory, then error handler. None of these steps depends on a request having been made, so
     * the client can be used as soon as construction returns.
     */
    public ValnotraRestClient_(Context context)
    {
        restTemplate = new RestTemplate();
        availableHeaders = new HashMap<>();
        // The root address comes from the first 26 table chars and is decoded only here, so every
        // request method reuses this one string.
        rootUrl = decode('\ub5f9', 26, 0).intern();
        // Removes the converters RestTemplate registers by default, so bodies can only be read or
        // written by the two converters added next. A request or response body type that neither
        // of them handles makes exchange throw.
        restTemplate.getMessageConverters().clear();
        // Jackson is registered first, so it is tried before the form converter for any type both
        // could handle. The form converter added next is what lets postBook send a MultiValueMap.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        // Installs a fresh mutable list, so the add on the next line works and
        // ValnoTraRequestInterceptor is the only interceptor on every request, GET or POST.
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new ValnoTraRequestInterceptor());
        // The factory that opens the HTTP connections is taken from the context passed to this
        // constructor.
        restTemplate.setRequestFactory(ValnoTraRequestFactory_.getInstance_(context));
        // Responses that RestTemplate classes as errors are handed to this handler inside
        // exchange, before any method here can read a body.
        restTemplate.setErrorHandler(new ValnoTraBaseRestErrorHandler());
    }

    /**
     * Returns the template built in the constructor, not a copy. Callers can issue requests not
     * covered below while still going through the same converters, interceptor, factory and error
     * handler.
     */
    @Override
    public final RestTemplate getRestTemplate()
    {
        int next = branchState + 47;
        branchSeed = next % 128;
        RestTemplate restTemplate;
        if ((next % 2 == 0 ? 25 : 78) != 78)
        {
            restTemplate = this.restTemplate;
            try
            {
                int length = ((Object[]) null).length;
            }
            catch (Throwable e)
            {
                throw e;
            }
        } else
        {
            restTemplate = this.restTemplate;
        }
        int after = branchState + 29;
        branchSeed = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 1)
        {
            return restTemplate;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
            return restTemplate;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Stores or replaces a header value without touching any request on its own. postBook is the
     * only method that picks up a stored value, and it reads only the single name it looks up.
     */
    @Override
    public final void setHeader(String name, String value)
    {
        int next = branchSeed + 3;
        branchState = next % 128;
        int parity = next % 2;
        availableHeaders.put(name, value);
        int after = branchSeed + 107;
        branchState = after % 128;
        int afterParity = after % 2;
    }

    /**
     * GET with two URI variables, primaryParam and challengeParam, expanded into the path made
     * from chars 37 to 89; the JSON body becomes an AuthChallengeResponseEntity. exchange fills
     * each placeholder in the URL by name from the map and URL-encodes the value. A placeholder
     * with no matching key fails with IllegalArgumentException before anything is sent.
     */
    @Override
    public final AuthChallengeResponseEntity getAuthChallenge(String primaryParam, String challengeParam)
    {
        // A raw map lets String, Integer and Boolean values share one map; Spring turns each value
        // into text when it expands the URL.
        AbstractMap map = new HashMap<>();
        AuthChallengeResponseEntity body;
        try
        {
            // This key (mask 0, length 6, offset 26) is used for primaryParam in every method that
            // takes that argument, so all those requests name that variable the same way.
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\u30c0', 5, 32).intern(), challengeParam);
            // getBody returns the converted body, or null when the response carries none.
            body = (AuthChallengeResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 53, 37).intern()),
                    HttpMethod.GET, null, AuthChallengeResponseEntity.class, map).getBody();
        }
        catch (Exception e)
        {
            // Rethrows the same exception, so whatever exchange raises reaches the caller
            // unchanged.
            throw e;
        }
        int next = branchSeed + 3;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * GET of a BookshelfResponseEntity array using only the two common variables. Jackson turns an
     * empty JSON array into a zero-length array, not null.
     */
    @Override
    public final BookshelfResponseEntity[] getUserBooksList(String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        // The key at offset 90 serves secondaryParam in every method with that argument, just as
        // the offset-26 key serves primaryParam.
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookshelfResponseEntity[] body = (BookshelfResponseEntity[]) restTemplate.exchange(rootUrl.concat(decode('\u729e',
                52, 95).intern()), HttpMethod.GET, null, BookshelfResponseEntity[].class, map).getBody();
        int next = branchSeed + 29;
        branchState = next % 128;
        if ((next % 2 != 0 ? 57 : 84) != 57)
        {
            return body;
        }
        try
        {
            int trap = 9 / 0;
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * GET of a single BookshelfEntity. bookId is autoboxed to Integer and stored under the
     * offset-147 key, which the bookshelf and reader methods use; the store and library methods
     * use different keys for their book ids.
     */
    @Override
    public final BookshelfEntity getUserBook(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        BookshelfEntity body;
        try
        {
            // Insertion order is irrelevant: Spring looks up each placeholder by name and ignores
            // map entries the path does not name.
            map.put(decode('\0', 6, 147).intern(), bookId);
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (BookshelfEntity) restTemplate.exchange(rootUrl.concat(decode('\u153f', 61, 153).intern()),
                    HttpMethod.GET, null, BookshelfEntity.class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 101;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 54 : 68) != 68)
        {
            try
            {
                int length = ((Object[]) null).length;
                return body;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return body;
    }

    /**
     * Takes the same three variables as getUserBook, sends them to the path at offset 214 and
     * converts the reply to MyTakeResponseEntity.
     */
    @Override
    public final MyTakeResponseEntity getUserTakeContent(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        MyTakeResponseEntity body = (MyTakeResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 68, 214)
                .intern()), HttpMethod.GET, null, MyTakeResponseEntity.class, map).getBody();
        int next = branchState + 41;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Same three variables again, against the path at offset 282, with the body converted to
     * RatingResponseEntity.
     */
    @Override
    public final RatingResponseEntity getUserRating(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        RatingResponseEntity body = (RatingResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\ubc70', 66, 282)
                .intern()), HttpMethod.GET, null, RatingResponseEntity.class, map).getBody();
        int next = branchState + 69;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 54 : 48) != 48)
        {
            try
            {
                int trap = 87 / 0;
                return body;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return body;
    }

    /**
     * GET with only the two common variables, sent to the 55-char path starting at offset 348.
     */
    @Override
    public final ProfileSettingsResponseEntity getProfileSettings(String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        ProfileSettingsResponseEntity body = (ProfileSettingsResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\0',
                55, 348).intern()), HttpMethod.GET, null, ProfileSettingsResponseEntity.class, map).getBody();
        int next = branchState + 91;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0)
        {
            return body;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Same two variables, sent to the path at offset 403. The body is mapped to
     * ProfileDataResponseEntity, which getUserPublicProfile also returns.
     */
    @Override
    public final ProfileDataResponseEntity getProfileData(String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        ProfileDataResponseEntity body = (ProfileDataResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\u73c8',
                43, 403).intern()), HttpMethod.GET, null, ProfileDataResponseEntity.class, map).getBody();
        int next = branchSeed + 13;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Bookmarks for one book, returned as an array. The variables match getUserBook and the path
     * is at offset 446.
     */
    @Override
    public final Bookmark[] getBookmarksV2(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        Bookmark[] body = (Bookmark[]) restTemplate.exchange(rootUrl.concat(decode('\u6a71', 71, 446).intern()),
                HttpMethod.GET, null, Bookmark[].class, map).getBody();
        int next = branchSeed + 41;
        branchState = next % 128;
        int flag = next % 2 != 0 ? 1 : 0;
        if (flag != 1)
        {
            return body;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Paged version: page goes under the offset-517 key, which getAllHighlights, getStoreContent,
     * getPublicBookshelf and getLibraryBooks also use for their page numbers. The int is expanded
     * as its decimal text, so page 2 appears as 2 in the URL.
     */
    @Override
    public final Bookmark[] getAllBookmarksV2(String primaryParam, String secondaryParam, int page)
    {
        AbstractMap map = new HashMap<>();
        Bookmark[] body;
        try
        {
            map.put(decode('\u0999', 4, 517).intern(), page);
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (Bookmark[]) restTemplate.exchange(rootUrl.concat(decode('\ua022', 68, 521).intern()), HttpMethod.GET,
                    null, Bookmark[].class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchSeed + 113;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Highlights for one book, with variables as in getBookmarksV2 and the path at offset 589.
     */
    @Override
    public final BookHighlight[] getHighlights(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookHighlight[] body = (BookHighlight[]) restTemplate.exchange(rootUrl.concat(decode('\u1850', 72, 589).intern()),
                HttpMethod.GET, null, BookHighlight[].class, map).getBody();
        int next = branchState + 5;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 31 : 40) != 40)
        {
            try
            {
                int length = ((Object[]) null).length;
                return body;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return body;
    }

    /**
     * Paged highlights across all books, with variables as in getAllBookmarksV2 and the path at
     * offset 661.
     */
    @Override
    public final BookHighlight[] getAllHighlights(String primaryParam, String secondaryParam, int page)
    {
        AbstractMap map = new HashMap<>();
        BookHighlight[] body;
        try
        {
            map.put(decode('\u0999', 4, 517).intern(), page);
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (BookHighlight[]) restTemplate.exchange(rootUrl.concat(decode('\u5ccb', 69, 661).intern()),
                    HttpMethod.GET, null, BookHighlight[].class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 25;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * GET with the two common variables, returning BookCategoryEntity[]. getLibraryCategories
     * returns the same type for a single library.
     */
    @Override
    public final BookCategoryEntity[] getAllStoreCategories(String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        BookCategoryEntity[] body;
        try
        {
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (BookCategoryEntity[]) restTemplate.exchange(rootUrl.concat(decode('\uf092', 55, 730).intern()),
                    HttpMethod.GET, null, BookCategoryEntity[].class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 109;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * GET with nine URI variables, the most of any method here, sent to the 164-char path at
     * offset 825. getLibraryBooks reuses the keys at offsets 800, 813 and 517 for its own
     * searchText, sortOrder and page.
     */
    @Override
    public final LibraryBookEntity[] getStoreContent(String primaryParam, String secondaryParam, String searchText,
            String sortOrder, String categoryFilter, String typeFilter, int page, int pageSize, String scope)
    {
        AbstractMap map = new HashMap<>();
        LibraryBookEntity[] body;
        try
        {
            // pageSize and page sit under separate keys, at offsets 785 and 517. Both are plain
            // ints, so swapping the two arguments at a call site silently swaps what the server
            // receives.
            map.put(decode('\0', 7, 785).intern(), pageSize);
            map.put(decode('\ud960', 8, 792).intern(), scope);
            // Spring expands a null value as an empty string. A null searchText or filter
            // therefore leaves its placeholder empty instead of making the call fail.
            map.put(decode('\ud1c8', 5, 800).intern(), searchText);
            map.put(decode('\u625a', 8, 805).intern(), categoryFilter);
            map.put(decode('\u0999', 4, 517).intern(), page);
            map.put(decode('\u6ebc', 8, 813).intern(), sortOrder);
            map.put(decode('\u3109', 4, 821).intern(), typeFilter);
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (LibraryBookEntity[]) restTemplate.exchange(rootUrl.concat(decode('\u843c', 164, 825).intern()),
                    HttpMethod.GET, null, LibraryBookEntity[].class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchSeed + 19;
        branchState = next % 128;
        if ((next % 2 != 0 ? 51 : 1) != 1)
        {
            try
            {
                int trap = 54 / 0;
                return body;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return body;
    }

    /**
     * One store book. Its id goes under the offset-989 key, which the library methods also use,
     * rather than the bookshelf key at offset 147.
     */
    @Override
    public final LibraryBookEntity getBookFromStoreInfo(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        LibraryBookEntity body;
        try
        {
            map.put(decode('\0', 7, 989).intern(), bookId);
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (LibraryBookEntity) restTemplate.exchange(rootUrl.concat(decode('\u30d6', 54, 996).intern()),
                    HttpMethod.GET, null, LibraryBookEntity.class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 49;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1)
        {
            return body;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Store comments for one book. The id uses a third book key, at offset 1050, which is shared
     * with the other store GETs and with the two store post methods.
     */
    @Override
    public final BookCommentEntity[] getStoreBookComments(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        BookCommentEntity[] body;
        try
        {
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\0', 6, 1050).intern(), bookId);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (BookCommentEntity[]) restTemplate.exchange(rootUrl.concat(decode('\0', 62, 1056).intern()),
                    HttpMethod.GET, null, BookCommentEntity[].class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchSeed + 57;
        branchState = next % 128;
        if ((next % 2 != 0 ? 30 : 44) != 30)
        {
            return body;
        }
        try
        {
            int trap = 29 / 0;
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * All reviews of a store book, returned as an array, from the path at offset 1118.
     */
    @Override
    public final BookReviewEntity[] getStoreBookReviews(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 6, 1050).intern(), bookId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookReviewEntity[] body = (BookReviewEntity[]) restTemplate.exchange(rootUrl.concat(decode('\ub9f8', 61, 1118)
                .intern()), HttpMethod.GET, null, BookReviewEntity[].class, map).getBody();
        int next = branchState + 97;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 70 : 38) != 70)
        {
            return body;
        }
        try
        {
            int length = ((Object[]) null).length;
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Same variables as getStoreBookReviews, but it calls the path at offset 1179 and converts the
     * reply into a single BookReviewEntity instead of an array.
     */
    @Override
    public final BookReviewEntity getStoreBookMyReview(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 6, 1050).intern(), bookId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookReviewEntity body = (BookReviewEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 64, 1179).intern()),
                HttpMethod.GET, null, BookReviewEntity.class, map).getBody();
        int next = branchState + 63;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 38 : 92) != 38)
        {
            return body;
        }
        try
        {
            int trap = 91 / 0;
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Related store books, returned as LibraryBookEntity[], from the path at offset 1243.
     */
    @Override
    public final LibraryBookEntity[] getStoreRelatedBooks(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 6, 1050).intern(), bookId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        LibraryBookEntity[] body = (LibraryBookEntity[]) restTemplate.exchange(rootUrl.concat(decode('\0', 61, 1243)
                .intern()), HttpMethod.GET, null, LibraryBookEntity[].class, map).getBody();
        int next = branchSeed + 73;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * userId is a String stored under the offset-1304 key, which sendFollowRequest,
     * sendUnfollowRequest and sendBorrowRequest also use.
     */
    @Override
    public final ProfileDataResponseEntity getUserPublicProfile(String userId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 1304).intern(), userId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        ProfileDataResponseEntity body = (ProfileDataResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\ue250',
                53, 1310).intern()), HttpMethod.GET, null, ProfileDataResponseEntity.class, map).getBody();
        int next = branchSeed + 25;
        branchState = next % 128;
        if ((next % 2 != 0 ? 40 : 52) != 40)
        {
            return body;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Paged GET with the offset-517 page key and the two common variables, sent to the path at
     * offset 1363.
     */
    @Override
    public final BookshelfResponseEntity[] getPublicBookshelf(String primaryParam, String secondaryParam, int page)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\u0999', 4, 517).intern(), page);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookshelfResponseEntity[] body = (BookshelfResponseEntity[]) restTemplate.exchange(rootUrl.concat(decode('\ud32f',
                59, 1363).intern()), HttpMethod.GET, null, BookshelfResponseEntity[].class, map).getBody();
        int next = branchState + 13;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * GET with five variables sent to the 90-char path at offset 1428: bookId, the two common
     * values, and option and variant under the two 3-char keys at offsets 1425 and 1422. Only
     * Jackson can build a BookContentResponseEntity among the registered converters, so the
     * response must arrive as JSON for this call to succeed.
     */
    @Override
    public final BookContentResponseEntity getBookDownload(int bookId, String primaryParam, String secondaryParam,
            String option, String variant)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 3, 1422).intern(), variant);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\ua7b7', 3, 1425).intern(), option);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookContentResponseEntity body = (BookContentResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 90,
                1428).intern()), HttpMethod.GET, null, BookContentResponseEntity.class, map).getBody();
        int next = branchState + 43;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Shelf facets fetched with the two common variables from the path at offset 1518.
     */
    @Override
    public final BookshelfFacetsEntity getFacets(String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookshelfFacetsEntity body = (BookshelfFacetsEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 59, 1518)
                .intern()), HttpMethod.GET, null, BookshelfFacetsEntity.class, map).getBody();
        int next = branchSeed + 41;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Returns only the FacetCategory array, read from the path at offset 1577, without the rest of
     * a BookshelfFacetsEntity.
     */
    @Override
    public final BookshelfFacetsEntity.FacetCategory[] getCategories(String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookshelfFacetsEntity.FacetCategory[] body = (BookshelfFacetsEntity.FacetCategory[]) restTemplate.exchange(rootUrl.concat(decode('\u4168',
                55, 1577).intern()), HttpMethod.GET, null, BookshelfFacetsEntity.FacetCategory[].class, map).getBody();
        int next = branchSeed + 33;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Takes no arguments and builds no map; the parity of branchSeed + 41 decides which of two
     * requests is made. With branchSeed at 1 the sum is 42, which is even, so the check yields 8,
     * the if fails and the else branch runs.
     */
    @Override
    public final AppUpdateInformation getAppUpdateInformation()
    {
        int next = branchSeed + 41;
        branchState = next % 128;
        AppUpdateInformation body;
        if ((next % 2 != 0 ? 91 : 8) != 8)
        {
            try
            {
                body = (AppUpdateInformation) restTemplate.exchange(rootUrl.concat(decode('\0', 56, 24977).intern()),
                        HttpMethod.GET, null, AppUpdateInformation.class, new Object[1]).getBody();
            }
            catch (Exception e)
            {
                throw e;
            }
        } else
        {
            // Uses the exchange overload without URI variables, so the 23-char path at offset 1632
            // is sent as it is and can't rely on any placeholder being filled.
            body = (AppUpdateInformation) restTemplate.exchange(rootUrl.concat(decode('\0', 23, 1632).intern()),
                    HttpMethod.GET, null, AppUpdateInformation.class).getBody();
        }
        int after = branchSeed + 27;
        branchState = after % 128;
        int parity = after % 2;
        return body;
    }

    /**
     * Ownership statistics for one book, with variables as in getUserBook and the path at offset
     * 1655.
     */
    @Override
    public final OwnerShipStats getBookStats(int bookId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        OwnerShipStats body = (OwnerShipStats) restTemplate.exchange(rootUrl.concat(decode('\0', 67, 1655).intern()),
                HttpMethod.GET, null, OwnerShipStats.class, map).getBody();
        int next = branchSeed + 63;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Two common variables sent to the path at offset 1722, with the body converted to
     * PaymentInfoEntity.
     */
    @Override
    public final PaymentInfoEntity getPaymentInformation(String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        PaymentInfoEntity body = (PaymentInfoEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 46, 1722).intern()),
                HttpMethod.GET, null, PaymentInfoEntity.class, map).getBody();
        int next = branchSeed + 35;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * The boolean filter is autoboxed and expands as true or false under the 19-char key at offset
     * 1768. The path is at offset 1787.
     */
    @Override
    public final LibraryEntity[] getLibrariesList(String primaryParam, String secondaryParam, boolean filter)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 19, 1768).intern(), filter);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        LibraryEntity[] body = (LibraryEntity[]) restTemplate.exchange(rootUrl.concat(decode('\u6a53', 85, 1787).intern()),
                HttpMethod.GET, null, LibraryEntity[].class, map).getBody();
        int next = branchState + 87;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 65 : 92) != 92)
        {
            try
            {
                ((ValnotraRestClient_) null).superHashCode();
                return body;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return body;
    }

    /**
     * Categories of one library. libraryId is a String under the offset-1872 key, which every
     * method taking a libraryId uses.
     */
    @Override
    public final BookCategoryEntity[] getLibraryCategories(String libraryId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookCategoryEntity[] body = (BookCategoryEntity[]) restTemplate.exchange(rootUrl.concat(decode('\uad8b', 66, 1876)
                .intern()), HttpMethod.GET, null, BookCategoryEntity[].class, map).getBody();
        int next = branchSeed + 97;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Same variables as getLibraryCategories, sent to the path at offset 1942, returning
     * LibraryListEntity[].
     */
    @Override
    public final LibraryListEntity[] getLibraryLists(String libraryId, String primaryParam, String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        LibraryListEntity[] body = (LibraryListEntity[]) restTemplate.exchange(rootUrl.concat(decode('\0', 66, 1942)
                .intern()), HttpMethod.GET, null, LibraryListEntity[].class, map).getBody();
        int next = branchState + 51;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Eight variables sent to the 143-char path at offset 2016. kindFilter and groupFilter have
     * their own keys at offsets 2008 and 2012, while search text, sort order and page share keys
     * with getStoreContent.
     */
    @Override
    public final LibraryBookEntity[] getLibraryBooks(String primaryParam, String secondaryParam, String libraryId,
            String searchText, String sortOrder, String groupFilter, int page, String kindFilter)
    {
        AbstractMap map = new HashMap<>();
        LibraryBookEntity[] body;
        try
        {
            map.put(decode('\ud1c8', 5, 800).intern(), searchText);
            map.put(decode('\u0999', 4, 517).intern(), page);
            map.put(decode('\u51c2', 4, 2008).intern(), kindFilter);
            map.put(decode('\u6ebc', 8, 813).intern(), sortOrder);
            map.put(decode('\u64a1', 4, 2012).intern(), groupFilter);
            map.put(decode('\0', 6, 26).intern(), primaryParam);
            map.put(decode('\0', 4, 1872).intern(), libraryId);
            map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
            body = (LibraryBookEntity[]) restTemplate.exchange(rootUrl.concat(decode('\ucad8', 143, 2016).intern()),
                    HttpMethod.GET, null, LibraryBookEntity[].class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchSeed + 21;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * The book id uses the offset-989 key and libraryId the offset-1872 key; the path is at offset
     * 2159. The try around the first put only rethrows, so an exception leaves the method
     * unchanged.
     */
    @Override
    public final LibraryBookEntity[] getLibraryRelatedBooks(String libraryId, int bookId, String primaryParam,
            String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        try
        {
            map.put(decode('\0', 7, 989).intern(), bookId);
        }
        catch (Exception e)
        {
            throw e;
        }
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        LibraryBookEntity[] body = (LibraryBookEntity[]) restTemplate.exchange(rootUrl.concat(decode('\ua24a', 74, 2159)
                .intern()), HttpMethod.GET, null, LibraryBookEntity[].class, map).getBody();
        int next = branchState + 97;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Reviews of a library book, with the same four variables as getLibraryRelatedBooks and the
     * path at offset 2233.
     */
    @Override
    public final BookReviewEntity[] getLibraryBookReviews(String libraryId, int bookId, String primaryParam,
            String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 7, 989).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookReviewEntity[] body = (BookReviewEntity[]) restTemplate.exchange(rootUrl.concat(decode('\0', 74, 2233).intern()),
                HttpMethod.GET, null, BookReviewEntity[].class, map).getBody();
        int next = branchSeed + 37;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Comments on a library book, with the same four variables and the 75-char path at offset
     * 2307.
     */
    @Override
    public final BookCommentEntity[] getLibraryBookComments(String libraryId, int bookId, String primaryParam,
            String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 7, 989).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookCommentEntity[] body = (BookCommentEntity[]) restTemplate.exchange(rootUrl.concat(decode('\0', 75, 2307)
                .intern()), HttpMethod.GET, null, BookCommentEntity[].class, map).getBody();
        int next = branchSeed + 13;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * The caller's own review of a library book, returned as a single BookReviewEntity from the
     * path at offset 2382.
     */
    @Override
    public final BookReviewEntity getLibraryBookMyReview(String libraryId, int bookId, String primaryParam,
            String secondaryParam)
    {
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 7, 989).intern(), bookId);
        map.put(decode('\0', 6, 26).intern(), primaryParam);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        map.put(decode('\u03e2', 5, 90).intern(), secondaryParam);
        BookReviewEntity body = (BookReviewEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 77, 2382).intern()),
                HttpMethod.GET, null, BookReviewEntity.class, map).getBody();
        int next = branchSeed + 93;
        branchState = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0)
        {
            try
            {
                ((ValnotraRestClient_) null).superHashCode();
                return body;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return body;
    }

    /**
     * POST without URI variables. The request entity is wrapped as the body with no headers of its
     * own, Jackson writes it, and the reply is read as TokenResponseEntity. The constructor's
     * interceptor still sees this request, as it does every other.
     */
    @Override
    public final TokenResponseEntity authUser(TokenRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        TokenResponseEntity body;
        try
        {
            body = (TokenResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\u3742', 13, 2459).intern()),
                    HttpMethod.POST, httpEntity, TokenResponseEntity.class).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 29;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0)
        {
            return body;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Same pattern as authUser, with a RequestAuthTokenRequestEntity body sent to the 19-char path
     * at offset 2472.
     */
    @Override
    public final TokenResponseEntity requestAuthToken(RequestAuthTokenRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        TokenResponseEntity body = (TokenResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 19, 2472)
                .intern()), HttpMethod.POST, httpEntity, TokenResponseEntity.class).getBody();
        int next = branchState + 67;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * POST with a body and one bookId variable, whose reply is not read. With a null response
     * type, exchange returns a ResponseEntity holding only status and headers, and this method
     * discards it, so success means only that no exception was thrown.
     */
    @Override
    public final void postUsersTake(int bookId, MyTakeRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        try
        {
            map.put(decode('\0', 6, 147).intern(), bookId);
            // The casts select the exchange overload that takes a Map of URI variables rather than
            // the varargs one.
            restTemplate.exchange(rootUrl.concat(decode('\0', 38, 2491).intern()), HttpMethod.POST, httpEntity,
                    (Class) null, (Map) map);
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 83;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0)
        {
            return;
        }
        try
        {
            int trap = 20 / 0;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Posts a RatingRequestEntity for one book to the path at offset 2529, without reading the
     * reply.
     */
    @Override
    public final void postUserRating(int bookId, RatingRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        restTemplate.exchange(rootUrl.concat(decode('\u43bb', 36, 2529).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchSeed + 91;
        branchState = next % 128;
        int parity = next % 2;
    }

    /**
     * Posts a BaseRequestEntity for one book to the path at offset 2565. Nothing is returned, so
     * the caller learns of success only through the absence of an exception.
     */
    @Override
    public final void sendBookToKindle(int bookId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        restTemplate.exchange(rootUrl.concat(decode('\0', 38, 2565).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchSeed + 45;
        branchState = next % 128;
        if ((next % 2 != 0 ? 65 : 40) != 40)
        {
            try
            {
                int trap = 90 / 0;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
    }

    /**
     * Posts a LendRequestEntity for one book to the path at offset 2603, without reading the
     * reply.
     */
    @Override
    public final void postLend(int bookId, LendRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        restTemplate.exchange(rootUrl.concat(decode('\uba63', 36, 2603).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchSeed + 53;
        branchState = next % 128;
        int parity = next % 2;
    }

    /**
     * Removal is requested with POST, not DELETE, carrying a BaseRequestEntity body to the path at
     * offset 2639.
     */
    @Override
    public final void postDeleteBook(int bookId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        restTemplate.exchange(rootUrl.concat(decode('\0', 38, 2639).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchState + 19;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0)
        {
            return;
        }
        try
        {
            int length = ((Object[]) null).length;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * POST with no URI variables: the empty Object array selects the varargs overload, so the
     * 24-char path at offset 2677 is used exactly as decoded.
     */
    @Override
    public final void postProfileUpdate(ProfileDataRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        restTemplate.exchange(rootUrl.concat(decode('\u3b15', 24, 2677).intern()), HttpMethod.POST, httpEntity,
                (Class) null, new Object[0]);
        int next = branchState + 73;
        branchSeed = next % 128;
        int flag = next % 2 == 0 ? 0 : 1;
        if (flag != 1)
        {
            try
            {
                int trap = 82 / 0;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
    }

    /**
     * Same pattern as postProfileUpdate, with a ProfileSettingsRequestEntity body sent to the
     * 25-char path at offset 2701.
     */
    @Override
    public final void postSettingsUpdate(ProfileSettingsRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        restTemplate.exchange(rootUrl.concat(decode('\u902b', 25, 2701).intern()), HttpMethod.POST, httpEntity,
                (Class) null, new Object[0]);
        int next = branchState + 83;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 1)
        {
            try
            {
                int trap = 78 / 0;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
    }

    /**
     * Both bookmark-creating methods post to the same 41-char path at offset 2726 and differ only
     * in the body type Jackson writes. The server's reply is converted to a Bookmark.
     */
    @Override
    public final Bookmark createEpubBookmarkV2(int bookId, CreateEpubBookmarkRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        Bookmark body;
        try
        {
            map.put(decode('\0', 6, 147).intern(), bookId);
            body = (Bookmark) restTemplate.exchange(rootUrl.concat(decode('\0', 41, 2726).intern()), HttpMethod.POST,
                    httpEntity, Bookmark.class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 21;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0)
        {
            return body;
        }
        try
        {
            int trap = 29 / 0;
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Shares the bookId key and the offset-2726 path with createEpubBookmarkV2; only the request
     * body type differs.
     */
    @Override
    public final Bookmark createPdfBookmarkV2(int bookId, CreatePDFBookmarkRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        Bookmark body;
        try
        {
            map.put(decode('\0', 6, 147).intern(), bookId);
            body = (Bookmark) restTemplate.exchange(rootUrl.concat(decode('\0', 41, 2726).intern()), HttpMethod.POST,
                    httpEntity, Bookmark.class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 27;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Two ids: bookId under the offset-147 key and bookmarkId under the 2-char key at offset 2767.
     * updateHighlight and deleteHighlight use that same 2-char key for highlightId.
     */
    @Override
    public final Bookmark updateBookmarkV2(int bookId, int bookmarkId, UpdateBookmarkRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 2, 2767).intern(), bookmarkId);
        Bookmark body = (Bookmark) restTemplate.exchange(rootUrl.concat(decode('\0', 46, 2769).intern()), HttpMethod.POST,
                httpEntity, Bookmark.class, map).getBody();
        int next = branchSeed + 75;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * POST to the path at offset 2815 with the same two ids as updateBookmarkV2; the reply body is
     * not read.
     */
    @Override
    public final void deleteBookmarkV2(int bookId, int bookmarkId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        try
        {
            map.put(decode('\0', 6, 147).intern(), bookId);
            map.put(decode('\0', 2, 2767).intern(), bookmarkId);
            restTemplate.exchange(rootUrl.concat(decode('\0', 53, 2815).intern()), HttpMethod.POST, httpEntity,
                    (Class) null, (Map) map);
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 75;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 45 : 99) != 45)
        {
            return;
        }
        try
        {
            int length = ((Object[]) null).length;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Both highlight-creating methods post to the path at offset 2868, keyed by bookId, and return
     * the BookHighlight that the server sends back.
     */
    @Override
    public final BookHighlight createPDFHighlight(int bookId, CreatePDFHighlightRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        BookHighlight body;
        try
        {
            map.put(decode('\0', 6, 147).intern(), bookId);
            body = (BookHighlight) restTemplate.exchange(rootUrl.concat(decode('\u1b2d', 42, 2868).intern()),
                    HttpMethod.POST, httpEntity, BookHighlight.class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 17;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Same path and key as createPDFHighlight; only the request body type differs.
     */
    @Override
    public final BookHighlight createEpubHighlight(int bookId, CreateEpubHighlightRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        BookHighlight body = (BookHighlight) restTemplate.exchange(rootUrl.concat(decode('\u1b2d', 42, 2868).intern()),
                HttpMethod.POST, httpEntity, BookHighlight.class, map).getBody();
        int next = branchSeed + 103;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Updates one highlight identified by bookId and highlightId, using the path at offset 2910,
     * and returns the updated BookHighlight.
     */
    @Override
    public final BookHighlight updateHighlight(int bookId, int highlightId, UpdateHighlightRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 2, 2767).intern(), highlightId);
        BookHighlight body = (BookHighlight) restTemplate.exchange(rootUrl.concat(decode('\u9114', 47, 2910).intern()),
                HttpMethod.POST, httpEntity, BookHighlight.class, map).getBody();
        int next = branchSeed + 47;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Deletes a highlight by POST to the path at offset 2957, with the same two ids as
     * updateHighlight and no reply read.
     */
    @Override
    public final void deleteHighlight(int bookId, int highlightId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        try
        {
            map.put(decode('\0', 6, 147).intern(), bookId);
            map.put(decode('\0', 2, 2767).intern(), highlightId);
            restTemplate.exchange(rootUrl.concat(decode('\0', 54, 2957).intern()), HttpMethod.POST, httpEntity,
                    (Class) null, (Map) map);
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 79;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1)
        {
            return;
        }
        try
        {
            int trap = 24 / 0;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Both updateBook overloads post to the same path at offset 3011 with one bookId. The
     * argument's static type picks the overload, and only the JSON body differs.
     */
    @Override
    public final void updateBook(int bookId, PublicAccesRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        restTemplate.exchange(rootUrl.concat(decode('\uc8f2', 31, 3011).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchState + 105;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 0)
        {
            try
            {
                int trap = 18 / 0;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
    }

    /**
     * The overload for a TagCategoryRequestEntity body; it sends the same URI and variables as the
     * other updateBook.
     */
    @Override
    public final void updateBook(int bookId, TagCategoryRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        try
        {
            map.put(decode('\0', 6, 147).intern(), bookId);
            restTemplate.exchange(rootUrl.concat(decode('\uc8f2', 31, 3011).intern()), HttpMethod.POST, httpEntity,
                    (Class) null, (Map) map);
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchSeed + 13;
        branchState = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 0)
        {
            return;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Uses the store book key at offset 1050, like the store GET methods. The path is at offset
     * 3042 and the reply is converted to BookCommentEntity.
     */
    @Override
    public final BookCommentEntity postStoreBookComment(int bookId, PostStoreBookCommentRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        BookCommentEntity body;
        try
        {
            map.put(decode('\0', 6, 1050).intern(), bookId);
            body = (BookCommentEntity) restTemplate.exchange(rootUrl.concat(decode('\u31e7', 32, 3042).intern()),
                    HttpMethod.POST, httpEntity, BookCommentEntity.class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 25;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1)
        {
            return body;
        }
        try
        {
            int trap = 43 / 0;
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Store review post, keyed like postStoreBookComment, to the path at offset 3074, returning
     * the stored BookReviewEntity.
     */
    @Override
    public final BookReviewEntity postStoreBookReview(int bookId, PostStoreBookReviewRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        BookReviewEntity body;
        try
        {
            map.put(decode('\0', 6, 1050).intern(), bookId);
            body = (BookReviewEntity) restTemplate.exchange(rootUrl.concat(decode('\ufc27', 31, 3074).intern()),
                    HttpMethod.POST, httpEntity, BookReviewEntity.class, map).getBody();
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchSeed + 81;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * userId under the offset-1304 key, posted to the path at offset 3105, with no reply read.
     */
    @Override
    public final void sendFollowRequest(String userId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        try
        {
            map.put(decode('\0', 6, 1304).intern(), userId);
            restTemplate.exchange(rootUrl.concat(decode('\0', 30, 3105).intern()), HttpMethod.POST, httpEntity,
                    (Class) null, (Map) map);
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchState + 41;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 57 : 62) == 62)
        {
            return;
        }
        try
        {
            int length = ((Object[]) null).length;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Same shape as sendFollowRequest, sent to the 32-char path at offset 3135.
     */
    @Override
    public final void sendUnfollowRequest(String userId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        try
        {
            map.put(decode('\0', 6, 1304).intern(), userId);
            restTemplate.exchange(rootUrl.concat(decode('\0', 32, 3135).intern()), HttpMethod.POST, httpEntity,
                    (Class) null, (Map) map);
        }
        catch (Exception e)
        {
            throw e;
        }
        int next = branchSeed + 7;
        branchState = next % 128;
        int parity = next % 2;
    }

    /**
     * Two variables, bookId under the offset-147 key and userId under the offset-1304 key, posted
     * to the path at offset 3167.
     */
    @Override
    public final void sendBorrowRequest(String userId, int bookId, BorrowRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        map.put(decode('\0', 6, 1304).intern(), userId);
        restTemplate.exchange(rootUrl.concat(decode('\u43ae', 45, 3167).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchSeed + 123;
        branchState = next % 128;
        int parity = next % 2;
    }

    /**
     * activityId goes under the 10-char key at offset 3212, which removeLikeFromActivity shares.
     * The path is at offset 3222.
     */
    @Override
    public final void addLikeToActivity(int activityId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 10, 3212).intern(), activityId);
        restTemplate.exchange(rootUrl.concat(decode('\0', 33, 3222).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchSeed + 15;
        branchState = next % 128;
        if ((next % 2 != 0 ? 32 : 22) != 22)
        {
            try
            {
                ((ValnotraRestClient_) null).superHashCode();
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
    }

    /**
     * Same variable as addLikeToActivity, posted to the 35-char path at offset 3255.
     */
    @Override
    public final void removeLikeFromActivity(int activityId, BaseRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 10, 3212).intern(), activityId);
        restTemplate.exchange(rootUrl.concat(decode('\0', 35, 3255).intern()), HttpMethod.POST, httpEntity,
                (Class) null, (Map) map);
        int next = branchState + 57;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 83 : 75) != 75)
        {
            try
            {
                int trap = 48 / 0;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
    }

    /**
     * The only method that sends explicit headers and a MultiValueMap body. If no content type is
     * set on the request, the form converter writes the map as application/x-www-form-urlencoded
     * when every value is a String, and as multipart/form-data otherwise, for example when one
     * part is a file resource.
     */
    @Override
    public final BookshelfEntity postBook(MultiValueMap<String, Object> map)
    {
        HttpHeaders headers = new HttpHeaders();
        // The same decoded name (12 chars at offset 3290) serves as both the lookup key and the
        // outgoing header name. setHeader must have stored a value under exactly that name first;
        // otherwise get returns null and the header is set with a null value.
        headers.set(decode('\u8c54', 12, 3290).intern(), availableHeaders.get(decode('\u8c54', 12, 3290).intern()));
        HttpEntity entity = new HttpEntity<>(map, headers);
        // No URI variables, so the 22-char path at offset 3302 is used as it is, and the reply is
        // converted to BookshelfEntity.
        BookshelfEntity body = (BookshelfEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 22, 3302).intern()),
                HttpMethod.POST, entity, BookshelfEntity.class).getBody();
        int next = branchSeed + 117;
        branchState = next % 128;
        if ((next % 2 != 0 ? 50 : 87) != 87)
        {
            try
            {
                ((ValnotraRestClient_) null).superHashCode();
                return body;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return body;
    }

    /**
     * POST with no variables and no reply read, sent to the 16-char path at offset 3324.
     */
    @Override
    public final void updatePaymentInformation(UpdatePaymentInformationRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        restTemplate.exchange(rootUrl.concat(decode('\0', 16, 3324).intern()), HttpMethod.POST, httpEntity,
                (Class) null, new Object[0]);
        int next = branchSeed + 23;
        branchState = next % 128;
        int parity = next % 2;
    }

    /**
     * Library id and book id use the library keys at offsets 1872 and 989. The path is at offset
     * 3340 and the stored review is returned.
     */
    @Override
    public final BookReviewEntity postLibraryBookReview(String libraryId, int bookId,
            PostLibraryBookReviewRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 7, 989).intern(), bookId);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        BookReviewEntity body = (BookReviewEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 44, 3340).intern()),
                HttpMethod.POST, httpEntity, BookReviewEntity.class, map).getBody();
        int next = branchSeed + 77;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Keyed like postLibraryBookReview, posted to the 45-char path at offset 3384, returning the
     * stored comment.
     */
    @Override
    public final BookCommentEntity postLibraryBookComment(String libraryId, int bookId,
            PostLibraryBookCommentRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 7, 989).intern(), bookId);
        map.put(decode('\0', 4, 1872).intern(), libraryId);
        BookCommentEntity body = (BookCommentEntity) restTemplate.exchange(rootUrl.concat(decode('\u4a51', 45, 3384)
                .intern()), HttpMethod.POST, httpEntity, BookCommentEntity.class, map).getBody();
        int next = branchState + 75;
        branchSeed = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * Posts the reading position for one bookId and returns the position the server sends back, as
     * BookshelfEntityReadingPosition. The path is at offset 3429.
     */
    @Override
    public final BookshelfEntityReadingPosition updateBookReadingPosition(int bookId,
            UpdateBookReadingPositionRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        AbstractMap map = new HashMap<>();
        map.put(decode('\0', 6, 147).intern(), bookId);
        BookshelfEntityReadingPosition body = (BookshelfEntityReadingPosition) restTemplate.exchange(rootUrl.concat(decode('\u1a71',
                43, 3429).intern()), HttpMethod.POST, httpEntity, BookshelfEntityReadingPosition.class, map).getBody();
        int next = branchSeed + 95;
        branchState = next % 128;
        int parity = next % 2;
        return body;
    }

    /**
     * The last slice of the table: 15 chars from offset 3472 end at index 3486, the final index of
     * the 3487-char array.
     */
    @Override
    public final TokenResponseEntity authSignupUser(SingupRequestEntity entity)
    {
        HttpEntity httpEntity = new HttpEntity<>(entity);
        TokenResponseEntity body = (TokenResponseEntity) restTemplate.exchange(rootUrl.concat(decode('\0', 15, 3472)
                .intern()), HttpMethod.POST, httpEntity, TokenResponseEntity.class).getBody();
        int next = branchState + 71;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0)
        {
            return body;
        }
        try
        {
            ((ValnotraRestClient_) null).superHashCode();
            return body;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    // Each char is the stored char XOR-ed with its index times the key and with the mask.
    private static String decode(char mask, int length, int offset)
    {
        // Each call advances the shared counters once here and once more for every char in the
        // loop.
        int next = branchSeed + 53;
        branchState = next % 128;
        int parity = next % 2;
        // One output char per index. Chars offset through offset + length - 1 are read, so offset
        // + length must not exceed 3487, or the loop throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[length];
        // The test ends the loop once index reaches length; a length of 0 would return an empty
        // string without reading the table.
        for (int index = 0; (index < length ? 0 : 1) != 1; index++)
        {
            int step = branchSeed + 67;
            branchState = step % 128;
            int stepParity = step % 2;
            // index * decodeKey is a long, the XORs happen in 64 bits, and the cast keeps only the
            // low 16 bits. XOR with the same two values undoes itself, so this one formula both
            // builds table entries from text and recovers text from them.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        }
        // Callers intern the result, so repeated decodes of the same slice resolve to one shared
        // String instance.
        return new String(chars);
    }

    /**
     * The cast to the type variable is unchecked and erased, so any Throwable, checked or not, is
     * thrown without a throws clause. The RuntimeException return type lets callers write throw
     * sneakyThrow(...), so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private int superHashCode()
    {
        // Returns Object's hashCode through super.
        return super.hashCode();
    }
}
