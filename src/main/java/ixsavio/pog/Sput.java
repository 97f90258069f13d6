/*
 * Shows one picture in an ImageView whose Matrix holds rotation, zoom and pan. The picture is
 * decoded straight from the file when offLine is set; otherwise the loading dialog fills the
 * static bmp and calls initImageSV. fit, reset and both rotate items rebuild the matrix through
 * turn, and pinch and drag then post their changes onto that same matrix. Because bmp is static, a
 * recreated activity shows the picture again without reloading it.
 */
package ixsavio.pog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

/**
 * Image viewer for weather maps, soundings, cross-sections and saved route pictures. The picture
 * is the file "fName"; unless "offLine" is set it is first downloaded by load_Image (loader id 1
 * of frag_Dialog_Load_Files, which sets bmp and calls initImageSV). Pinch zooms, drag pans.
 */
public class Sput extends Activity {
    /**
     * Static so the loading dialog can hand the picture over and so it outlives recreation of the
     * activity; onDestroy clears it only when the activity is finishing.
     */
    public static Bitmap bmp;             // показываемый рисунок
    ImageView iv_Sput;
    TextView tv_Sput;
    Matrix matrix = new Matrix();
    ScaleGestureDetector sgd;
    /**
     * Kept in 0..359: the minus-90 item adds 270, so 0 becomes 270 and 90 becomes 0.
     */
    int angle = 0;                        // поворот рисунка, градусы
    float x0, y0;                         // последнее положение пальца
    String fName;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sput, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_rotate_m90:
                angle = (angle + 270) % 360;
                // fit rebuilds the matrix from the rotation alone, so rotating drops the current
                // zoom and pan.
                fit();
                return true;
            case R.id.menu_rotate_p90:
                angle = (angle + 90) % 360;
                fit();
                return true;
            case R.id.menu_fit:
                fit();
                return true;
            case R.id.menu_reset:
                reset();
                return true;
            case R.id.menu_email:
                // Отправка файла рисунка
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/png");
                i.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - " + getTitle());
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fName));
                startActivity(Intent.createChooser(i, getString(R.string.st_Share)));
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sput);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bun = getIntent().getExtras();
        setTitle(bun.getString("Title", ""));
        fName = bun.getString("fName");

        iv_Sput = (ImageView) findViewById(R.id.iv_Sput);
        tv_Sput = (TextView) findViewById(R.id.tv_Sput);

        sgd = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                iv_Sput.setImageMatrix(matrix);
                return true;
            }
        });
        iv_Sput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The scale detector sees every event first, so a pinch is tracked alongside the
                // pan logic below.
                sgd.onTouchEvent(e);
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        x0 = e.getX();
                        y0 = e.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Дальше тянет оставшийся палец
                        int n = e.getActionIndex() == 0 ? 1 : 0;
                        x0 = e.getX(n);
                        y0 = e.getY(n);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves with two or more fingers are left to the scale detector, so a
                        // pinch does not also pan.
                        if (e.getPointerCount() == 1) {
                            matrix.postTranslate(e.getX() - x0, e.getY() - y0);
                            iv_Sput.setImageMatrix(matrix);
                            x0 = e.getX();
                            y0 = e.getY();
                        }
                        break;
                }
                return true;
            }
        });

        // При пересоздании рисунок уже есть (или его еще грузит восстановленный диалог)
        if (savedInstanceState != null) {
            initImageSV();
            return;
        }
        // Clears a picture left in the shared field by an earlier viewer, so nothing old is shown
        // while loading.
        bmp = null;
        if (bun.getBoolean("offLine", false)) {
            // decodeFile gives null for a missing or unreadable file, and initImageSV then shows
            // the empty-state text.
            bmp = BitmapFactory.decodeFile(fName);
            initImageSV();
        } else {
            // The loader id goes into a copy of the extras, so this activity's own extras stay
            // unchanged.
            Bundle b = new Bundle(bun);
            b.putInt("id", 1);
            frag_Dialog_Load_Files.init(b);
            new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change destroys the activity without finishing it, so the picture is
        // kept for the new instance.
        if (isFinishing()) bmp = null;
    }

    // Вывод рисунка bmp на экран
    public void initImageSV() {
        iv_Sput.setImageBitmap(bmp);
        tv_Sput.setVisibility(bmp == null ? View.VISIBLE : View.GONE);
        // Размеры экрана известны только после разметки
        iv_Sput.post(new Runnable() {
            @Override
            public void run() {
                fit();
            }
        });
    }

    // Весь рисунок по размеру экрана
    void fit() {
        // Before layout the view width is 0, which would make the scale divide by zero;
        // initImageSV posts fit for after layout.
        if (bmp == null || iv_Sput.getWidth() == 0) return;
        RectF r = turn();
        // Example: view 1080x1920 and bitmap 2000x1000 at 90° give r 1000x2000 and s = min(1.08,
        // 0.96) = 0.96. The picture becomes 960x1920, and centring shifts it 60 right and 0 down.
        float s = Math.min(iv_Sput.getWidth() / r.width(), iv_Sput.getHeight() / r.height());
        matrix.postScale(s, s);
        matrix.postTranslate((iv_Sput.getWidth() - r.width() * s) / 2, (iv_Sput.getHeight() - r.height() * s) / 2);
        iv_Sput.setImageMatrix(matrix);
    }

    // Масштаб 1:1 от левого верхнего угла
    void reset() {
        if (bmp == null) return;
        // turn leaves a rotation-only matrix, so the scale is 1 and the picture sits at the
        // top-left corner.
        turn();
        iv_Sput.setImageMatrix(matrix);
    }

    // Поворот рисунка на angle с переносом в начало координат; возвращает его размеры
    RectF turn() {
        RectF r = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        matrix.setRotate(angle);
        matrix.mapRect(r);
        // setRotate turns the picture about the origin, so the box can start at negative
        // coordinates. A 2000x1000 bitmap at 90° spans x -1000..0, and this shift moves it to
        // 0..1000. Callers use only the width and height of the box.
        matrix.postTranslate(-r.left, -r.top);
        return r;
    }
}
