// Stand-in of the Facebook SDK (sign-in service): a link to share, built with its Builder.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public final class ShareLinkContent {
    private final Builder b;

    private ShareLinkContent(Builder b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "{ShareLinkContent title:" + b.title + ", description:" + b.description + ", url:" + b.contentUrl
                + ", people:" + b.peopleIds + ", image:" + b.imageUrl + "}";
    }

    public static final class Builder {
        private String title, description;
        private Uri contentUrl, imageUrl;
        private List<String> peopleIds;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
