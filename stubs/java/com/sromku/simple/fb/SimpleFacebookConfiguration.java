// Stand-in for the simple-fb library (Facebook sign-in), which is not served: the configuration the app builds.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
    final String appId;
    final Permission[] permissions;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        permissions = builder.permissions;
    }

    public static class Builder {
        private String appId;
        private Permission[] permissions = new Permission[0];

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * The namespace argument is ignored here, while the real builder keeps it.
         */
        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
