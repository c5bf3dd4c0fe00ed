/*
 * Toggles playback for one station once a media controller is available. If something is playing
 * and it is this station, playback stops; in every other case this station is started.
 */
package ru.fenvalin.yoradio.appwidgets;

import android.support.v4.media.session.MediaControllerCompat;

import ru.fenvalin.yoradio.player.ControllerReadyListener;

/**
 * Реализует простое проигрывание или пауза на виджете одной радиостанции
 */
class PlayToggleCallback implements ControllerReadyListener {
  
  final long radioId;
  
  PlayToggleCallback(SingleStationWidgetProvider singleStationWidgetProvider, long radioId) {
    this.radioId = radioId;
  }
  
  @Override
  public void onControllerReady(MediaControllerCompat controller) {
    
    if(com.vk.sdk.SdkUtils.isPlaying(controller.getPlaybackState())){
      long currentRadioId = com.vk.sdk.SdkUtils.getRadioId(controller.getMetadata());
      // 0 stands for no station in the metadata, and it leads to playByRadioId like any other
      // station.
      if(currentRadioId != 0 && currentRadioId == radioId){ // остановка текущего
        controller.getTransportControls().stop();
      }else{ // выбор другого радио
        com.vk.sdk.SdkUtils.playByRadioId(controller, radioId, true);
      }
    }else{ // запускаем радио
      com.vk.sdk.SdkUtils.playByRadioId(controller, radioId, true);
    }
  }
}
