package ru.fenvalin.yoradio.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.fenvalin.yoradio.ui.RadioSelectActivity;

/**
 * Экран выбора радиостанции для Виджета на 1 станцию
 */
public class SingleStationWidgetConfigActivity extends AppCompatActivity {
  
  /**
   * Stays invalid unless the launcher passes an id; in that case the activity closes at once.
   */
  private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      appWidgetId = extras.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
  
    // ИД виджета не передан - выходим
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      // No result is set, so the host receives RESULT_CANCELED and does not keep the widget.
      finish();
      return;
    }
  
    // отображается станаратное Активити для выбора радиостанции
    startActivityForResult(
          new Intent(this, RadioSelectActivity.class)
          , 1);
  
  }
  
  /**
   * После выбора станции RadioSelectActivity возвращает RESULT_OK и ИД радиостанции. Эту радиостанцию
   * необходимо прописать в SharedPreferences
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 matches the RadioSelectActivity launch in onCreate.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        // Zero means no station was chosen. The widget then stays unconfigured and the result
        // remains cancelled.
        long radioId = data.getLongExtra(
              "RADIO_ID", 0);
  
        // цепляемся к радиостанции или выходим
        if (radioId != 0) {
          Context context = getApplicationContext();
          // Saved before the update because updateWidget reads the id back from WidgetPrefs.
          WidgetPrefs.saveRadioId(context, appWidgetId, radioId);
          SingleStationWidgetProvider.updateWidget(context,
                AppWidgetManager.getInstance(context),
                appWidgetId);
          // говорим виджету, что ему выбрали станцию
          Intent resultValue = new Intent();
          resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
          // The result must carry the widget id, or the host does not add the widget.
          setResult(RESULT_OK, resultValue);
        }
    
      }
    }
  
    // Reached on every path, including cancel and an unchosen station.
    finish();
  }
  
}
