package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.osmdroid.tileprovider.DBTileProvider;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.YandexTilesOverlay;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;

/**
 * Screen showing a map whose tile source can be swapped at runtime by LoadMap, with volume keys
 * mapped to configurable commands.
 */
public class gps_Map extends Activity implements  LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

	/**
	 * Name last passed to LoadMap, kept static so it outlives this activity instance; becomes
	 * "MapNik" when a database file fails to open.
	 */
	public static  String nameMap = "";
	public   MapView   mapView;    
	SharedPreferences Options; 

	//---------------------------------------------------------------------------------------------------
    public void LoadMap(String nmap){
	   //---------------------------------------------------------------------------------------
       int    zoomLevel = mapView.getZoomLevel();
       // Zoom and child index are read before removal, since the old view is detached and dropped
       // below.
       ViewGroup  parentView = (ViewGroup) mapView.getParent();
       // The new view goes back in at this index so sibling views keep their drawing order.
       int            mapIndex = parentView.indexOfChild(mapView);
	          //--------------------------------------------------------------------------------------
	         parentView.removeView(mapView);
	          //--------------------------------------------------------------------------------------
	          mapView = new MapView(this);
	           //---------------------------------------------------------------------------------------

	         if(nmap.contains("OpenTopo")) {
	        	 mapView.setTileSource(TileSourceFactory.OpenTopoMap);
	 	     }

	         if(nmap.contains("MapBoxStreet")) {
	     	   mapView.setTileSource(TileSourceFactory.MB_Street);
	         }
	         if(nmap.contains("MapBoxOutdoor")) {
	 		     mapView.setTileSource(TileSourceFactory.MB_Outdoor);
	         }
	         if(nmap.contains("MapBoxSat")) {
		   	     mapView.setTileSource(TileSourceFactory.MB_Sat);
	        }
	         if(nmap.contains("GoogleTopo")) {
	 		     mapView.setTileSource(TileSourceFactory.GoogleTopo);
	         }
	         if(nmap.contains("GoogleSat")) {
		         mapView.setTileSource(TileSourceFactory.GoogleSat);
	         }
	         if(nmap.contains("GoogleMap")) {
	             mapView.setTileSource(TileSourceFactory.GoogleMap);
	         }
	         if(nmap.contains("GoogleHybrid")){
		         mapView.setTileSource(TileSourceFactory.GoogleHybrid);
	         }
	         if(nmap.contains("BingSat")) 	{
		 	     mapView.setTileSource(TileSourceFactory.BingSat);
	         }
	         if(nmap.contains("BingMap")) {
		         mapView.setTileSource(TileSourceFactory.BingMap);
	         }
	           
	         if(nmap.contains("GenSHtab_Multi")) {
	        	  mapView.setTileSource(TileSourceFactory.GenSHtab_Multi);
	         }

	         if(nmap.contains("GSH_TopoMapper")) {
	               mapView.setTileSource(TileSourceFactory.GSH_TopoMapper);
	          }

	          if(nmap.contains("GenSHtab_20km")) {
	     	    mapView.setTileSource(TileSourceFactory.GenSHtab_20km);
	          }
	          if(nmap.contains("GenSHtab_10km")) {
	    	      mapView.setTileSource(TileSourceFactory.GenSHtab_10km);
	          }
 	          if(nmap.contains("GenSHtab_5km")) {
	      	     mapView.setTileSource(TileSourceFactory.GenSHtab_5km);
	          }
	          if(nmap.contains("GenSHtab_1km")) {
	       	    mapView.setTileSource(TileSourceFactory.GenSHtab_1km);
	          }
	
	          if(nmap.contains("GosGisCentr_2km")) {
	       	    mapView.setTileSource(TileSourceFactory.GGC_2km);
	          }
	          if(nmap.contains("GosGisCentr_1km")) {
	   	        mapView.setTileSource(TileSourceFactory.GGC_1km);
	          }	   
	          if(nmap.contains("GosGisCentr_500m")) {
		   	    mapView.setTileSource(TileSourceFactory.GGC_500m);
	          }	   
	          
	          //--------------------------------------------------------------------------------------
	          // ArcGIS
	          if(nmap.contains("ARCGIS_Nav")) {
		   	    mapView.setTileSource(TileSourceFactory.ARCGIS_Nav);
	          }
	          
	          if(nmap.contains("ARCGIS_Sat")) {
		   	    mapView.setTileSource(TileSourceFactory.ARCGIS_Sat);
	          }	   
	      
	          if(nmap.contains("CartoDB_Light")) {
			   	 mapView.setTileSource(TileSourceFactory.CartoDB_Light);
		      }	   

	          if(nmap.contains("CartoDB_Dark")) {
			   	 mapView.setTileSource(TileSourceFactory.CartoDB_Dark);
		      }	   
	          
	          //--------------------------------------------------------------------------------------
	          //--------------------------------------------------------------------------------------
	          if(nmap.contains("YandexSat")) {

	        	  // Yandex tiles are drawn by a separate provider inside a YandexTilesOverlay
	        	  // rather than through setTileSource. Its completion handler is taken from the
	        	  // new view so finished tiles repaint that view.
	        	  MapTileProviderBasic tileProvider = new MapTileProviderBasic(this);
	        	  tileProvider.setTileSource(TileSourceFactory.YandexSat);

	        	  tileProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
	        	  YandexTilesOverlay tilesOverlay = new YandexTilesOverlay(tileProvider);

	        	  mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
	          }	   
	          if(nmap.contains("YandexMap")) {

	         	  MapTileProviderBasic tileProvider = new MapTileProviderBasic(this);
	         	  tileProvider.setTileSource(TileSourceFactory.YandexMap);

	        	  tileProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
	        	  YandexTilesOverlay tilesOverlay = new YandexTilesOverlay(tileProvider);

	        	  mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
	          }

	          if(nmap.contains("SkyVector_Hi")) {
		   	     mapView.setTileSource(TileSourceFactory.SkyVector_Hi);
	          }
	          if(nmap.contains("SkyVector_Lo")) {
		   	    mapView.setTileSource(TileSourceFactory.SkyVector_Lo);
	          }
	          if(nmap.contains("SkyVector_VFR")) {
		   	     mapView.setTileSource(TileSourceFactory.SkyVector_VFR);
	          }

	          if(nmap.contains("MVL_Russia")) {
		   	     mapView.setTileSource(TileSourceFactory.MVL);
	          }
	          if(nmap.contains("BAI_Online")) {
		   	     mapView.setTileSource(TileSourceFactory.BAI);
	          }
	          if(nmap.contains("PHK_2016")) {
		   	     mapView.setTileSource(TileSourceFactory.PHK_2016);
	          }
	          if(nmap.contains("PHK_2019")) {
		   	     mapView.setTileSource(TileSourceFactory.PHK);
	          }

			  // A file path builds another MapView around the database provider, discarding any
			  // tile source or overlay set above. If opening the file throws, the name falls back
			  // to "MapNik" so the check below still loads a map and that name is what gets saved.
			  if(nmap.endsWith(".mbtiles")||nmap.endsWith(".sqlitedb")) {
			   	   try {
						DBTileProvider mbtilesProvider = new DBTileProvider(new File(nmap));
						mapView = new MapView(this, mbtilesProvider);
					} catch (Exception e) {
						nmap = "MapNik";
					}
			  }
		 //--------------------------------------------------------------------------------------
	          if(nmap.contains("MapNik")) {
		   	     mapView.setTileSource(TileSourceFactory.MAPNIK);
	          }
	          //--------------------------------------------------------------------------------------
	          
	          mapView.getController().setZoom(zoomLevel);

	         // Set up before the view is attached to the parent again.
	         initMapView();  
	         parentView.addView(mapView, mapIndex);  
	         
	         //---------------------------------------------------------------------------------------
	         //---- Save Name Map -------------
	         nameMap = nmap;
	         //--------------------------------------------------------------------------------------
	         setTitleText();	         
	         //--------------------------------------------------------------------------------------
	         
	         if (nmap.contains("Yandex")) {
	        	 // DPI scaling stays off for Yandex whatever the preference; other sources follow
	        	 // "tiles_Scaled_DPI", default false.
	        	 mapView.setTilesScaledToDpi(false);
	         } else {
	        	 mapView.setTilesScaledToDpi(Options.getBoolean("tiles_Scaled_DPI", false));
	         } 
	        
	         mapView.invalidate();
     
    }       


	/**
	 * 24 and 25 are the volume up and down key codes. They are intercepted only when at least one
	 * command is set for that key; otherwise the system handles volume as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 24) {
            int c25s = Options.getInt("control_short25", 0);
            int c25l = Options.getInt("control_long25", 0);
            if (c25s != 0 || c25l != 0) {
                // Each auto-repeat of a held key arrives as another key-down, so t_Down counts
                // them. The long command fires once, on the sixth; later repeats do nothing more.
                t_Down++;
                if (t_Down == 6) {
                    exe_Command(c25l);
                }
                // Consuming the event keeps the system volume from changing.
                return true;
            }
        }
        if (keyCode == 25) {
            int c26s = Options.getInt("control_short26", 0);
            int c26l = Options.getInt("control_long26", 0);
            if (c26s != 0 || c26l != 0) {
                t_Down++;
                if (t_Down == 6) {
                    exe_Command(c26l);
                }
                return true;
            }
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One counter serves both keys; onKeyUp resets it to 0.
	 */
	long t_Down = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 24) {
            int c25s = Options.getInt("control_short25", 0);
            int c25l = Options.getInt("control_long25", 0);
            if (c25s != 0 || c25l != 0) {
                // Released before the sixth key-down counts as a short press, so the short command
                // runs. A long press has already run its command during key-down.
                if (t_Down < 6) exe_Command(c25s);
                t_Down = 0;
                return true;
            }
		}
		if (keyCode == 25) {
            int c26s = Options.getInt("control_short26", 0);
            int c26l = Options.getInt("control_long26", 0);
            if (c26s != 0 || c26l != 0) {
                if (t_Down < 6) exe_Command(c26s);
                t_Down = 0;
                return true;
            }
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
