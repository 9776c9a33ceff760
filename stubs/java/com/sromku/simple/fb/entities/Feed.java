// Stand-in for the simple-fb library (Facebook sign-in), which is not served: a feed post.
package com.sromku.simple.fb.entities;

/**
 * Copies the six texts set on a Builder into final fields when build() is called and does nothing
 * else with them; any text left unset stays null.
 */
public class Feed {
    final String message, name, caption, description, picture, link;

    private Feed(Builder b) {
        message = b.message;
        name = b.name;
        caption = b.caption;
        description = b.description;
        picture = b.picture;
        link = b.link;
    }

    public static class Builder {
        private String message, name, caption, description, picture, link;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
