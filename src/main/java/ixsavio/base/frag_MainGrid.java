/*
 * Shows eight menu cells, each an icon with a label, and maps each cell to one of eight commands
 * through preferences in IxsaVio.Options, so the user can rearrange the menu. onCreateView picks
 * the layout and sets s_opt to the key prefix. onResume builds the labels and paints the cells. A
 * click runs the command stored for that cell through exe_Command, and a long click lets the user
 * pick another command for it. Key s_opt+i holds the command index of cell i and defaults to i;
 * res_Iv and res_Tv are both indexed by that command index.
 */
package ixsavio.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class frag_MainGrid extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Cell i of the layout owns iv_mainGrid_i and tv_mainGrid_i, and both views of a cell behave
     * the same on click and long click.
     */
    ImageView   iv_mainGrid_0, iv_mainGrid_1,
                iv_mainGrid_2, iv_mainGrid_3,
                iv_mainGrid_4, iv_mainGrid_5,
                iv_mainGrid_6, iv_mainGrid_7;

    TextView    tv_mainGrid_0, tv_mainGrid_1,
                tv_mainGrid_2, tv_mainGrid_3,
                tv_mainGrid_4, tv_mainGrid_5,
                tv_mainGrid_6, tv_mainGrid_7;

    /**
     * s_opt first holds the raw layout option, then the key prefix for the per-cell command keys.
     * res_Tv is null until onResume runs.
     */
    String      s_opt, res_Tv[];
    /**
     * Icons in command order 0 to 7. This order must match res_Tv, since both arrays are read with
     * the same stored index.
     */
    int         res_Iv[] = {
                R.mipmap.ic_gps, R.mipmap.ic_route,
                R.mipmap.ic_calc,R.mipmap.ic_recent,
                R.mipmap.ic_pog, R.mipmap.ic_opt,
                R.mipmap.ic_xron,R.mipmap.ic_off};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;

        // Any option value containing the digit 0, including the default "0", selects the grid
        // layout; anything else, null included, selects the list.
        s_opt = IxsaVio.Options.getString("lp_main_grid","0");
        if(s_opt != null && s_opt.contains("0")) {

            rootView = inflater.inflate(R.layout.frag_main_grid, container, false);

            // Landscape and portrait grids use different prefixes, so each orientation keeps its
            // own arrangement, and the list keeps a third.
            if(getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE){
                s_opt = "mm_Grid_Land";
            }
            else {
                s_opt = "mm_Grid_Port";
            }
        }
        else {
            rootView = inflater.inflate(R.layout.frag_main_grid_list, container, false);
            s_opt = "mm_List";
        }

        iv_mainGrid_0 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_0);
        iv_mainGrid_0.setOnClickListener(this);
        iv_mainGrid_0.setOnLongClickListener(this);

        iv_mainGrid_1 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_1);
        iv_mainGrid_1.setOnClickListener(this);
        iv_mainGrid_1.setOnLongClickListener(this);

        iv_mainGrid_2 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_2);
        iv_mainGrid_2.setOnClickListener(this);
        iv_mainGrid_2.setOnLongClickListener(this);

        iv_mainGrid_3 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_3);
        iv_mainGrid_3.setOnClickListener(this);
        iv_mainGrid_3.setOnLongClickListener(this);

        iv_mainGrid_4 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_4);
        iv_mainGrid_4.setOnClickListener(this);
        iv_mainGrid_4.setOnLongClickListener(this);

        iv_mainGrid_5 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_5);
        iv_mainGrid_5.setOnClickListener(this);
        iv_mainGrid_5.setOnLongClickListener(this);

        iv_mainGrid_6 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_6);
        iv_mainGrid_6.setOnClickListener(this);
        iv_mainGrid_6.setOnLongClickListener(this);

        iv_mainGrid_7 = (ImageView) rootView.findViewById(R.id.iv_mainGrid_7);
        iv_mainGrid_7.setOnClickListener(this);
        iv_mainGrid_7.setOnLongClickListener(this);

        tv_mainGrid_0 = (TextView) rootView.findViewById(R.id.tv_mainGrid_0);
        tv_mainGrid_0.setOnClickListener(this);
        tv_mainGrid_0.setOnLongClickListener(this);

        tv_mainGrid_1 = (TextView) rootView.findViewById(R.id.tv_mainGrid_1);
        tv_mainGrid_1.setOnClickListener(this);
        tv_mainGrid_1.setOnLongClickListener(this);

        tv_mainGrid_2 = (TextView) rootView.findViewById(R.id.tv_mainGrid_2);
        tv_mainGrid_2.setOnClickListener(this);
        tv_mainGrid_2.setOnLongClickListener(this);

        tv_mainGrid_3 = (TextView) rootView.findViewById(R.id.tv_mainGrid_3);
        tv_mainGrid_3.setOnClickListener(this);
        tv_mainGrid_3.setOnLongClickListener(this);

        tv_mainGrid_4 = (TextView) rootView.findViewById(R.id.tv_mainGrid_4);
        tv_mainGrid_4.setOnClickListener(this);
        tv_mainGrid_4.setOnLongClickListener(this);

        tv_mainGrid_5 = (TextView) rootView.findViewById(R.id.tv_mainGrid_5);
        tv_mainGrid_5.setOnClickListener(this);
        tv_mainGrid_5.setOnLongClickListener(this);

        tv_mainGrid_6 = (TextView) rootView.findViewById(R.id.tv_mainGrid_6);
        tv_mainGrid_6.setOnClickListener(this);
        tv_mainGrid_6.setOnLongClickListener(this);

        tv_mainGrid_7 = (TextView) rootView.findViewById(R.id.tv_mainGrid_7);
        tv_mainGrid_7.setOnClickListener(this);
        tv_mainGrid_7.setOnLongClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Built here rather than in onCreateView, so the labels are refetched from resources on
        // each resume. set_Grid_Cells and the long-click dialog both index this array, so it must
        // exist before either runs.
        res_Tv = new String[]{
                getString(R.string.menu_GPS),
                getString(R.string.menu_ISR),
                getString(R.string.menu_Navig),
                getString(R.string.menu_Last_Calc),
                getString(R.string.menu_Weather),
                getString(R.string.menu_Options),
                getString(R.string.menu_Xron),
                getString(R.string.menu_Exit)};
        set_Grid_Cells();
        getActivity().setTitle(IxsaVio.version);
    }

    @Override
    public void onClick(View v) {

        // Each cell defaults to its own position, so until the user rearranges the menu, cell 3
        // runs command 3.
        switch(v.getId()){
            case R.id.iv_mainGrid_0:
            case R.id.tv_mainGrid_0:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"0",0));
                break;
            case R.id.iv_mainGrid_1:
            case R.id.tv_mainGrid_1:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"1",1));
                break;
            case R.id.iv_mainGrid_2:
            case R.id.tv_mainGrid_2:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"2",2));
                break;
            case R.id.iv_mainGrid_3:
            case R.id.tv_mainGrid_3:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"3",3));
                break;
            case R.id.iv_mainGrid_4:
            case R.id.tv_mainGrid_4:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"4",4));
                break;
            case R.id.iv_mainGrid_5:
            case R.id.tv_mainGrid_5:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"5",5));
                break;
            case R.id.iv_mainGrid_6:
            case R.id.tv_mainGrid_6:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"6",6));
                break;
            case R.id.iv_mainGrid_7:
            case R.id.tv_mainGrid_7:
                ((IxsaVio)getActivity()).exe_Command(IxsaVio.Options.getInt(s_opt+"7",7));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {

        final int pos;

        // default is grouped with cell 0 so that the final pos is always assigned; an unrecognised
        // view id edits cell 0.
        switch (v.getId()){
            default:
            case R.id.iv_mainGrid_0:
            case R.id.tv_mainGrid_0:
                pos = 0;
                break;
            case R.id.iv_mainGrid_1:
            case R.id.tv_mainGrid_1:
                pos = 1;
                break;
            case R.id.iv_mainGrid_2:
            case R.id.tv_mainGrid_2:
                pos = 2;
                break;
            case R.id.iv_mainGrid_3:
            case R.id.tv_mainGrid_3:
                pos = 3;
                break;
            case R.id.iv_mainGrid_4:
            case R.id.tv_mainGrid_4:
                pos = 4;
                break;
            case R.id.iv_mainGrid_5:
            case R.id.tv_mainGrid_5:
                pos = 5;
                break;
            case R.id.iv_mainGrid_6:
            case R.id.tv_mainGrid_6:
                pos = 6;
                break;
            case R.id.iv_mainGrid_7:
            case R.id.tv_mainGrid_7:
                pos = 7;
                break;
        }

        // The title shows the zero-based cell position, so the third cell appears as the item
        // label followed by 2.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.st_Item)+pos)
                .setItems(res_Tv, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loop swaps values rather than overwriting one, so the eight stored
                        // indices stay a permutation of 0 to 7 and no command disappears from the
                        // menu. With the defaults, long-pressing cell 2 and choosing item 5 finds
                        // cell 5 holding 5. It gives cell 5 the old value 2 of cell 2, then stores
                        // 5 in cell 2. Choosing the command the cell already has finds i equal to
                        // pos and changes nothing.
                        for(int  i = 0;i < 8;i ++) {
                            if(IxsaVio.Options.getInt(s_opt+i,i)==which){
                                IxsaVio.Options.edit().putInt(
                                        s_opt+i,
                                        IxsaVio.Options.getInt(s_opt+pos,pos)).apply();
                                IxsaVio.Options.edit().putInt(s_opt+pos,which).apply();
                                break;
                            }
                        }
                        set_Grid_Cells();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the keys restores every cell to its own position, and only for
                        // the current layout prefix.
                        for(int  i = 0;i < 8;i ++) {
                            IxsaVio.Options.edit().remove(s_opt+i).apply();
                        }
                        set_Grid_Cells();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create().show();
        // Returning true consumes the long press, so the cell's click command does not also run.
        return true;
    }

    /**
     * Repaints every cell from the stored indices. A stored value outside 0 to 7 would make these
     * array reads throw.
     */
    void set_Grid_Cells(){
        iv_mainGrid_0.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"0",0)]);
        tv_mainGrid_0.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"0",0)]);

        iv_mainGrid_1.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"1",1)]);
        tv_mainGrid_1.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"1",1)]);

        iv_mainGrid_2.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"2",2)]);
        tv_mainGrid_2.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"2",2)]);

        iv_mainGrid_3.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"3",3)]);
        tv_mainGrid_3.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"3",3)]);

        iv_mainGrid_4.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"4",4)]);
        tv_mainGrid_4.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"4",4)]);

        iv_mainGrid_5.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"5",5)]);
        tv_mainGrid_5.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"5",5)]);

        iv_mainGrid_6.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"6",6)]);
        tv_mainGrid_6.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"6",6)]);

        iv_mainGrid_7.setImageResource(res_Iv[IxsaVio.Options.getInt(s_opt+"7",7)]);
        tv_mainGrid_7.setText(res_Tv[IxsaVio.Options.getInt(s_opt+"7",7)]);
    }

}
