// Stand-in for Yandex Metrica (metrics, not served): the settings an activation is made with.
package com.yandex.metrica;

public class YandexMetricaConfig {

    final boolean statisticsSending;

    private YandexMetricaConfig(Builder builder) {
        statisticsSending = builder.statisticsSending;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {

        private boolean statisticsSending = true;

        /**
         * The API key is dropped here, and the crash, location and app-collecting options below
         * are ignored, unlike Yandex Metrica's builder, which keeps them.
         */
        Builder(String apiKey) {
        }

        public Builder withCrashReporting(boolean enabled) {
            return this;
        }

        public Builder withLocationTracking(boolean enabled) {
            return this;
        }

        public Builder withNativeCrashReporting(boolean enabled) {
            return this;
        }

        public Builder withInstalledAppCollecting(boolean enabled) {
            return this;
        }

        public Builder withStatisticsSending(boolean enabled) {
            statisticsSending = enabled;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
