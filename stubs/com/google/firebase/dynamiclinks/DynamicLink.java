// Stand-in for Firebase Dynamic Links (not served): a link's parameters; the short link is the
// link domain with a code derived from all the parameters given, made at once with no server.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.TreeSet;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private final Bundle parameters = new Bundle();
        private String domain;

        Builder() {
        }

        public Builder setLink(Uri link) {
            parameters.putString("link", link.toString());
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.putAll(iosParameters.parameters);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters analyticsParameters) {
            parameters.putAll(analyticsParameters.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        /**
         * In this stub the task has already completed when it is returned and no request is made,
         * unlike Firebase, which completes it later with the link its server creates.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            if (domain == null || parameters.getString("link") == null) {
                source.setException(new IllegalArgumentException("Link and domain are required"));
                return source.getTask();
            }
            Uri.Builder longLink = new Uri.Builder().scheme("https").authority(domain);
            for (String key : new TreeSet<>(parameters.keySet())) {
                longLink.appendQueryParameter(key, parameters.getString(key));
            }
            // The code is a base-36 hash of the long link with its keys sorted, so here the same
            // parameters always give the same short link.
            String code = Integer.toString(longLink.build().toString().hashCode() & Integer.MAX_VALUE, 36);
            final Uri shortLink = new Uri.Builder().scheme("https").authority(domain).appendPath(code).build();
            source.setResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
            return source.getTask();
        }
    }

    public static final class AndroidParameters {

        final Bundle parameters;

        AndroidParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            /**
             * The no-argument builder records no package name in this stub, unlike Firebase, whose
             * no-argument AndroidParameters.Builder uses the calling app's package name.
             */
            public Builder setMinimumVersion(int minimumVersion) {
                parameters.putString("android_min_version", Integer.toString(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(parameters);
            }
        }
    }

    public static final class IosParameters {

        final Bundle parameters;

        IosParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder(String bundleId) {
                parameters.putString("ios_bundle_id", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                parameters.putString("ios_app_store_id", appStoreId);
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                parameters.putString("ios_min_version", minimumVersion);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(parameters);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {

        final Bundle parameters;

        GoogleAnalyticsParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder setSource(String source) {
                parameters.putString("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                parameters.putString("utm_medium", medium);
                return this;
            }

            public Builder setCampaign(String campaign) {
                parameters.putString("utm_campaign", campaign);
                return this;
            }

            public Builder setContent(String content) {
                parameters.putString("utm_content", content);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(parameters);
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final Bundle parameters;

        SocialMetaTagParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder setTitle(String title) {
                parameters.putString("title", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.putString("description", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.putString("image", String.valueOf(imageUrl));
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(parameters);
            }
        }
    }
}
