/*
 * Lets the user pick a point of the active route, or the plane's own position, and finds the
 * terrain height there from the first database in gps_Map.alt_dbs that returns a value. The
 * height, cut to an int, is sent as the code of an empty message to frag_Dialog_QFE_Fakt.handler.
 * With no route points the choice is skipped and the plane's position is used at once.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Hrel_PPM extends DialogFragment {
    public frag_Dialog_Hrel_PPM() {}

    /**
     * Index of the chosen item; -1 until the user taps one, which calc_Alt treats as the plane's
     * position.
     */
    int pos=-1;
    int a_size=-1;
    ArrayAdapter<String> it;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        it=new ArrayAdapter<String>(getActivity()
                ,android.R.layout.simple_list_item_single_choice){
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if(position<a_size) ((TextView) view).setTextColor(0xffffff00);  // желт
                else ((TextView) view).setTextColor(0xff00ff00);  // зелен
                ((TextView) view).setTextSize(22);

                return view;
            }
        };
        if(gps_Map.N_rou_Active>-1)
            for(int i=0; i<gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size(); i++)
                it.add((i+1)+". "+gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name);
        it.add(getActivity().getString(R.string.plane_Cross));
        
        // Number of route items, which is also the index of the last item, the plane's position;
        // route items show yellow, the last green.
        a_size=it.getCount()-1;

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_Move_PPM)
                .setSingleChoiceItems(it,pos, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                pos=item;}})

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        calc_Alt();}})

                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {dialog.cancel();}})
                .setCancelable(false)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no route items only the plane's position is left, so the height is found and sent
        // right away and the dialog is closed.
        if(a_size<1){
            calc_Alt();
            getDialog().cancel();
        }
    }
    // Определение высоты рельефа в точке
    void calc_Alt(){
        GeoPoint gp;
        if((pos<0) || (pos==a_size)){
            gp= gps_Map.cur_GP;
            myToast.make_Green(getActivity(),R.string.plane_Cross,Toast.LENGTH_LONG)
                    .show();
        }else{
            gp= gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos).GP;
            myToast.make_Green(getActivity(),it.getItem(pos),Toast.LENGTH_LONG)
                    .show();
        }
        // -9999 stands for no height; each database is asked in turn until one gives more than
        // -5000.
        double alt=-9999;
        if(gps_Map.alt_dbs!=null){
            for(int i=0; i<gps_Map.alt_dbs.size(); i++){
                alt=gps_Map.alt_dbs.get(i).getAlt(gp);
                if(alt>-5000) break;
            }
        }
        if(frag_Dialog_QFE_Fakt.handler!=null){
            // A found height such as 152.7 is sent as 152; with no height 0 is sent.
            if(alt>-5000) frag_Dialog_QFE_Fakt.handler.sendEmptyMessage((int) alt);
            else frag_Dialog_QFE_Fakt.handler.sendEmptyMessage(0);
        }
    }
}
