/*
 * Screen for downloading surface-elevation maps. The user lists source URLs one per line, and the
 * list is kept in Options under ele_Maps_URL across pauses. The load menu turns the list into a
 * Bundle of URLs and target files for the host activity. A second menu item opens
 * frag_Dialog_Ele_Maps for the display settings.
 */
package ixsavio.base;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import ixsavio.base.dialogs.frag_Dialog_Ele_Maps;

/**
 * Базы высот поверхности (*.pna): загрузка по ссылкам в GPSMap (архивы .zip распаковываются там
 * же) и настройка их показа на карте (frag_Dialog_Ele_Maps).
 */
public class frag_eleMaps extends Fragment {

    /** Bundle для frag_Dialog_Load_Files (id 0 - load_File) */
    public interface OnEleMapsClickListener {
        void onEleMapsClick(Bundle data);
    }

    static final String URL_ELE_MAPS = "http://downloads.example/download/ele_maps.zip";

    OnEleMapsClickListener mListener;
    EditText et_URL;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnEleMapsClickListener, or this cast throws
        // ClassCastException.
        mListener = (OnEleMapsClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ele_maps, container, false);
        // Ссылки на файлы .pna или архивы с ними, по одной в строке
        et_URL = (EditText) v.findViewById(R.id.et_URL);
        // URL_ELE_MAPS is shown until the user has saved a list of their own.
        et_URL.setText(IxsaVio.Options.getString("ele_Maps_URL", URL_ELE_MAPS));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.load_pna);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The text is saved trimmed on each pause, so edits survive leaving the screen.
        IxsaVio.Options.edit().putString("ele_Maps_URL", et_URL.getText().toString().trim()).apply();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.f_ele_maps, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_load_PNA: // загрузка карт высот
                ArrayList<String> urls = new ArrayList<>(), files = new ArrayList<>();
                for (String st : et_URL.getText().toString().split("\n")) {
                    st = st.trim();
                    // The file name is the last path segment, so a line ending in /maps/area1.zip
                    // is saved as GPSMap/area1.zip. Blank lines and URLs with no path segment give
                    // null and are skipped.
                    String name = Uri.parse(st).getLastPathSegment();
                    if (name == null || name.isEmpty()) continue;
                    urls.add(st);
                    files.add(IxsaVio.pathIxsaVio + "GPSMap/" + name);
                }
                // When no line is usable, the menu item is consumed without calling the listener.
                if (urls.isEmpty()) return true;
                // The Bundle is built by hand rather than through frag_DB_Choice.loadFiles, so it
                // carries no close flag.
                Bundle b = new Bundle();
                b.putInt("id", 0);
                b.putStringArrayList("urls", urls);
                b.putStringArrayList("files", files);
                mListener.onEleMapsClick(b);
                return true;
            case R.id.menu_Ele_Opt: // показ высот на карте
                new frag_Dialog_Ele_Maps().show(getFragmentManager(), "frag_Dialog_Ele_Maps");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
