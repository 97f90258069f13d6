package ixsavio.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Fly_MK_zad;
import ixsavio.gps.dialogs.frag_Dialog_Sim;
import ixsavio.gps.dialogs.frag_Dialog_View_Obj;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

    public MapView mapView;
    View decorView;
    public static GeoPoint cur_GP= new GeoPoint(55.754, 37.62);
    GeoPoint last_GP_trk = new GeoPoint(0.0, 0.0);

    Vibrator vibrator;

    public static int num_item_zakrep;

    public static Location simLoc;
    public static boolean bo_simTimer=false;
    public static double[] Vy={0.0,0.0,0.0,0.0,0.0,0.0};

    frag_Dialog_Sim f_d_Sim=new frag_Dialog_Sim();

    //интерфейс
    TextView tv_Title;
    public ImageView iv_To;
    ImageView iv_User;
    ImageView iv_Mark;
    public ImageView iv_PPM_Plus;
    public ImageView iv_PPM_Minus;
    ImageView iv_In;
    ImageView iv_Out;
    ImageView iv_Compas;
    public TextView tv_LBU_L;
    public TextView tv_LBU_R;

    TextView tv_Vet;
    public TextView tv_dM;
    TextView tv_curK;
    public TextView tv_Time;
    TextView tv_R;
    TextView tv_FL;
    public Screen_FL scr_FL;
    TextView tv_Sat;
    TextView tv_Info;
    TextView tv_Scale;

    GridView gv_GPS;
    ListView lv_ILS;
    public static ArrayList<Map<String, String>> listGPS;

    //массив маршрутов
    public static ArrayList<ROUTE> routes=new ArrayList<>();
    public static int N_rou_Active=-1;
    public static ROUTE ils_Route;

    //активный ППМ маршрута
    public static int N_ppm_Active;

    //конечная точка полета
    public static PPM ppm_end = new PPM();

    //навигационные БД
    public static ArrayList<SQLiteDatabase> nav_dbs;

    //список для закрепления
    public static ArrayList<ZAKREP> zakrep=new ArrayList<>();

    //флаги видимости объектов
    public static boolean[] bo_WP;//пункты
    public static boolean[] bo_AW;//трассы
    public static boolean[] bo_Area;//районы
    public static boolean[] bo_Airport;//аэропорты

    public static boolean[] bo_Lock_WP;//флаги блокировки пунктов
    SharedPreferences Options;

    public static int size_Font_ZT;

    public static String nameMap="";

    public static double dM;
    public static double cur_K;
    int bat_prc=0;

    static ArrayAdapter<String> aa_ILS;
    static SimpleAdapter sa_GPS;

    String st_ind="ind";

    //таймер симуляции
    public CountDownTimer simTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Options = PreferenceManager.getDefaultSharedPreferences(this);
        IxsaVio.setLang(this);

        // The theme must be set before super.onCreate and setContentView, or it is not applied.
        if(Options.getBoolean("DarkTheme",true))
                setTheme(R.style.DarkTheme);

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        if(Options.getBoolean("cbp_GPS_FullScreen",false)){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //проверка ориентации экрана
        if ((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) &&
                Options.getBoolean("land_tablo_Right",false)) {
            if(Options.getBoolean("land_Right_Zerkalo",true))
                setContentView(R.layout.gps_map_rz);
            else
                setContentView(R.layout.gps_map_r);
        } else {
            setContentView(R.layout.gps_map);
        }

        decorView = getWindow().getDecorView();

        if (getActionBar() != null) {

            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);

            tv_Title = new TextView(this);
            String size_st=Options.getString("size_GPS_Title_Font","0");
            float size_f=14;
            // An empty size string keeps 14. Values below 1 also fall back to 14. A non-numeric
            // string would throw.
            if((size_st !=null)&&(!size_st.isEmpty())) {
                size_f = Float.parseFloat(size_st);
            }
            if (size_f < 1f){
                tv_Title.setTextSize(14f);
            }else{
                tv_Title.setTextSize(size_f);
            }
            tv_Title.setTypeface(null, Typeface.BOLD);
            this.getActionBar().setCustomView(tv_Title);
        } else {
            tv_Title = null;
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
//обработка одиночного и двойного нажатия
        final OnDBClickListener click_Listener = new OnDBClickListener(){
            @Override
            void onSingleClick(int view_ID) {
                switch (view_ID){
                    case R.id.iv_Compas:
                        exe_Command(Options.getInt("control_short9", 47));break;
                    case R.id.iv_Mark:
                        exe_Command(Options.getInt("control_short10", 26));break;
                    case R.id.iv_User:
                        exe_Command(Options.getInt("control_short24", 0));break;
                    case R.id.iv_In:
                        exe_Command(Options.getInt("control_short11", 34));break;
                    case R.id.iv_Out:
                        exe_Command(Options.getInt("control_short12", 35));break;
                    case R.id.iv_To:
                        exe_Command(Options.getInt("control_short13", 44));break;
                    case R.id.iv_PPM_Plus:
                        exe_Command(Options.getInt("control_short14", 41));break;
                    case R.id.iv_PPM_Minus:
                        exe_Command(Options.getInt("control_short15", 42));break;
                    case R.id.tv_LBU_L:
                        exe_Command(Options.getInt("control_short20", 77));break;
                    case R.id.tv_LBU_R:
                        exe_Command(Options.getInt("control_short21", 77));break;
                    case R.id.tv_Scale:
                        exe_Command(Options.getInt("control_short16", 99));break;
                    case R.id.tv_Sat:
                        exe_Command(Options.getInt("control_short17", 27));break;
                    case R.id.tv_Info:
                        exe_Command(Options.getInt("control_short23", 1));break;
                    case R.id.tv_FL:
                        exe_Command(Options.getInt("control_short28", 97));break;

                    case R.id.tv_R:
                        exe_Command(Options.getInt("control_short29", 0));break;

                    case R.id.tv_curK:
                        exe_Command(Options.getInt("control_short18", 0));break;
                    case R.id.tv_dM:
                        exe_Command(Options.getInt("control_short19", 0));break;
                    case R.id.tv_Vet:
                        exe_Command(Options.getInt("control_short27", 76));break;
                    case R.id.tv_GPS_Time:
                        exe_Command(Options.getInt("control_short22", 16));break;
                }
            }
            @Override
            void onDoubleClick(int view_ID) {
                switch (view_ID){
                    case R.id.iv_Compas:
                        exe_Command(Options.getInt("control_double9", 51));break;
                    case R.id.iv_Mark:
                        exe_Command(Options.getInt("control_double10", 25));break;
                    case R.id.iv_User:
                        exe_Command(Options.getInt("control_double24", 0));break;
                    case R.id.iv_In:
                        exe_Command(Options.getInt("control_double11", 0));break;
                    case R.id.iv_Out:
                        exe_Command(Options.getInt("control_double12", 0));break;
                    case R.id.iv_To:
                        exe_Command(Options.getInt("control_double13", 0));break;
                    case R.id.iv_PPM_Plus:
                        exe_Command(Options.getInt("control_double14", 0));break;
                    case R.id.iv_PPM_Minus:
                        exe_Command(Options.getInt("control_double15", 0));break;

                    case R.id.tv_LBU_L:
                        exe_Command(Options.getInt("control_double20", 0));break;
                    case R.id.tv_LBU_R:
                        exe_Command(Options.getInt("control_double21", 0));break;
                    case R.id.tv_Scale:
                        exe_Command(Options.getInt("control_double16", 0));break;
                    case R.id.tv_Sat:
                        exe_Command(Options.getInt("control_double17", 0));break;
                    case R.id.tv_Info:
                        exe_Command(Options.getInt("control_double23", 0));break;
                    case R.id.tv_FL:
                        exe_Command(Options.getInt("control_double28", 0));break;

                    case R.id.tv_R:
                        exe_Command(Options.getInt("control_double29", 0));break;

                    case R.id.tv_curK:
                        exe_Command(Options.getInt("control_double18", 0));break;
                    case R.id.tv_dM:
                        exe_Command(Options.getInt("control_double19", 0));break;
                    case R.id.tv_Vet:
                        exe_Command(Options.getInt("control_double27", 0));break;
                    case R.id.tv_GPS_Time:
                        exe_Command(Options.getInt("control_double22", 0));break;
                }
            }
        };

//кнопки интерфейса
        this.iv_Compas =(ImageView) findViewById(R.id.iv_Compas);
            this.iv_Compas.setOnClickListener(click_Listener);
            this.iv_Compas.setOnLongClickListener(this);
        this.iv_Mark=(ImageView) findViewById(R.id.iv_Mark);
            this.iv_Mark.setOnClickListener(click_Listener);
            this.iv_Mark.setOnLongClickListener(this);
        this.iv_User=(ImageView) findViewById(R.id.iv_User);
            this.iv_User.setOnClickListener(click_Listener);
            this.iv_User.setOnLongClickListener(this);
        this.iv_In=(ImageView) findViewById(R.id.iv_In);
            this.iv_In.setOnClickListener(click_Listener);
            this.iv_In.setOnLongClickListener(this);
        this.iv_Out=(ImageView) findViewById(R.id.iv_Out);
            this.iv_Out.setOnClickListener(click_Listener);
            this.iv_Out.setOnLongClickListener(this);
        this.iv_To=(ImageView) findViewById(R.id.iv_To);
            this.iv_To.setOnClickListener(click_Listener);
            this.iv_To.setOnLongClickListener(this);
        this.iv_PPM_Plus=(ImageView) findViewById(R.id.iv_PPM_Plus);
            this.iv_PPM_Plus.setOnClickListener(click_Listener);
            this.iv_PPM_Plus.setOnLongClickListener(this);
        this.iv_PPM_Minus=(ImageView) findViewById(R.id.iv_PPM_Minus);
            this.iv_PPM_Minus.setOnClickListener(click_Listener);
            this.iv_PPM_Minus.setOnLongClickListener(this);
// надписи
        this.tv_LBU_L=(TextView) findViewById(R.id.tv_LBU_L);
            this.tv_LBU_L.setOnClickListener(click_Listener);
            this.tv_LBU_L.setOnLongClickListener(this);
        this.tv_LBU_R=(TextView) findViewById(R.id.tv_LBU_R);
            this.tv_LBU_R.setOnClickListener(click_Listener);
            this.tv_LBU_R.setOnLongClickListener(this);
        this.tv_Scale=(TextView) findViewById(R.id.tv_Scale);
            this.tv_Scale.setOnClickListener(click_Listener);
            this.tv_Scale.setOnLongClickListener(this);
            this.tv_Scale.addOnLayoutChangeListener(
                (v, left, top, right, bottom, left_wold, top_wold, right_wold, bottom_wold) -> {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_User.getLayoutParams();
                    // A negative rule value for ALIGN_PARENT_TOP means the rule is set
                    // (RelativeLayout.TRUE is −1). Only in that layout is iv_User pushed right of
                    // the wider of the scale and satellite labels, plus 2 dp.
                    if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_TOP] < 0) {
                        layoutParams.setMargins(Math.max((right-left),tv_Sat.getWidth())+Math.round(getResources().getDisplayMetrics().density*2), layoutParams.topMargin, 0, 0);
                        iv_User.setLayoutParams(layoutParams);
                    }
                }
            );
        this.tv_Sat=(TextView) findViewById(R.id.tv_Sat);
            this.tv_Sat.setOnClickListener(click_Listener);
            this.tv_Sat.setOnLongClickListener(this);
        this.tv_Info=(TextView) findViewById(R.id.tv_Info);
            this.tv_Info.setOnClickListener(click_Listener);
            this.tv_Info.setOnLongClickListener(this);

        this.tv_FL=(TextView) findViewById(R.id.tv_FL);
            this.tv_FL.setOnClickListener(click_Listener);
            this.tv_FL.setOnLongClickListener(this);

        this.tv_R=(TextView) findViewById(R.id.tv_R);

        this.tv_R.setOnClickListener(click_Listener);
        this.tv_R.setOnLongClickListener(this);

        this.tv_curK=(TextView) findViewById(R.id.tv_curK);
            this.tv_curK.setOnClickListener(click_Listener);
            this.tv_curK.setOnLongClickListener(this);
        this.tv_dM=(TextView) findViewById(R.id.tv_dM);
            this.tv_dM.setOnClickListener(click_Listener);
            this.tv_dM.setOnLongClickListener(this);

        this.tv_Vet=(TextView) findViewById(R.id.tv_Vet);
            this.tv_Vet.setOnClickListener(click_Listener);
            this.tv_Vet.setOnLongClickListener(this);

        this.tv_Time=(TextView) findViewById(R.id.tv_GPS_Time);
            this.tv_Time.setOnClickListener(click_Listener);
            this.tv_Time.setOnLongClickListener(this);

        this.scr_FL=(Screen_FL) findViewById(R.id.scr_FL);

        //фильтры видимости объектов
        bo_WP=new boolean[getResources().getStringArray(R.array.WP).length];
        // One visibility flag per category in the resource arrays, all on by default.
        for (int i=0;i<bo_WP.length;i++)
            bo_WP[i]=Options.getBoolean("Usage"+i, true);

        bo_AW=new boolean[getResources().getStringArray(R.array.AW).length];
        for (int i=0;i<bo_AW.length;i++)
            bo_AW[i]=Options.getBoolean("Airway"+i, true);

        bo_Area=new boolean[getResources().getStringArray(R.array.Area).length];
        for (int i=0;i<bo_Area.length;i++)
            bo_Area[i]=Options.getBoolean("Area"+i, true);

        bo_Airport=new boolean[getResources().getStringArray(R.array.Airport).length];
        for (int i=0;i<bo_Airport.length;i++)
            bo_Airport[i]=Options.getBoolean("Airport"+i, true);

        // Lock flags are static and kept across recreations. They are read from the settings only
        // the first time.
        if(bo_Lock_WP==null) {
            bo_Lock_WP = new boolean[getResources().getStringArray(R.array.bo_GPS_Info).length];
            for (int i = 0; i < bo_Lock_WP.length; i++)
                bo_Lock_WP[i] = Options.getBoolean("lock_WP" + i, true);
        }

        //список ильс
        lv_ILS=(ListView) findViewById(R.id.lv_GPS_ILS);
        aa_ILS = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView textView;

                if (convertView == null) {
                    textView = new TextView(parent.getContext());
                } else {
                    textView = (TextView) convertView;
                }

                String itemValue = getItem(position);
                int color_fon, color_text, color_calc;

                if(itemValue==null) {
                    textView.setText("");
                } else {
                    // Entries carry a three-character numeric prefix (database or pin index) that
                    // is stripped before display. Glide-slope entries marked with ∠ carry no
                    // prefix.
                    if(!itemValue.contains("∠"))
                        itemValue=itemValue.substring(3);

                    int ii=-1;String st="";
//ИЛС
                    if(itemValue.contains("☼")) {
                        color_fon=Options.getInt("color_GPS_ILS_fon",-1073741569);
                        color_text=Options.getInt("color_GPS_ILS_text",-1);
                        color_calc=Options.getInt("color_GPS_ILS_calc",-16711681);
                        ii=itemValue.indexOf("☼");
                        st=itemValue.replaceAll("☼","");
//КГС
                    } else if(itemValue.contains("∠")) {
                        color_fon=Options.getInt("color_KGS_ILS_fon",-1073711872);
                        color_text=Options.getInt("color_KGS_ILS_text",-1);
                        color_calc=Options.getInt("color_KGS_ILS_calc",-8192);
                        ii=itemValue.indexOf("∠");
                        st=itemValue.replaceAll("∠","");
//информация БП
                    } else if(itemValue.contains("⊗")) {
                        color_fon=Options.getInt("color_BP_Info_fon",-1068498928);
                        color_text=Options.getInt("color_BP_Info_text",-224);
                        color_calc=Options.getInt("color_BP_Info_calc",-16711808);
                        ii=itemValue.indexOf("⊗");
                        st=itemValue.replaceAll("⊗","");
//препятствие
                    } else if(itemValue.contains("◬")) {
                        color_fon=Options.getInt("color_OBST_Sign_Fon",-1057030144);
                        color_text=Options.getInt("color_OBST_Sign_Text",-256);
                        color_calc=Options.getInt("color_OBST_Sign_Calc",-1);
                        ii=itemValue.indexOf("◬");
                        st=itemValue.replaceAll("◬","");
//ближайший аэродром, ВПП
                    } else if(itemValue.contains("⊙")) {
                        color_fon=Options.getInt("color_Near_AP_VPP_fon",-1056993280);
                        color_text=Options.getInt("color_Near_AP_VPP_text",-10485600);
                        color_calc=Options.getInt("color_Near_AP_VPP_calc",-16776961);
                        ii=itemValue.indexOf("⊙");
                        st=itemValue.replaceAll("⊙","");
//ближайший пункт
                    } else {
                        color_fon=Options.getInt("color_Near_WP_fon",-1073692480);
                        color_text=Options.getInt("color_Near_WP_text",-10485600);
                        color_calc=Options.getInt("color_Near_WP_calc",-2883584);
                        ii=itemValue.indexOf("✪");
                        st=itemValue.replaceAll("✪","");
                    }

                    // ii is the marker's position. Text before it is drawn in the text colour and
                    // text after it in the computed-value colour. Entries with no marker show
                    // blank.
                    if(ii>=0) {
                        Spannable spannable= new SpannableString(st);
                        spannable.setSpan(new ForegroundColorSpan(color_text), 0, ii, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(color_calc), ii, st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textView.setText(spannable);
                        textView.setBackgroundColor(color_fon);
                        textView.setTextSize(size_Font_ZT);
                    }else{
                        textView.setText("");
                    }
                }

                return textView;
            }
        };
        // Привязываем массив через адаптер к ListView
        lv_ILS.setAdapter(aa_ILS);
        lv_ILS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                String st_p=aa_ILS.getItem(position);

                if((st_p!=null)&&(!st_p.contains("∠"))&&(!st_p.contains("⊗"))) {
                    // The first three characters are an index, used as a nav_dbs index or a zakrep
                    // index depending on the entry kind. A negative value means the entry takes no
                    // action. A non-numeric prefix would throw here.
                    int i_nav_db=Integer.parseInt(st_p.substring(0,3));
                    if(i_nav_db<0) return;

                    st_p=st_p.substring(3);

                    //аэродром и ВПП: построение захода
                    if(st_p.contains("⊙")) {
                        // Airport entries have the form "airport=⊙runway". Anything that does not
                        // split into exactly two parts is ignored.
                        String[] st = st_p.split("=⊙");
                        if(st.length!=2)return;

                        for (int i_db = 0; i_db < nav_dbs.size(); i_db++) {
                            // Searches each navigation database in turn and stops at the first one
                            // holding the airport.
                            Cursor cur_temp = nav_dbs.get(i_db).rawQuery("SELECT _id FROM airports WHERE iD LIKE ? LIMIT 1", new String[]{st[0]});
                            if (!cur_temp.moveToFirst()) {
                                cur_temp.close();
                                continue;
                            }
                            // The airport _id comes from our own query, so it is inlined. The
                            // runway id is passed as a bound argument.
                            Cursor cur_to = nav_dbs.get(i_db).rawQuery("SELECT * FROM rwy_ends WHERE id_ap = " + cur_temp.getString(0) + " AND iD LIKE ?", new String[]{st[1]});
                            if (!cur_to.moveToFirst()) {
                                // When the airport exists but the runway end is not found, its
                                // object card opens instead of an approach being built.
                                frag_Dialog_View_Obj.init(i_db,-1,cur_temp.getInt(0));
                                frag_Dialog_View_Obj f_v_o=new frag_Dialog_View_Obj();
                                f_v_o.show(getFragmentManager(), "frag_Dialog_View_Obj");
                                cur_to.close();
                                cur_temp.close();
                                return;
                            } else {
                                RWE rwe=new RWE();

                                // Column indices follow the rwy_ends table layout. Changing that
                                // schema means updating these positions.
                                rwe.iD=cur_to.getString(2);
                                rwe.UNG = cur_to.getString(7);
                                rwe.GP = new GeoPoint(cur_to.getDouble(3),
                                        cur_to.getDouble(4));
                                rwe.H = cur_to.getDouble(5);
                                rwe.L = cur_to.getInt(6);
                                rwe.MK = cur_to.getDouble(8);
                                rwe.IK = cur_to.getDouble(9);
                                rwe.dL = cur_to.getInt(10);
                                cur_to.close();
                                cur_temp.close();

                                create_ILS(rwe,0,st[0], true, true);
                            }
                            return;
                        }
                    }
//полет на закрепленную точку
                    if(st_p.contains("✪")){
                        ppm_end.Name=st_p.replace("✪?","");
                        ppm_end.GP=new GeoPoint(zakrep.get(i_nav_db).GP);
                        new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                        return;
                    }
                    // With fewer than two pinned points and more than one row shown, a tap offers
                    // the pin menu. Otherwise it cycles the display kind of the tapped row.
                    if((zakrep.size()<2)&&(aa_ILS.getCount()>1)) {
                        showPopupMenu_Zakrep(view,0);
                    } else {
                        // Each pinned point occupies num_item_zakrep consecutive rows. The row
                        // index therefore splits into pin index (quotient) and field index
                        // (remainder).
                        int i_zak = position / num_item_zakrep;

                        zakrep.get(i_zak).set_Vid(position % num_item_zakrep,
                                get_Valid_Vid(zakrep.get(i_zak).get_Vid(position % num_item_zakrep) + 1));
                        mapView.invalidate();
                    }
                }
            }
        });
        lv_ILS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String st_p=aa_ILS.getItem(position);

                // Glide-slope, airport and pinned entries have no long-press menu. The event is
                // consumed anyway so no click follows.
                if((st_p == null)||(st_p.contains("∠")) ||(st_p.contains("⊙"))||(st_p.contains("✪")))
                    return true;

                final int i_nav_db=Integer.parseInt(st_p.substring(0,3));
                if(i_nav_db<0) return true;

                showPopupMenu_Zakrep(view,Integer.parseInt(st_p.substring(0,3)));
                return true;
            }
        });

        listGPS = new ArrayList<>();
        String[] fr = {"Z", "S", "V"};
        int i_OR=this.getResources().getConfiguration().orientation;
        int src;
        if((i_OR==Configuration.ORIENTATION_LANDSCAPE)
                &&(Options.getBoolean("land_tablo_Right",false)))
            src=R.layout.item_gv_gps_r;
        else
            src=R.layout.item_gv_gps;

        sa_GPS = new SimpleAdapter(this,
                listGPS, src,
                fr, new int[]{R.id.tv_GPS_Zag, R.id.tv_GPS_Solve, R.id.tv_GPS_Value}){

            int width_Zag = 0;
            int width_Value = 0;

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position,convertView,parent);
                TextView current_textView;

                // The grid cell shown at a position can be remapped in the settings. Colours and
                // commands are looked up by the mapped cell number, not by the raw position.
                int st=Options.getInt(st_ind+position,position);
                // перекрашиваем нужный цвет итемов
                //заголовок
                //в портрете размер шрифта из настроек,
                //в ландшафте ширина графы по образцу текста
                current_textView = (TextView) view.findViewById(R.id.tv_GPS_Zag);
                current_textView.setTextColor(Options.getInt("color_Cell_"+st+"_Zag_text",
                        Options.getInt("color_GPS_Zag_text", -256)));
                current_textView.setBackgroundColor(Options.getInt("color_Cell_"+st+"_Zag_fon",
                        Options.getInt("color_GPS_Zag_fon", -1065320320)));

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(Options.getBoolean("tablo_Port_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Port_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Options.getBoolean("tablo_Land_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Land_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);

                    // In landscape the column is sized to a fixed sample string so widths stay
                    // constant as values change. The real text is set after measuring.
                    current_textView.setText(R.string.time_Zero_2);
                    current_textView.measure(0, 0);
                    this.width_Zag=current_textView.getMeasuredWidth();
                    current_textView.setWidth(this.width_Zag);

                    current_textView.setText(listGPS.get(position).get("Z"));
                }

                //решение
                current_textView = (TextView) view.findViewById(R.id.tv_GPS_Solve);
                current_textView.setTextColor(Options.getInt("color_Cell_"+st+"_Solve_text",
                        Options.getInt("color_GPS_Solve_text", -16711681)));
                current_textView.setBackgroundColor(Options.getInt("color_Cell_"+st+"_Solve_fon",
                        Options.getInt("color_GPS_Solve_fon", -1065320320)));
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(Options.getBoolean("tablo_Port_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Port_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Options.getBoolean("tablo_Land_Zag_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Zag=Options.getInt("Tablo_Land_Font_Zag",0);
                    if(this.width_Zag>0)
                        current_textView.setTextSize(this.width_Zag);

                    // The same width measurement is repeated for the solution column, and it
                    // reuses width_Zag. As a result the grid width below adds the solution
                    // column's width, not the heading column's.
                    current_textView.setText(R.string.time_Zero_2);
                    current_textView.measure(0, 0);
                    this.width_Zag=current_textView.getMeasuredWidth();
                    current_textView.setWidth(this.width_Zag);

                    current_textView.setText(listGPS.get(position).get("S"));
                }

                //значение
                current_textView = (TextView) view.findViewById(R.id.tv_GPS_Value);
                current_textView.setTextColor(Options.getInt("color_Cell_"+st+"_Value_text",
                        Options.getInt("color_GPS_Value_text", -1)));
                current_textView.setBackgroundColor(Options.getInt("color_Cell_"+st+"_Value_fon",
                        Options.getInt("color_GPS_Value_fon", -1073741569)));
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(Options.getBoolean("tablo_Port_Val_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Value=Options.getInt("Tablo_Port_Font_Val",0);
                    if(this.width_Value>0)
                        current_textView.setTextSize(this.width_Value);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(Options.getBoolean("tablo_Land_Val_Bold",false))
                        current_textView.setTypeface(null, Typeface.BOLD);
                    this.width_Value=Options.getInt("Tablo_Land_Font_Val",0);
                    if(this.width_Value>0)
                        current_textView.setTextSize(this.width_Value);

                    //ширина графы по образцу текста
                    current_textView.setText(R.string.time_Zero_3);
                    current_textView.measure(0, 0);
                    this.width_Value=current_textView.getMeasuredWidth();
                    current_textView.setWidth(this.width_Value);

                    current_textView.setText(listGPS.get(position).get("V"));
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the grid is as wide as the measured columns it sums.
                    gv_GPS.getLayoutParams().width=this.width_Zag+this.width_Value;
                }

                return view;
            }
        };
        gv_GPS=(GridView) findViewById(R.id.gv_GPS);
        gv_GPS.setAdapter(sa_GPS);
        gv_GPS.setOnItemClickListener(new OnDBItemClickListener(){
            @Override
            void onSingleClick(int position) {
                switch (Options.getInt(st_ind+position,position)) {
                    case 0:exe_Command(Options.getInt("control_short0", 36));break;
                    case 1:exe_Command(Options.getInt("control_short1", 46));break;
                    case 2:exe_Command(Options.getInt("control_short2", 37));break;
                    case 3:exe_Command(Options.getInt("control_short3", 39));break;
                    case 4:exe_Command(Options.getInt("control_short4", 40));break;
                    case 5:exe_Command(Options.getInt("control_short5", 52));break;
                    case 6:exe_Command(Options.getInt("control_short6", 53));break;
                    case 7:exe_Command(Options.getInt("control_short7", 43));break;
                }
            }

            @Override
            void onDoubleClick(int position) {
                switch (Options.getInt(st_ind+position,position)) {
                    case 0:exe_Command(Options.getInt("control_double0", 57));break;
                    case 1:exe_Command(Options.getInt("control_double1", 15));break;

                    case 2:exe_Command(Options.getInt("control_double2", 2));break;
                    case 3:exe_Command(Options.getInt("control_double3", 55));break;
                    case 4:exe_Command(Options.getInt("control_double4", 58));break;
                    case 5:exe_Command(Options.getInt("control_double5", 28));break;
                    case 6:exe_Command(Options.getInt("control_double6", 59));break;
                    case 7:exe_Command(Options.getInt("control_double7", 23));break;

                }
            }
        });
        gv_GPS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                switch(Options.getInt(st_ind+position,position)){
                    case 0:exe_Command(Options.getInt("control_long0", 10));break;
                    case 1:exe_Command(Options.getInt("control_long1", 8));break;

                    case 2:exe_Command(Options.getInt("control_long2", 4));break;
                    case 3:exe_Command(Options.getInt("control_long3", 48));break;
                    case 4:exe_Command(Options.getInt("control_long4", 54));break;
                    case 5:exe_Command(Options.getInt("control_long5", 38));break;
                    case 6:exe_Command(Options.getInt("control_long6", 11));break;
                    case 7:exe_Command(Options.getInt("control_long7", 22));break;
                }
                return true;
            }
        });

        // A non-empty saved state means a recreation, such as rotation, rather than a fresh start.
        // Routes are kept in static fields, so they are not reloaded from files then.
        if((savedInstanceState!=null) && (savedInstanceState.size()>=1)){
            last_GP_trk.setCoords(savedInstanceState.getDouble("last_GP_trk_Lat", 0),
                    savedInstanceState.getDouble("last_GP_trk_Lon", 0));
            last_GP_trk.setAltitude(savedInstanceState.getDouble("last_GP_trk_H",0));

        } else {
            N_rou_Active=-1;
            if(Options.getBoolean("route_AutoSave",false)){
                //загрузка многих маршрутов
                routes.clear();

                Set<String> strSet_Routes = Options.getStringSet("last_Routes", new HashSet<String>());
                if (strSet_Routes != null) {
                    for (String strSet_route : strSet_Routes) {
                        ROUTE rte = Files.load_Route_GPX(strSet_route, this);
                        if (rte != null) {
                            rte.set_LZP(this);
                            routes.add(rte);

                            // Unless several routes are allowed, loading stops after the first
                            // route that loads successfully.
                            if (!Options.getBoolean("route_Multi", false)) {
                                break;
                            }
                        }
                    }
                }

                if( routes.size() > 0) {
                    // Saved indexes are clamped into range in case the route files changed since
                    // they were stored.
                    N_rou_Active = Options.getInt("last_Route_Active", 0);
                    if(N_rou_Active > routes.size()-1) N_rou_Active =  routes.size()-1;
                    if(N_rou_Active < 0) N_rou_Active =  0;

                    N_ppm_Active = Options.getInt("last_PPM_Active", 0);
                    if (N_ppm_Active > routes.get(N_rou_Active).ppms.size() - 1)
                        N_ppm_Active = routes.get(N_rou_Active).ppms.size() - 1;
                    if (N_ppm_Active < 0) N_ppm_Active = 0;

                    set_Near_Target();
                }
            }

            //загрузка последнего захода
            if(Options.getBoolean("zaxod_AutoSave",false)) {
                String st_file = Options.getString("last_Zaxod", "");
                if(st_file!=null && !st_file.isEmpty()) {
                    ils_Route = Files.load_Route_GPX(st_file, this);
                    if (ils_Route != null) {
                        // A loaded approach takes over guidance, so no route is active and
                        // N_ppm_Active indexes ils_Route.
                        N_rou_Active = -1;

                        N_ppm_Active = Options.getInt("last_ILS_Active", 0);
                        if (N_ppm_Active > ils_Route.ppms.size() - 1) N_ppm_Active = ils_Route.ppms.size() - 1;
                        if (N_ppm_Active < 0) N_ppm_Active = 0;

                        set_Near_Target();
                    }
                }
            } else
                ils_Route=null;
        }

        mapView = (MapView) findViewById (R.id.mapView);

        nameMap = Options.getString("GPS_Map_Name", "MapNik");
        cur_GP = new GeoPoint(Options.getFloat("GPS_Map_Lat", 55.754F),
                Options.getFloat("GPS_Map_Lon", 37.620F));

        // The simulated fix starts at the last saved map centre.
        simLoc= new Location(LocationManager.GPS_PROVIDER);
        simLoc.setLatitude(cur_GP.getLatitude());
        simLoc.setLongitude(cur_GP.getLongitude());

        mapView.getController().setZoom(Options.getInt("GPS_Map_Zoom", 8));

        LoadMap(nameMap);

        // The simulator ticks once per second for up to 36,000,000 ms (10 hours). Each tick moves
        // simLoc and feeds it through changeLocation as if it were a real fix.
        simTimer=new CountDownTimer(36000000L,1000L) {
            long lastT=36000000L;
            GeoPoint tmpGP=new GeoPoint(0.0,0.0);

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time since the previous tick, from the countdown's remaining time. lastT
                // starts at the full duration, so the first tick gives the gap since start.
                // Negative gaps are clamped to zero so simulated time and position never run
                // backwards.
                long dT = lastT - millisUntilFinished;
                if(dT<0) dT=0;
                // Simulated clock advances by dT rather than using wall time, so a restored "time"
                // value from the saved state carries on smoothly.
                simLoc.setTime(simLoc.getTime()+dT);
                lastT=millisUntilFinished;

                tmpGP.setCoords(simLoc.getLatitude(),simLoc.getLongitude());

                simLoc.setSpeed(f_d_Sim.W);
 //прямолинейный полет: без крена или без автопилота по маршруту
                if(((!f_d_Sim.bo_Kren)&&
                        ((!f_d_Sim.bo_AP)||(N_rou_Active<=-1)))
                        ||(f_d_Sim.Kren==0)){
                    // Straight flight: distance is speed in m/s times dT in ms divided by 1000.
                    // For example 50 m/s over 1000 ms gives 50 m along heading IK plus dM.
                    tmpGP = tmpGP.destinationPoint(simLoc.getSpeed()/1000F*dT, f_d_Sim.IK+dM);
                //разворот с креном
                } else {
                    //радиус разворота
                    double R=f_d_Sim.W*f_d_Sim.W/9.80665/Math.tan(Math.toRadians(f_d_Sim.Kren));
                    //угол разворота за шаг, радианы и градусы
                    double angle=f_d_Sim.W/R*dT/1000.0;
                    double deltaG=Math.toDegrees(angle);

                    if(f_d_Sim.bo_Kren){
                        // Moves along the chord of the arc, of length 2R·sin(angle/2), on the mean
                        // heading of the step (start heading plus half the turn). This keeps the
                        // point on the circle rather than on its tangent.
                        tmpGP = tmpGP.destinationPoint(R * 2.0 * Math.sin(angle / 2.0),
                                f_d_Sim.IK + dM + deltaG / 2.0);
                        f_d_Sim.IK += deltaG;
                    } else {//доворот на точку маршрута

                        // Bearing error from the current course to the route target, wrapped into
                        // −180..180 so the turn takes the shorter side.
                        double d_alpha_user_gol = cur_GP.bearingTo(overlayRoute.get_WP_end())-cur_K;
                        if(d_alpha_user_gol<-180) d_alpha_user_gol+=360;
                        if(d_alpha_user_gol>180) d_alpha_user_gol-=360;

                        // When the error is bigger than one step's turn, it turns at the full rate
                        // toward the target side. The sign of R, angle and deltaG all flip
                        // together so the chord stays positive length but bends the right way.
                        if(Math.abs(d_alpha_user_gol)>deltaG) {
                            deltaG=deltaG*Math.signum(d_alpha_user_gol);
                            angle=angle*Math.signum(d_alpha_user_gol);
                            R=R*Math.signum(d_alpha_user_gol);

                            tmpGP = tmpGP.destinationPoint(R * 2.0 * Math.sin(angle / 2.0),
                                    f_d_Sim.IK + dM + deltaG / 2.0);
                            f_d_Sim.IK += deltaG;
                        } else {
                            // Once the remaining error fits within one step, it only closes half
                            // of it and flies straight. The heading converges on the target
                            // without overshooting.
                            f_d_Sim.IK+=d_alpha_user_gol/2;
                            tmpGP = tmpGP.destinationPoint(simLoc.getSpeed() / 1000F * dT, f_d_Sim.IK + dM);
                        }
                            // Only refreshes the dialog fields while the fragment is attached.
                            if(f_d_Sim.isAdded()) f_d_Sim.setValue();
                    }
                }
                simLoc.setBearing(f_d_Sim.IK+(float) dM);

                if(f_d_Sim.bo_Vy)
                    f_d_Sim.H += f_d_Sim.Vy/1000F*dT;

 //выход на высоту активного ППМ маршрута
                if((f_d_Sim.bo_AP)&&(N_rou_Active>-1)&&(N_ppm_Active>-1)){
                    // Target altitude is taken from the active route point. This branch is reached
                    // only when a route is active, because N_rou_Active > −1 is checked.
                    float allH=(float)routes.get(N_rou_Active).ppms.get(N_ppm_Active).H;

                    // A point altitude of zero or less means "no target", and the simulated
                    // altitude is left alone.
                    if(allH>0) {
                        float dh = allH - f_d_Sim.H;
                        float dV = Math.abs(f_d_Sim.Vy) / 1000F;
                        // Near the target, when the remaining difference is below one step's
                        // climb, it halves the gap instead of stepping past it. The altitude
                        // approaches the target without oscillating.
                        if (Math.abs(dh) < (dV * dT)) {
                            f_d_Sim.H += dh / 2.0F;
                        } else {
                            // Climbs or descends at |Vy| toward the target whatever the sign of
                            // Vy, because the direction comes from dh.
                            f_d_Sim.H += f_d_Sim.Vy / 1000F * dT * Math.signum(dh);
                        }
                    }
                }

                simLoc.setAltitude(f_d_Sim.H);
                simLoc.setLatitude(tmpGP.getLatitude());
                simLoc.setLongitude(tmpGP.getLongitude());

                changeLocation();
            }

            @Override
            public void onFinish() {
                // Resets the reference so that a restarted 10-hour countdown computes dT from its
                // own start.
                this.lastT=36000000L;
            }
        };

        if((savedInstanceState!=null)&& savedInstanceState.size()>0) {
            // Resumes a running simulation with its saved parameters. iv_To is hidden while
            // simulating.
            if(savedInstanceState.getBoolean("bo_simTimer",false)) {

                f_d_Sim.bo_Kren=savedInstanceState.getBoolean("bo_Kren", false);
                f_d_Sim.bo_Vy=savedInstanceState.getBoolean("bo_Vy", false);

                f_d_Sim.IK = savedInstanceState.getFloat("IK", 0);
                f_d_Sim.W = savedInstanceState.getFloat("W", 50);
                f_d_Sim.H = savedInstanceState.getFloat("H", 1500);
                f_d_Sim.Kren = savedInstanceState.getFloat("Kren", 0);
                f_d_Sim.Vy = savedInstanceState.getFloat("Vy", 0);
                simLoc.setAccuracy(1);
                simLoc.setTime(savedInstanceState.getLong("time", Calendar.getInstance().getTimeInMillis()));
                bo_simTimer=true;

                this.iv_To.setVisibility(View.INVISIBLE);

            }
        }
//уровень заряда батареи
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Charge as a percentage, level/scale·100. If the scale extra is missing (−1) the
                // result is negative. bat_prc is −1 when no intent is available.
                bat_prc = Math.round(100 * (float) level/(float) scale);
            } else {
                bat_prc=-1;
            }

            // Continues receiving battery updates after the first reading.
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

}
