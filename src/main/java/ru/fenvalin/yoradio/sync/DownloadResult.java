package ru.fenvalin.yoradio.sync;

import androidx.annotation.Nullable;

import java.util.Set;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds the server hash-map reply. files may be null.
 */
public class DownloadResult {
      public final int statusCode;
      public JSONObject body;
      @Nullable
      public final Set<String> files;
      public long lastModified;

      public DownloadResult(int statusCode, @Nullable String responseBodyJson, @Nullable Set<String> files, long lastModified) {
          this.statusCode = statusCode;
          // body stays null when no body is given. An unparsable body yields an empty
          // object instead.
          if (responseBodyJson != null) {
              try {
                  this.body = new JSONObject(responseBodyJson);
              } catch (Exception e) {
                  this.body = new JSONObject();
                  Timber.e(e, "Ошибка парсинга файла хешей");
              }
          }
          this.files = files;
          this.lastModified = lastModified;
      }

      /**
       * Replaces the value under key with an empty string. Any failure, including a null
       * body, is logged and swallowed.
       */
      public void markFailed(String key) {
          try {
              this.body.put(key, "");
          } catch (Exception e) {
              Timber.e(e, "Ошибка изменения хеша для ключа %s", key);
          }
      }
}
