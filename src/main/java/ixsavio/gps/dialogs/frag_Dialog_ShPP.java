/*
 * Prepares a raster export of the active route. It turns the map north-up and finds the route's
 * bounding box in degrees, widened by a margin. It converts that box to pixels and pans the map so
 * the box's top-left corner sits at the view's top-left corner. The label shows the size in
 * pixels, green if a bitmap that large can be allocated and pink if not. OK stores the margin,
 * rebuilds the box, then allocates the shared static bmp and canvas filled white. It sets the
 * bo_ShPP flags on overlayRoute and overlayObj and invalidates the map to redraw. The PNG button
 * starts Sput with a name derived from the route file.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayObj;
import ixsavio.gps.overlayRoute;
import ixsavio.pog.Sput;

public class frag_Dialog_ShPP extends DialogFragment {
    TextView tv_dX, tv_Info;
    EditText et_dX;
    Button bt_PNG;
    /**
     * Public static, so other classes read the last box: rect holds its pixel size and the four
     * bounds hold degrees.
     */
    public static Rect rect;
    public static Canvas canvas;
    public static Bitmap bmp = null;
    Point p1, p2;
    public static double lon_min, lon_max, lat_min, lat_max;
    Projection pr;
    Switch sw_Obj;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bitmap from any earlier run is recycled whenever the dialog is rebuilt, so it must
        // not be used after that.
        if (bmp != null)
            bmp.recycle();
        bmp = null;

        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_shpp,
                            new LinearLayout(getActivity()),
                            false);
        // Выравниваем карту
        ((gps_Map) getActivity()).mapView.setMapOrientation(0);
        ((gps_Map) getActivity()).iv_To.setVisibility(View.VISIBLE);
        myToast.make_Red(getActivity(), R.string.GPS_No_Privyaz, Toast.LENGTH_SHORT).show();

        tv_dX = layout.findViewById(R.id.tv_dX);
        tv_dX.setText(getString(R.string.ShPP_Pole).concat(", ").concat(F.getS(getActivity())));
        et_dX = layout.findViewById( R.id.et_dX );
        et_dX.setText(IxsaVio.Options.getString("ShPP_dX", "0"));
        tv_Info = layout.findViewById(R.id.tv_Info);
        // Must follow the lookups of et_dX and tv_Info, since set_Rect reads the first and writes
        // the second.
        set_Rect();
        bt_PNG = layout.findViewById(R.id.bt_PNG);
        bt_PNG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Sput.class);
                // The PNG name comes from the route file name, with its extension replaced by "(P).png".
                // This expects the active route to have a file name.
                intent.putExtra("fName", gps_Map.routes.get(gps_Map.N_rou_Active).name.replaceAll("\\.[^./]*$", "(P).png"));
                intent.putExtra("URL", "");
                intent.putExtra("Start", "");
                intent.putExtra("End", "");
                intent.putExtra("Begin", "");
                intent.putExtra("offLine", true);
                // With no separator, lastIndexOf gives -1, so the title is the whole name.
                intent.putExtra("Title", gps_Map.routes.get(gps_Map.N_rou_Active).name.substring(gps_Map.routes.get(gps_Map.N_rou_Active).name.lastIndexOf(File.separator) + 1));
                startActivity(intent);
            }
        });
        sw_Obj = layout.findViewById(R.id.sw_Obj);


        // Zooming before OK changes the pixel size, and OK recomputes the box at the new zoom.
        Button bt_plus = layout.findViewById(R.id.bt_Z_Plus);
        bt_plus.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((gps_Map) getActivity()).mapView.getController().zoomIn();
            }
        });
        Button bt_minus = layout.findViewById(R.id.bt_Z_Minus);
        bt_minus.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((gps_Map) getActivity()).mapView.getController().zoomOut();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_ShPP)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is stored even if it is not a number, and set_Rect then treats
                        // it as zero margin.
                        IxsaVio.Options.edit().putString("ShPP_dX", et_dX.getText().toString()).apply();
                        // Throwable covers OutOfMemoryError for a large bitmap and
                        // IllegalArgumentException when a width or height is zero or less. In
                        // either case only the toast appears and no flag is set.
                        try {
                            set_Rect();
                            bmp=Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(bmp);
                            // фон белый
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setColor(Color.WHITE);
                            canvas.drawPaint(paint);
                            // рисуем
                            overlayRoute.bo_ShPP = true;
                            overlayObj.bo_ShPP = sw_Obj.isChecked();
                            ((gps_Map) getActivity()).mapView.invalidate();
                        } catch (Throwable t) {
                            myToast.make_Red(getActivity(), R.string.error_Create_Bitmap, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    public void set_Rect(){
        // This projection is taken before the pan below, and that pan relies on pixel positions
        // taken from it.
        pr = ((gps_Map) getActivity()).mapView.getProjection();
        double dX = 0;
        // The margin dX, entered in the user's distance units, is converted to metres. An empty
        // field or text that is not a number means no margin.
        if (et_dX.getText().length() > 0) {
            try {
                dX = F.toS(Double.parseDouble(et_dX.getText().toString()),
                        F.getS(getActivity()), "m");
            } catch (NumberFormatException e) {
                dX = 0;
            }
        }
        // Определяем размеры маршрута в градусах
        lat_min = 400; lon_min = 400;
        lat_max = -400; lon_max = -400;
        for (PPM ppm: gps_Map.routes.get(gps_Map.N_rou_Active).ppms){
            // Bearings 180, 270, 0 and 90 move each point dX metres south, west, north and east.
            // For example, dX = 1000 shifts latitude by about 0.009°.
            lat_min = Math.min(lat_min, ppm.GP.destinationPoint(dX, 180).getLatitude());
            lon_min = Math.min(lon_min, ppm.GP.destinationPoint(dX, 270).getLongitude());
            lat_max = Math.max(lat_max, ppm.GP.destinationPoint(dX,   0).getLatitude());
            lon_max = Math.max(lon_max, ppm.GP.destinationPoint(dX,  90).getLongitude());
        }
        // переводим размеры маршрута в экранные координаты
        p1 = new Point(pr.toPixels(new GeoPoint(lat_max, lon_min), null));
        p2 = new Point(pr.toPixels(new GeoPoint(lat_min, lon_max), null));
        // Сдвигаем карту так, чтобы p1 оказалась в левом верхнем углу
        ((gps_Map) getActivity()).mapView.getController().setCenter(
                pr.fromPixels(p1.x + ((gps_Map) getActivity()).mapView.getWidth() / 2,
                        p1.y + ((gps_Map) getActivity()).mapView.getHeight() / 2));

        // A pan at the same zoom keeps p2 - p1, so the size stays valid after the move.
        rect=new Rect(0,0,p2.x-p1.x,p2.y-p1.y);

        tv_Info.setText(getString(R.string.st_Size) + ": " + (p2.x - p1.x) +"x"+ (p2.y - p1.y));
        // A trial allocation used only to colour the label; finally recycles it whether or not it
        // succeeded.
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            tv_Info.setTextColor(Color.GREEN);
        } catch (Throwable t) {
            tv_Info.setTextColor(Color.rgb(255,0,128));
        }
        finally {
            if (b != null)
                b.recycle();
        }
    }
}
