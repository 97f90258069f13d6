/*
 * Sets up a holding pattern around a point: init stores the point, its name, the plane's current
 * position, the magnetic variation and a starting course in static fields, and the dialog built
 * from them shows a preview picture and writes a four-point route into gps_Map.hp_Route on Enable.
 * Each edit of the course field and each spinner change runs set_HP, which picks one of three
 * scheme pictures from where the plane lies relative to the course, draws that direction on it and
 * rotates it as the orientation spinner says. Disable puts back the route and point that were
 * active before the hold. init must run before the dialog is shown, because set_HP and Enable read
 * hp_GP and mc_GP.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Hold_Pattern extends DialogFragment implements AdapterView.OnItemSelectedListener {
    public frag_Dialog_Hold_Pattern() {
    }
    /**
     * One Paint reused by every preview redraw; set_HP resets its colour and stroke width before
     * each line it draws.
     */
    private Paint paint = new Paint();
    ImageView iv_hp;
    EditText et_K;
    /**
     * The static fields are filled by init and read by the dialog instance, so they carry data
     * from the caller into the fragment.
     */
    static String st_Name;
    static GeoPoint hp_GP;
    static GeoPoint mc_GP;
    /**
     * Added to a magnetic course to turn it into a true one (set_HP), and subtracted to show a
     * true course as magnetic.
     */
    static double dM;
    /**
     * True course in degrees; -1 means no course yet, which leaves the course field empty when the
     * dialog opens.
     */
    static float kurs=-1f;
    Spinner sp_K;
    Spinner sp_S;
    Spinner sp_Turn;
    

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway LinearLayout parent with attachToRoot false lets the layout's root params
        // resolve without attaching the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hold_pattern, new LinearLayout(getActivity()),false);

        ArrayAdapter<String> a_K;
        // Closed spinner text is 16sp; the dropdown rows use 22sp with 5px bottom padding; item 0
        // is blue and item 1 red.
        a_K = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);

                if (position < 1) {
                    ((TextView) v).setTextColor(0xff0080ff); // Синий   RGB= 0,128,255
                } else {
                    ((TextView) v).setTextColor(0xffff2020);  // красный RGB=255,32,32
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position < 1) {
                    ((TextView) view).setTextColor(0xff0080ff);
                } else {
                    ((TextView) view).setTextColor(0xffff2020);
                }
                ((TextView) view).setTextSize(22);
                view.setPadding(0, 0, 0, 5);
                return view;
            }
        };
        a_K.add(getString(R.string.st_IK_s));
        a_K.add(getString(R.string.st_MK_s));

        sp_K = (Spinner) view.findViewById(R.id.sp_K);
            sp_K.setAdapter(a_K);
        // The stored option 1 preselects the magnetic course type; otherwise item 0, the true
        // course, stays selected.
        if(IxsaVio.Options.getInt("sw_Type_Kurs",0)==1) sp_K.setSelection(1);
        sp_K.setOnItemSelectedListener(this);



        ArrayAdapter<String> a_Turn;
        a_Turn = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);

                if (position < 1) {
                    ((TextView) v).setTextColor(0xff00ff00);
                }else{
                    ((TextView) v).setTextColor(0xffffff00);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position < 1) {
                    ((TextView) view).setTextColor(0xff00ff00);   // Зеленый
                } else {
                    ((TextView) view).setTextColor(0xffffff00);   // Желтый
                }
                ((TextView) view).setTextSize(22);
                view.setPadding(0, 0, 0, 5);
                return view;
            }
        };
        // Item order matters: position 0 is read as a right turn and 1 as a left turn in set_HP
        // and in Enable.
        a_Turn.add(getString(R.string.st_Turn_Right));
        a_Turn.add(getString(R.string.st_Turn_Left));

        sp_Turn = (Spinner) view.findViewById(R.id.sp_Turn);
            sp_Turn.setAdapter(a_Turn);
        sp_Turn.setOnItemSelectedListener(this);




        ArrayAdapter<String> a_S;
        a_S = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);

                if (position == 0) ((TextView) v).setTextColor(0xffff8000);   // Оранжевый 
                if (position == 1) ((TextView) v).setTextColor(0xff0080ff);   // Синий
                if (position > 1) ((TextView) v).setTextColor(0xfff000f0);    // Пурпурный

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) ((TextView) view).setTextColor(0xffff8000);   // Оранжевый
                if (position == 1) ((TextView) view).setTextColor(0xff0080ff);   // Синий
                if (position > 1) ((TextView) view).setTextColor(0xfff000f0);  // Пурпурный

                ((TextView) view).setTextSize(22);
                view.setPadding(0, 0, 0, 5);
                return view;
            }
        };
        // Orientation choices map to the switch in set_HP: 0 turns the picture by the plane's
        // direction, 1 by the course, 2 and 3 to fixed 90 and 0 degrees.
        a_S.add(getString(R.string.st_Pos));
        a_S.add(getString(R.string.st_Nord));
        a_S.add("90°");
        a_S.add("360°");

        sp_S = (Spinner) view.findViewById(R.id.sp_S);
            sp_S.setAdapter(a_S);
        sp_S.setOnItemSelectedListener(this);
        // Restores the orientation saved by onItemSelected under "hp_S_item".
        sp_S.setSelection(IxsaVio.Options.getInt("hp_S_item",0));


        iv_hp = (ImageView) view.findViewById(R.id.iv_hp);
        iv_hp.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw(){
                // Runs only once: it removes itself, sets the height equal to the width so the
                // preview is square, and returns false to drop this draw pass so the next one uses
                // the new size.
                iv_hp.getViewTreeObserver().removeOnPreDrawListener(this);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(iv_hp.getWidth(), iv_hp.getWidth());
                iv_hp.setLayoutParams(params);
                return false;
            }
        });

        

        et_K = (EditText) view.findViewById(R.id.et_K);
        // Any change of the course text, including the setText calls below and in bt_Del, redraws
        // the preview through set_HP.
        et_K.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {set_HP(s.toString());}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        if(gps_Map.hp_Route!=null){
            // When a hold is already active its first point's K replaces the course passed to
            // init, so the dialog reopens with the course in use.
            kurs= (float) gps_Map.hp_Route.ppms.get(0).K;
            // Enable marks P2, the third point, with Vet=1 for a left turn, so this restores the
            // turn choice; it runs before the course text is set so the first preview uses it.
            if(gps_Map.hp_Route.ppms.get(2).Vet>0) sp_Turn.setSelection(1);
        }
        // kurs is true; in the field it is shown as the chosen course type, set_HP adds dM back.
        if(kurs>=0) et_K.setText(F.RoundToStr(sp_K.getSelectedItemPosition()==1 ? F.to360(kurs-dM) : kurs,10));

        Button bt_Del=(Button)view.findViewById(R.id.bt_Del);
            bt_Del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_K.setText("");
                }
            });
        
        
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.GPS_Hold_Pattern)+" - "+st_Name)
                .setView(view)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Another route that gps_Map keeps in dp_Route is stopped first via
                        // stopRoute(false).
                        if(gps_Map.dp_Route!=null) ((gps_Map)getActivity()).stopRoute(false);

                        ROUTE old_hp= gps_Map.hp_Route;
                        gps_Map.hp_Route=new ROUTE();
                        gps_Map.hp_Route.ppms=new ArrayList<>();
                        gps_Map.hp_Route.name= st_Name;
                        // While a hold is active N_rou_Active is -1 (set below), so enabling again
                        // keeps the route and point saved by the previous hold instead of storing
                        // -1.
                        gps_Map.hp_Route.rou_Active= old_hp!=null && gps_Map.N_rou_Active<0 ? old_hp.rou_Active : gps_Map.N_rou_Active;  // Если P-ppm активен, запоминаем номер маршрута
                        gps_Map.hp_Route.ppm_Active= old_hp!=null && gps_Map.N_rou_Active<0 ? old_hp.ppm_Active : gps_Map.N_ppm_Active;  // и точки маршрута

                        PPM p=new PPM();
                            p.Name="P1";
                        // A speed under 2 counts as none and 500 km/h is used, converted to m/s
                        // (500*5/18 ≈ 138.9).
                        if(gps_Map.cur_W<2) p.V=500.0*5/18;  // скорость по умолчанию 500 км/ч
                        else p.V= gps_Map.cur_W;
                        // P1 lies 60 seconds of flight before the hold point, or 90 seconds above
                        // 4250 m; at 138.9 m/s that is about 8333 m or 12500 m.
                        double rad=p.V*(gps_Map.cur_H>4250 ? 90 : 60);// удаление P1: 60 с полета, выше 4250 м - 90 с
                            // P1 is first placed on the reciprocal course, then moved by the
                            // difference between the course and P1's bearing to the hold point, so
                            // the leg from P1 to the hold point runs on the course.
                            p.GP=hp_GP.destinationPoint(rad,kurs+180);
                        double dalfa=kurs-p.GP.bearingTo(hp_GP);
                        p.GP=hp_GP.destinationPoint(rad,(float) (kurs+dalfa+180));
                            p.H= gps_Map.cur_H;
                            // tan(bank) = V·ω/F.G with ω = 3°/s, written as V·3π/180; a result
                            // over 25 or under 1 degree becomes 25.
                            p.Kren=Math.toDegrees(Math.atan(p.V*9.42477798461914/180/F.G)); // крен для разворота 3°/с
                            if((p.Kren>25) || (p.Kren<1)) p.Kren=25;
                        // Twice V²/(F.G·tan(bank)): the sideways distance from P1 to P2; it must
                        // be taken while V is still in m/s.
                        rad=p.V*2*p.V/F.G/Math.tan(Math.toRadians(p.Kren));
                            // Speed is stored in km/h only after all distances are computed.
                            p.V=3.6*p.V;
                            p.Turn=2;
                        gps_Map.hp_Route.ppms.add(p);
                        p=new PPM();
                            p.Name=st_Name;
                            p.GP= new GeoPoint(hp_GP);
                            p.H= gps_Map.hp_Route.ppms.get(0).H;
                            p.V= gps_Map.hp_Route.ppms.get(0).V;
                            p.Kren= gps_Map.hp_Route.ppms.get(0).Kren;
                            p.Turn=2;
                        gps_Map.hp_Route.ppms.add(p);
                        p=new PPM();
                            p.Name="P2";
                        // P2 lies beside P1, 90 degrees to the right of the course for a right
                        // turn or to the left for a left turn.
                        if(sp_Turn.getSelectedItemPosition()==0)
                            p.GP=gps_Map.hp_Route.ppms.get(0).GP.destinationPoint(rad,kurs+90);
                        else{
                            p.GP=gps_Map.hp_Route.ppms.get(0).GP.destinationPoint(rad,kurs-90);
                                p.Vet=1;
                        }
                            p.H= gps_Map.hp_Route.ppms.get(0).H;
                            p.V= gps_Map.hp_Route.ppms.get(0).V;
                            p.Kren= gps_Map.hp_Route.ppms.get(0).Kren;
                            p.Turn=2;
                        gps_Map.hp_Route.ppms.add(p);
                        // The fourth point is the same PPM object as the second, the hold point,
                        // closing the loop; index 3, made active below, is that point.
                        gps_Map.hp_Route.ppms.add(gps_Map.hp_Route.ppms.get(1));
                        gps_Map.N_rou_Active=-1;
                        gps_Map.N_ppm_Active=3;
                        gps_Map.hp_Route.set_LZP(getActivity());
                        ((gps_Map)getActivity()).setTitleText();
                        ((gps_Map)getActivity()).mapView.invalidate();
                    }
                })
                .setNeutralButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(gps_Map.hp_Route!=null){
                            // Returns to the route and point saved in the hold route when it was
                            // enabled, then removes the hold.
                            gps_Map.N_rou_Active=gps_Map.hp_Route.rou_Active;
                            gps_Map.N_ppm_Active=gps_Map.hp_Route.ppm_Active;
                            gps_Map.hp_Route=null;
                        }
                        ((gps_Map)getActivity()).tv_LBU_L.setText("");
                        ((gps_Map)getActivity()).tv_LBU_R.setText("");
                        ((gps_Map)getActivity()).setTitleText();
                        ((gps_Map)getActivity()).mapView.invalidate();
                    }
                })
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        ).create();
    }

    
    
    
    
    
    /**
     * Rebuilds the preview for the course text s. Empty text means 0. A value over 360 resets the
     * field to "0", which calls set_HP again. A non-numeric string, such as a lone ".", also means 0.
     */
    void set_HP(String s){
        // Empty or null text leaves the course at 0.
        kurs=0;
        if((s!=null) && (s.length()>0)) try {kurs=Float.parseFloat(s);} catch (NumberFormatException e) {kurs=0;}
        // Over 360 the field is reset to "0", which calls set_HP again through the text watcher.
        if(kurs>360){
            et_K.setText("0");
            return;
        }
        if(sp_K.getSelectedItemPosition()==1) // Если магнитный курс
            kurs=(float)(kurs+dM);

        // Direction from the hold point to the plane relative to the course; for example a bearing
        // of 200 with a course of 90 gives 110.
        float dK=F.to360((float) hp_GP.bearingTo(mc_GP)-kurs);

        Bitmap bitmap=null;
        // Right turn sectors: 110–290 one picture, above 290 to below 360 another, 0 to below 110
        // the third; the 110 above picks hp_r_dir (and hp_l_dir for a left turn). A value matching
        // no sector keeps the old preview.
        if(sp_Turn.getSelectedItemPosition()==0) {   // правый разворот

            if((dK>=110) && (dK<=290)) bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hp_r_dir);
            if((dK> 290) && (dK< 360)) bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hp_r_off);
            if((dK>=  0) && (dK< 110)) bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hp_r_par);

        }else{ //левый разворот
            
            if((dK>=  70) && (dK<= 250)) bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hp_l_dir);
            if((dK>=   0) && (dK<  70)) bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hp_l_off);
            if((dK> 250) && (dK<= 360)) bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hp_l_par);
            
        }
        if(bitmap==null) return;
        float gr=(float) Math.toRadians(dK);
        int dst=bitmap.getWidth();
        // New square canvas as wide as the scheme picture, so the scheme and the line share one
        // centre.
        Bitmap bitmapOriginal= Bitmap.createBitmap(dst,dst, Bitmap.Config.ARGB_8888);
        int centreX=dst/2;
        int centreY=dst/2;
        // End point on the picture's edge, angle counted clockwise from the top: with dst=200 and
        // dK=90, x=200 and y=100, a line to the right edge.
        int x = (Math.round((float) Math.sin(gr)*centreX)+centreX);
        int y = (centreX-Math.round((float) Math.cos(gr)*centreY));
                
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Canvas canvas1 = new Canvas(bitmapOriginal);// готовим Canvas для рисования на подложке 
        canvas1.drawBitmap(bitmap, 0,0, paint);     // Рисуем схему
        // A wide line in the active-point colour, then a 1px black line over it, gives a dark
        // centre stripe.
        paint.setColor(gps_Map.color_Act_PPM);
        paint.setStrokeWidth(gps_Map.width_Act_PPM);
        canvas1.drawLine(centreX, centreY, x, y, paint); //Рисуем направление на ВС
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        canvas1.drawLine(centreX, centreY, x, y, paint); //Рисуем направление на ВС
        iv_hp.setImageBitmap(bitmapOriginal);

        switch(sp_S.getSelectedItemPosition()){
            // Turning by 180−dK brings the line from dK to 180, so the plane's direction points
            // down.
            case 0: iv_hp.animate().setDuration(300).rotation((float) Math.toDegrees(-gr)+180).start();
                break;
            // Turning by the true course accounts for the course the picture is drawn against.
            case 1: iv_hp.animate().setDuration(300).rotation(kurs).start();
                break;
            case 2: iv_hp.animate().setDuration(300).rotation(90f).start();
                break;
            case 3: iv_hp.animate().setDuration(300).rotation(0f).start();
                break;
        }

    }
    
    
    
    
    public static void init(String name, GeoPoint hp_gp_in, float kurs_in){
        st_Name=name;
        hp_GP=new GeoPoint(hp_gp_in);
        // The plane's position is copied once here, so the preview does not follow later movement.
        mc_GP=new GeoPoint(gps_Map.cur_GP);
        // F.magVar gets the hold point, altitude 0 and today's date; Calendar months count from 0,
        // hence +1.
        dM=F.magVar(hp_GP.getLatitude(), hp_GP.getLongitude(),
                0 ,Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                Calendar.getInstance().get(Calendar.MONTH)+1,
                Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
        kurs=kurs_in;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the orientation spinner is saved; any spinner change redraws the preview with the
        // current text.
        if(parent.getId()==R.id.sp_S)
            IxsaVio.Options.edit().putInt("hp_S_item",sp_S.getSelectedItemPosition()).apply();
        set_HP(et_K.getText().toString());
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {}
}
