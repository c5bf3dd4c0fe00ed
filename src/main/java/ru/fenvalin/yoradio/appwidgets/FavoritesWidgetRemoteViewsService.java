/*
 * Supplies the cells of the favourites collection widget. On each data-changed call, the factory
 * reloads up to eight favourite stations from Realm and fetches each station's logo as a bitmap
 * before it returns. getViewAt then builds one cell per station. Each cell carries a fill-in
 * intent with a play action and a station deep link. The host merges that intent into the click
 * template that the widget provider sets on the grid.
 */
package ru.fenvalin.yoradio.appwidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.request.FutureTarget;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import timber.log.Timber;

/**
 * Класс Service для связи между данными и виджетом
 */
public class FavoritesWidgetRemoteViewsService extends RemoteViewsService {
  
  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    // A new factory is built on each call, using the application context. The intent, including
    // any widget id extra, is not read, so every favourites widget shows the same list.
    return new StationsFactory(getApplicationContext());
  }
  
  /**
   * класс StationItem описывает одну ячейку в виджете: ID радиостанции и лого
   */
  private static class StationItem{
    public final long radioId;
    public Bitmap logo;
    public StationItem(long radioId, String logoUrl) {
      this.radioId = radioId;
      logo = null;
    }
  }
  
  /**
   * класс StationsFactory формирует данные для виджета
   */
  private class StationsFactory implements RemoteViewsService.RemoteViewsFactory {
    // объект блокировки для регулирования доступа к items
    // используется в методе loadStations()
    private final Object lock = new Object();
    // список ячеек виджета
    private ArrayList<StationItem> items;
    private Context context;
    
    /**
     * Заполняет items данными из БД RealmDb
     */
    private void loadStations(){
      synchronized (lock){
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OwnStationRealm> stations = RadioRepository.getFavoriteStations(realm);
        
        // Example: 12 favourites give 8 cells, 3 give 3, and none gives an empty list, so the grid
        // shows its empty view.
        int countStations = Math.min(stations.size(), 8); // не более 8 станций
        
        // The list is cleared inside the lock, so a second reload rebuilds it instead of appending
        // to it.
        items.clear();
        for(int i = 0; i < countStations; ++i){
          OwnStationRealm station = stations.get(i);
          StationItem item = new StationItem(station.getId(), station.getName());
          items.add(item);
  
          // логотип загружается синхронно в исходном размере
          FutureTarget future = (FutureTarget) com.vk.sdk.SdkUtils.getAppComponent(context)
                .asBitmap()
                .load(station.getImageUrl())
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
          try {
            // get() blocks until the bitmap arrives, which is acceptable because onDataSetChanged
            // runs off the main thread. On failure the logo stays null, and getViewAt then leaves
            // the image view as the layout defines it.
            item.logo = (Bitmap) future.get();
          } catch (Exception e) {
            Timber.e(e, "WIDGET Логотип станции radioId=%d НЕ загружен", item.radioId);
          }
        }
        realm.close();
      }
    }
    
    /**
     * Конструктор
     */
    StationsFactory(Context context) {
      this.context = context;
      items = new ArrayList<>();
    }
    
    @Override
    public void onCreate() {
    }
    
    @Override
    public void onDestroy() {
    }
    
    /**
     * Вызывается когда данные устарели, и требуют обновления, например, от notifyAppWidgetViewDataChanged().
     */
    @Override
    public void onDataSetChanged() {
      loadStations();
    }
    
    @Override
    public int getCount() {
      return items.size();
    }
    
    @Override
    public RemoteViews getViewAt(int position) {
      RemoteViews view = new RemoteViews(
            getPackageName(), R.layout.appwidget_favorites_item
      );
      
      try {
        StationItem item = items.get(position);
        if(item.logo != null)
          view.setImageViewBitmap(R.id.radioLogo, item.logo);
        
        // создаем дип линк на радиостанцию
        String fullPath = context.getString(R.string.app_indexing_path_radio);
        // The path is the radio path resource cut at its last '/', with the station id appended.
        // For example, a resource path "/x/y" and id 42 give "/x/42". The resource must contain a
        // '/', or substring throws.
        Uri deepLink = new Uri.Builder().scheme(context.getString(R.string.app_indexing_global_scheme))
              .authority(context.getString(R.string.app_indexing_global_host))
              .path(fullPath.substring(0, fullPath.lastIndexOf('/')))
              .appendPath(Long.toString(item.radioId))
              .build();
        // Only the action and data are set here. The host merges them into the grid's click
        // template, which sends a broadcast to the favourites provider.
        Intent extras = new Intent("ru.fenvalin.yoradio.ACTION_PLAY", deepLink);
        view.setOnClickFillInIntent(R.id.radioLogo, extras);
        
      }catch (ArrayIndexOutOfBoundsException e){
        Timber.w(e, "Favorites app widget: can't get radio by position");
      }
      
      return view;
    }
    
    @Override
    public RemoteViews getLoadingView() {
      return null;
    }
    
    @Override
    public int getViewTypeCount() {
      return 1;
    }
    
    @Override
    public long getItemId(int position) {
      // Ids are positions, so after a reload that reorders stations, each slot keeps its id while
      // showing a different station.
      return position;
    }
    
    @Override
    public boolean hasStableIds() {
      return true;
    }
  }
  
}
