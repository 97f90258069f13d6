/*
 * Converts ASCII grid elevation files into binary .pna files in the GPSMap folder. The first six
 * text lines are read as a header in a fixed order. The output starts with five doubles: ncols,
 * nrows, the y corner, the x corner and the cell size. After that comes one 16-bit value per grid
 * cell, row by row. Progress messages go to frag_Dialog_Load_Files.handler, which receives one end
 * message after all files are done.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class convert_ASC extends AsyncTaskLoader<String> {
    /**
     * Paths of the input files from the "files" key; if the bundle is null this stays null, and
     * the loop throws before any file is converted.
     */
    private ArrayList<String> al_file_paths;
    public convert_ASC(Context context,Bundle data) {
        super(context);
        if (data!=null) al_file_paths=data.getStringArrayList("files");
    }

    @Override
    public String loadInBackground() {
        // Stays "error" unless every file converts without an exception.
        String end="error";
        try {
            for (int i=0; i<al_file_paths.size(); i++) {
                File file=new File(al_file_paths.get(i));
                // Every ".asc" in the name is replaced, so "dem.asc" becomes "dem.pna", while a
                // name without ".asc" keeps its name in the GPSMap folder.
                String path=IxsaVio.pathIxsaVio+"GPSMap/"+file.getName().replace(".asc",".pna");
                BufferedReader br=new BufferedReader(new FileReader(file));
                RandomAccessFile rsf=new RandomAccessFile(path,"rw");
                // Truncates any existing file so that a shorter result leaves no old bytes at its
                // end.
                rsf.setLength(0);
                // Starting at -6 maps the six header lines to cases -6 to -1, so grid rows are
                // counted from 0.
                int line_4=-6;double x=0,y=0,step=0;
                for (String line=br.readLine(); line !=null; line=br.readLine()){
                    switch (line_4){
                        // nrows is parsed as an int for tot_1 and is also written as a double,
                        // right after ncols.
                        case -5:
                            line=line.replace("nrows","").trim();
                            if (frag_Dialog_Load_Files.handler!=null){
                                Message msg=new Message();
                                Bundle b=new Bundle();
                                b.putInt("type",0);
                                b.putString("msg",file.getName());
                                b.putInt("cur_1",0);b.putInt("tot_1",Integer.parseInt(line));
                                b.putInt("cur_2",i+1);b.putInt("tot_2",al_file_paths.size());
                                msg.setData(b);
                                frag_Dialog_Load_Files.handler.sendMessage(msg);
                            }
                            rsf.writeDouble(Double.parseDouble(line));break;
                        case -6: rsf.writeDouble(Double.parseDouble(line.replace("ncols","").trim()));break;
                        case -4: x=Double.parseDouble(line.replace("xllcorner","").trim());break;
                        case -3: y=Double.parseDouble(line.replace("yllcorner","").trim());break;
                        case -2: step=Double.parseDouble(line.replace("cellsize","").trim());break;
                        // The sixth header line's content is ignored and the stored values are
                        // written here, y before x, giving a 40-byte header of big-endian doubles.
                        // A file with only five header lines loses its first grid row here.
                        case -1: rsf.writeDouble(y);rsf.writeDouble(x);rsf.writeDouble(step); break;
                        default:
                            if (frag_Dialog_Load_Files.handler!=null){
                                Message msg=new Message();
                                Bundle b=new Bundle();
                                b.putInt("type", 1);
                                // cur_1 carries the zero-based grid row index.
                                b.putInt("cur_1", line_4);
                                msg.setData(b);
                                frag_Dialog_Load_Files.handler.sendMessage(msg);
                            }
                            // Cells are split on runs of whitespace after trimming; "123.6"
                            // becomes 124, written as two bytes.
                            String t[]=line.trim().split("\\s+");
                            // Each cell is rounded to a short. Values outside the short range
                            // wrap.
                            for (String ln:t){ rsf.writeShort((short) Math.round(Float.valueOf(ln.trim())));}
                            break;
                    }
                    // The counter advances after every line, header lines included.
                    line_4++;
                }
                rsf.close();
            }
            // Set only after the last file is closed.
            end="ok";
        }catch (Exception e){}

        // Any exception is caught silently, leaving already-converted files in place, and the
        // outcome is reported only through end_data.
        if (frag_Dialog_Load_Files.handler!=null){
            Message msg=new Message();
            Bundle b=new Bundle();
            b.putBoolean("end",true);
            b.putString("end_data", end);
            msg.setData(b);
            frag_Dialog_Load_Files.handler.sendMessage(msg);
        }
        // The return value is "ok" for both outcomes; the result of the conversion travels in the
        // end message.
        return "ok";
    }
}
