/*
 * Models the profile-settings reply. Three groups of on/off flags are decoded from the JSON
 * objects emails, branch and privacy, plus a free-text kindle_name. Jackson builds each nested
 * class through its own creator constructor first and then passes the finished instances to the
 * outer creator, so the whole tree is complete once the outer constructor returns. Every flag is a
 * primitive boolean, so a key missing from the reply reads as false rather than unset, while the
 * three objects and kindle_name are null when absent.
 */
package com.valnotra.android.reader.model.response.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileSettingsResponseEntity {

    /**
     * Null when the reply has no emails object. The same holds for branchSettings and
     * privacySettings, so callers should check before calling the nested getters.
     */
    private EmailSettings emailSettings;
    private BranchSettings branchSettings;
    private PrivacySettings privacySettings;
    /**
     * Stored as sent, without copying or trimming; null when kindle_name is missing.
     */
    private String kindleName;

    @JsonCreator
    public ProfileSettingsResponseEntity(@JsonProperty("emails") EmailSettings emailSettings,
                                         @JsonProperty("branch") BranchSettings branchSettings,
                                         @JsonProperty("privacy") PrivacySettings privacySettings,
                                         @JsonProperty("kindle_name") String kindleName) {
        this.emailSettings = emailSettings;
        this.branchSettings = branchSettings;
        this.privacySettings = privacySettings;
        this.kindleName = kindleName;
    }

    public EmailSettings getEmailSettings() {
        return emailSettings;
    }

    public BranchSettings getBranchSettings() {
        return branchSettings;
    }

    public PrivacySettings getPrivacySettings() {
        return privacySettings;
    }

    public String getKindleName() {
        return kindleName;
    }

    /**
     * Five e-mail flags. Each field carries the same JSON key as its creator parameter, so Jackson
     * joins field, getter and parameter into one property. Renaming a key in only one of the two
     * places can leave decoding and encoding using different keys.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmailSettings {

        /**
         * The field annotations supply the snake_case names when Jackson serializes through the
         * is-getters, which would otherwise yield names such as emailOnErrors.
         */
        @JsonProperty("email_on_errors")
        private boolean emailOnErrors;
        @JsonProperty("email_weekly_usage")
        private boolean emailWeeklyUsage;
        @JsonProperty("email_updates")
        private boolean emailUpdates;
        @JsonProperty("email_events")
        private boolean emailEvents;
        @JsonProperty("email_reminders")
        private boolean emailReminders;

        /**
         * Values arrive only through this constructor and there are no setters, so an instance
         * never changes after decoding. A false here is either an explicit false or a key that was
         * missing.
         */
        @JsonCreator
        public EmailSettings(@JsonProperty("email_on_errors") boolean emailOnErrors,
                             @JsonProperty("email_weekly_usage") boolean emailWeeklyUsage,
                             @JsonProperty("email_updates") boolean emailUpdates,
                             @JsonProperty("email_events") boolean emailEvents,
                             @JsonProperty("email_reminders") boolean emailReminders) {
            this.emailOnErrors = emailOnErrors;
            this.emailWeeklyUsage = emailWeeklyUsage;
            this.emailUpdates = emailUpdates;
            this.emailEvents = emailEvents;
            this.emailReminders = emailReminders;
        }

        public boolean isEmailOnErrors() {
            return emailOnErrors;
        }

        public boolean isEmailWeeklyUsage() {
            return emailWeeklyUsage;
        }

        public boolean isEmailUpdates() {
            return emailUpdates;
        }

        public boolean isEmailEvents() {
            return emailEvents;
        }

        public boolean isEmailReminders() {
            return emailReminders;
        }
    }

    /**
     * Six flags from the branch object, laid out like EmailSettings. Each key appears on both the
     * field and the creator parameter and must stay identical in both, and the values are fixed
     * after construction.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BranchSettings {
        @JsonProperty("branch_follows")
        private boolean branchFollows;
        @JsonProperty("branch_likes")
        private boolean branchLikes;
        @JsonProperty("branch_comments")
        private boolean branchComments;
        @JsonProperty("branch_borrow_request")
        private boolean branchBorrowRequest;
        @JsonProperty("branch_returns")
        private boolean branchReturns;
        @JsonProperty("branch_recommends")
        private boolean branchRecommends;

        /**
         * Jackson matches these parameters by key name, so key order in the reply is irrelevant. A
         * direct caller, however, must pass the six booleans in exactly this order, because a
         * swapped pair still compiles.
         */
        @JsonCreator
        public BranchSettings(@JsonProperty("branch_follows") boolean branchFollows,
                              @JsonProperty("branch_likes") boolean branchLikes,
                              @JsonProperty("branch_comments") boolean branchComments,
                              @JsonProperty("branch_borrow_request") boolean branchBorrowRequest,
                              @JsonProperty("branch_returns") boolean branchReturns,
                              @JsonProperty("branch_recommends") boolean branchRecommends) {
            this.branchFollows = branchFollows;
            this.branchLikes = branchLikes;
            this.branchComments = branchComments;
            this.branchBorrowRequest = branchBorrowRequest;
            this.branchReturns = branchReturns;
            this.branchRecommends = branchRecommends;
        }

        public boolean isBranchFollows() {
            return branchFollows;
        }

        public boolean isBranchLikes() {
            return branchLikes;
        }

        public boolean isBranchComments() {
            return branchComments;
        }

        public boolean isBranchBorrowRequest() {
            return branchBorrowRequest;
        }

        public boolean isBranchReturns() {
            return branchReturns;
        }

        public boolean isBranchRecommends() {
            return branchRecommends;
        }
    }

    /**
     * Nine flags from the privacy object. Some Java names differ from their keys: send_bookmarks
     * is stored as privacyBookmarks and public_books as privacyPublicBooks. Always look up the key
     * in the annotation rather than trusting the field name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivacySettings {
        @JsonProperty("public_books")
        private boolean privacyPublicBooks;
        @JsonProperty("send_bookmarks")
        private boolean privacyBookmarks;
        @JsonProperty("send_highlights")
        private boolean privacySendHighlights;
        @JsonProperty("send_takes")
        private boolean privacySendTakes;
        @JsonProperty("send_borrows")
        private boolean privacySendBorrows;
        @JsonProperty("send_lends")
        private boolean privacySendLends;
        @JsonProperty("send_statistics")
        private boolean privacySendStatistics;
        /**
         * Kept in the same negative sense as the key books_not_shareable, with no inversion: true
         * here is the value exactly as sent.
         */
        @JsonProperty("books_not_shareable")
        private boolean privacyBooksNotShareable;
        @JsonProperty("post_to_social")
        private boolean privacyPostToSocial;

        /**
         * The longest run of same-typed parameters in the file. Nine booleans in a row means a
         * reordered call from Java code compiles silently and swaps settings, even though Jackson
         * itself binds by name.
         */
        @JsonCreator
        public PrivacySettings(@JsonProperty("public_books") boolean privacyPublicBooks,
                               @JsonProperty("send_bookmarks") boolean privacyBookmarks,
                               @JsonProperty("send_highlights") boolean privacySendHighlights,
                               @JsonProperty("send_takes") boolean privacySendTakes,
                               @JsonProperty("send_borrows") boolean privacySendBorrows,
                               @JsonProperty("send_lends") boolean privacySendLends,
                               @JsonProperty("send_statistics") boolean privacySendStatistics,
                               @JsonProperty("books_not_shareable") boolean privacyBooksNotShareable,
                               @JsonProperty("post_to_social") boolean privacyPostToSocial) {
            this.privacyPublicBooks = privacyPublicBooks;
            this.privacyBookmarks = privacyBookmarks;
            this.privacySendHighlights = privacySendHighlights;
            this.privacySendTakes = privacySendTakes;
            this.privacySendBorrows = privacySendBorrows;
            this.privacySendLends = privacySendLends;
            this.privacySendStatistics = privacySendStatistics;
            this.privacyBooksNotShareable = privacyBooksNotShareable;
            this.privacyPostToSocial = privacyPostToSocial;
        }

        public boolean isPrivacyPublicBooks() {
            return privacyPublicBooks;
        }

        public boolean isPrivacyBookmarks() {
            return privacyBookmarks;
        }

        public boolean isPrivacySendHighlights() {
            return privacySendHighlights;
        }

        public boolean isPrivacySendTakes() {
            return privacySendTakes;
        }

        public boolean isPrivacySendBorrows() {
            return privacySendBorrows;
        }

        public boolean isPrivacySendLends() {
            return privacySendLends;
        }

        public boolean isPrivacySendStatistics() {
            return privacySendStatistics;
        }

        public boolean isPrivacyBooksNotShareable() {
            return privacyBooksNotShareable;
        }

        public boolean isPrivacyPostToSocial() {
            return privacyPostToSocial;
        }
    }
}
