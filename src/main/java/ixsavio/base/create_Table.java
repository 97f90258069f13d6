/*
 * Writes magvar.pnt in the app folder as one byte of step_dM, then 180·step_dM rows (south to
 * north) of 360·step_dM shorts (west to east), each taken from F.magVar for today's date. It runs
 * as a background loader. When frag_Dialog_Load_DB.handler is set, the handler receives a "type" 0
 * start message, a "type" 1 message for each row, and a final "end" message. That last message
 * carries the same "ok" or "error" that loadInBackground returns.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.RandomAccessFile;
import java.util.Calendar;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;

public class create_Table extends AsyncTaskLoader<String> {
    /**
     * Points per degree. It stays 0 when no Bundle is given and becomes -1 when the key is absent;
     * both values make loadInBackground fail at once.
     */
    private byte                step_dM;
    private String              st_write_dm;

    public create_Table(Context context, Bundle b){
        super(context);

        if(b != null) step_dM = b.getByte("step_dM",(byte)-1);
        st_write_dm = context.getString(R.string.table_write_dM);
    }

    @Override
    public String loadInBackground() {

        if(step_dM < 1) {
            endLoad("error");
            return "error";
        }
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(IxsaVio.pathIxsaVio+"magvar.pnt","rw");
            // Truncates any earlier table, so a smaller grid never leaves stale bytes after it.
            raf.setLength(0);

            // With step_dM 2 this gives 360 rows of 720 columns, which is 259200 shorts, so the
            // file is 1 + 518400 bytes.
            int cnt_da = (180 * step_dM);
            int cnt_da_2 = (360 * step_dM);

            if(frag_Dialog_Load_DB.handler != null){
                Message msg = new Message();
                Bundle bundle = new Bundle();

                bundle.putInt("type",0);
                bundle.putString("msg",st_write_dm);
                bundle.putInt("cur_1",0);
                bundle.putInt("cur_2",cnt_da);
                msg.setData(bundle);

                frag_Dialog_Load_DB.handler.sendMessage(msg);
            }

            raf.writeByte(step_dM);
            int day   = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year  = Calendar.getInstance().get(Calendar.YEAR);

            // Latitude runs from -90 at row 0 up to 90 − 1/step_dM, so +90 itself is never
            // sampled; longitude runs the same way from -180 up to 180 − 1/step_dM.
            for(int  i_da = 0; i_da < cnt_da; ++ i_da) {

                if(frag_Dialog_Load_DB.handler != null){
                    Message msg = new Message();
                    Bundle bundle = new Bundle();

                    bundle.putInt("type",1);
                    bundle.putInt("cur_1",i_da);
                    bundle.putInt("cur_2",cnt_da);
                    msg.setData(bundle);

                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                for(int  i_da_2 = 0; i_da_2 < cnt_da_2; ++ i_da_2) {

                    // Scaled by 100 and rounded, so two decimal places survive in a big-endian
                    // short.
                    raf.writeShort((short)(Math.round(100 * F.magVar(
                                    180.0 * i_da / cnt_da - 90.0,
                                    360.0 * i_da_2 / cnt_da_2 - 180.0,
                                    0.0, day,month,year,"IGRF",
                                    null))));

                }

            }

            raf.close();

            endLoad("ok");
            return "ok";
        }
        catch (Exception ignored){
            endLoad("error");
            return "error";
        }



    }
    private void endLoad(String data){
        if(frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();

            bundle.putBoolean("end",true);
            bundle.putString("end_data",data);
            msg.setData(bundle);

            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }
}
