/*
 * Deletes the current map's tile folder on a loader thread. It first counts every entry so
 * progress can be reported as done out of total, then deletes depth-first, and finally posts one
 * message saying whether the folder is gone.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.File;

import ixsavio.base.IxsaVio;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

/**
 * Background loader that deletes the tile folder of the map shown in gps_Map
 * (GPSMap/Tiles/<tile source name>), reporting through frag_Dialog_Load_DB.handler.
 */
public class delete_Cache extends AsyncTaskLoader<String> {

    private String sPath;
    private int cur_1, cur_2;

    public delete_Cache(Context context) {
        super(context);
        // The tile source is read here, on the main thread, from the map that asked for it.
        sPath = IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Tiles" + File.separator
                + ((gps_Map) context).mapView.getTileProvider().getTileSource().name();
    }

    @Override
    public String loadInBackground() {
        File dir = new File(sPath);
        sendMsg(0, dir.getName() + ": ");
        // cur_2 is the total node count including the root folder itself, and cur_1 counts deleted
        // nodes, so on an uncanceled run the two end equal.
        cur_2 = count(dir);
        delete(dir);
        // Success is judged only by whether the root still exists afterwards, so a canceled run,
        // which leaves the root in place, reports the error text.
        endLoad(dir.exists() ? "error: " + sPath : "ok");
        return "";
    }

    private int count(File f) {
        // Starts at 1 for f itself, file or folder; listFiles gives null for a plain file or an
        // unreadable folder, which ends the recursion. A folder with 2 files counts 3.
        int n = 1;
        File[] list = f.listFiles();
        if (list != null) for (File c : list) n += count(c);
        return n;
    }

    private void delete(File f) {
        // Once the loader is canceled, each further call returns at once and leaves the rest of
        // the tree on disk.
        if (isLoadInBackgroundCanceled()) return;
        File[] list = f.listFiles();
        if (list != null) for (File c : list) delete(c);
        // Children are deleted first because File.delete fails on a non-empty directory.
        f.delete();
        // Прогресс каждые 100 файлов
        if (++cur_1 % 100 == 0) sendMsg(1, "");
    }

    private void sendMsg(int type, String text) {
        // When no dialog handler is registered the message is dropped, but the deletion still goes
        // on.
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", type);
            b.putString("msg", text);
            b.putInt("cur_1", cur_1);
            b.putInt("cur_2", cur_2);
            msg.setData(b);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }

    private void endLoad(String state) {
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("end", true);
            b.putString("end_data", state);
            msg.setData(b);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }
}
