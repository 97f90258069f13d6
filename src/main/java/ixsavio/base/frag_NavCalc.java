/*
 * Shows a text list and asks IxsaVio.handlerCalc for a menu by sending the menu's title string. On
 * each resume it sends the title for menuRs, and after that the text of whichever item is tapped.
 * Tapping Back while menuRs is the navigation menu swaps the main grid fragment back in; otherwise
 * Back requests the navigation menu.
 */
package ixsavio.base;

import android.app.ListFragment;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List of navigation calculations; IxsaVio.handlerCalc fills the list, and menuRs keeps the menu
 * to return to.
 */
public class frag_NavCalc extends ListFragment {

    ArrayAdapter<String> adapter;
    int              menuRs = R.string.menu_Navig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The font size is reread from the options for every row, so a changed setting
                // shows on the next redraw. The stored value must parse as an integer.
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTextSize(
                        Integer.parseInt(
                                IxsaVio.Options.getString("size_List_Ras_Font","22")));
                return view;
            }
        };
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCalc(getString(menuRs));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        String strItem = adapter.getItem(position);
        // Items are told apart only by their text, which is compared with the localized Back
        // string.
        if(strItem == null) return;

        if( strItem.equals(getString(R.string.st_Back))
                && menuRs == R.string.menu_Navig){
            getActivity().getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content,
                            ((IxsaVio) getActivity()).f_mainGrid)
                    .commit();
        }
        else
        if( strItem.equals(getString(R.string.st_Back))){
            startCalc(getString(R.string.menu_Navig));
        }
        else startCalc(strItem);
    }
    public void startCalc(String m){
        // With no handler set, the request is dropped and the list stays as it is.
        if(IxsaVio.handlerCalc != null) {
            Message message = new Message();
            message.obj = m;
            IxsaVio.handlerCalc.sendMessage(message);
        }
    }
}
