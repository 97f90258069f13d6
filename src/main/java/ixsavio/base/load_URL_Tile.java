/*
 * Fetches a text file of tile links in a background loader, unless the link_Maps_Auto preference
 * is set. For each line starting with "Hi=", "Lo=" or "VFR=", the part after the first "=" is
 * saved in preferences and replaces the matching tile source in MapSources, with 256-pixel ".jpg"
 * tiles and zoom 1–11 for Hi and 1–12 for the others. It returns "ok" on success or when skipped,
 * and "" on an IOException.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.osmdroid.tileprovider.tilesource.MapSources;
import org.osmdroid.tileprovider.tilesource.XYTileSourceSkyVector;

// Класс подгрузки файла ссылок на тайлы в фоновом режиме.
// Выполняется, если в настройках не указана опция прямой ссылки.
// Возврат: ok - успешно, пустая строка - ошибка

public class load_URL_Tile extends AsyncTaskLoader<String> {

    private SharedPreferences Opt;
    load_URL_Tile(Context context, SharedPreferences in_Opt) {
        super(context);
        Opt=in_Opt;
    }

    @Override
    public String loadInBackground
        () {

        // When the preference is true, nothing is downloaded and the tile sources are left as they
        // are.
        if (Opt.getBoolean("link_Maps_Auto", false)) {return "ok";} // По заданному адресу

        try {
            URL UrlT = new URL("https://tiles.example/download/maps_IxsaVio.txt");

            BufferedReader br = new BufferedReader(new InputStreamReader(UrlT.openStream()));

            String str_Temp;
            while ((str_Temp = br.readLine()) != null) {
                if (str_Temp.startsWith("Hi=")) {
                    // The value is everything after the first "=", so "Hi=a=b" stores "a=b". A
                    // later line with the same key overwrites the earlier one.
                    Opt.edit().putString("link_Hi", str_Temp.substring(str_Temp.indexOf("=") + 1)).apply();
                    MapSources.SkyVector_Hi =new XYTileSourceSkyVector("SkyVector_Hi", 1, 11, 256, ".jpg", str_Temp.substring(str_Temp.indexOf("=") + 1));
                }
                else if (str_Temp.startsWith("Lo=")) {
                    Opt.edit().putString("link_Lo", str_Temp.substring(str_Temp.indexOf("=") + 1)).apply();
                    MapSources.SkyVector_Lo =new XYTileSourceSkyVector("SkyVector_Lo", 1, 12, 256, ".jpg", str_Temp.substring(str_Temp.indexOf("=") + 1));
                }
                else if (str_Temp.startsWith("VFR=")) {
                    Opt.edit().putString("link_VFR", str_Temp.substring(str_Temp.indexOf("=") + 1)).apply();
                    MapSources.SkyVector_VFR=new XYTileSourceSkyVector("SkyVector_VFR", 1, 12, 256, ".jpg", str_Temp.substring(str_Temp.indexOf("=") + 1));
                }


            }



        } catch (IOException e) {return "";}

        // "ok" is returned even when the file has no matching lines.
        return "ok"; // Возврат от загрузки
    }


}
