package ru.fenvalin.yoradio.data;

import androidx.annotation.Nullable;

import java.util.Set;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds the server hash-map reply. filesToDownload may be null.
 */
public class ServerHashMapResponse {
      public final int responseCode;
      public JSONObject responseJson;
      @Nullable
      public final Set<String> filesToDownload;
      public long lastModifiedTimestamp;

      public ServerHashMapResponse(int responseCode, @Nullable String responseBodyJson, @Nullable Set<String> filesToDownload, long lastModifiedTimestamp) {
          this.responseCode = responseCode;
          // responseJson stays null when no body is given. An unparsable body yields an empty
          // object instead.
          if (responseBodyJson != null) {
              try {
                  this.responseJson = new JSONObject(responseBodyJson);
              } catch (Exception e) {
                  this.responseJson = new JSONObject();
                  Timber.e(e, "Ошибка парсинга файла хешей");
              }
          }
          this.filesToDownload = filesToDownload;
          this.lastModifiedTimestamp = lastModifiedTimestamp;
      }

      /**
       * Replaces the value under key with an empty string. Any failure, including a null
       * responseJson, is logged and swallowed.
       */
      public void resetHash(String key) {
          try {
              this.responseJson.put(key, "");
          } catch (Exception e) {
              Timber.e(e, "Ошибка изменения хеша для ключа %s", key);
          }
      }
}
